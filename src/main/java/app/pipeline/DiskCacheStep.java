/*
 * Looks up undecoded bytes by raw key in the engine's disk cache for this policy. On a hit, the
 * bytes go to DataDecodeStep and are copied into the raw cache for faster later lookups. On a
 * miss, or when no disk cache exists, the request continues with a network fetch.
 */
package app.pipeline;

import app.loader.ByteCache;

import app.engine.RequestContext;

public class DiskCacheStep extends BaseStep {

    @Override
    public void execute(RequestContext context) {
        String key = context.getRawKey();
        ByteCache cache = context.getEngine().getDiskCache(context.getCachePolicy());
        if(cache != null){
            byte[] data = (byte[]) cache.get(key);
            if(data != null){
                // Null options marks the bytes as cached, so undecodable data is refetched instead
                // of failing.
                context.next(new DataDecodeStep(data,null));
                context.getEngine().getRawCache(context.getCachePolicy()).put(key, data);
            } else {
                context.next(new NetRequestStep());
            }
        } else {
             context.next(new NetRequestStep());
        }
    }

    @Override
    public String getName() {
        return "disk_cache";
    }
}
