/*
 * Picks the first lookup step from the request's cache policy. It tries the memory cache when
 * enabled, otherwise the disk cache, and otherwise goes to the network.
 */
package app.pipeline;

import app.loader.CachePolicy;

import app.engine.RequestContext;

public class CachePolicyStep extends BaseStep {

    @Override
    public void execute(RequestContext context) {
        CachePolicy policy = context.getCachePolicy();
        if(policy != null) {
            if(policy.isMemoryCacheEnabled()) {
                context.next(new MemoryCacheStep());
                return;
            } else if(policy.isDiskCacheEnabled()) {
                context.next(new DiskCacheStep());
                return;
            }
        }
        // A null policy, or one with both caches disabled, goes straight to NetRequestStep.
        context.next(new NetRequestStep());
    }

    @Override
    public String getName() {
        return "cache_policy";
    }

}
