/*
 * Serves decoded objects from the memory cache for BITMAP and AUTO requests. Other types, such as
 * RAW, always fall through to the raw byte cache. A hit finishes with null options, so the
 * response carries no headers.
 */
package app.pipeline;

import app.loader.DataType;

import app.engine.RequestContext;

public class MemoryCacheStep extends BaseStep {

    @Override
    public void execute(RequestContext context) {

        DataType type = context.getDataType();
        Object result = null;
        if(type == DataType.BITMAP || type == DataType.AUTO) {
            result = context.getEngine().getMemoryCache(context.getCachePolicy()).get(context.getKey());
        }
        
        if(result != null) {
            context.next(new SuccessStep<Object>(result, null, false));
        } else {
            context.next(new RawCacheStep());
        }
    }

    @Override
    public String getName() {
        return "memory_cache";
    }
}
