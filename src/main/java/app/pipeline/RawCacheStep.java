/*
 * Looks up undecoded bytes by raw key. A miss moves on to the disk cache. A hit goes to
 * DataDecodeStep with null options, so undecodable data leads to a network refetch.
 */
package app.pipeline;

import app.engine.RequestContext;

public class RawCacheStep extends BaseStep {

    @Override
    public void execute(RequestContext context) {
        byte[] data = context.getEngine().getRawCache(context.getCachePolicy()).get(context.getRawKey());
        if(data == null){
            context.next(new DiskCacheStep());
        } else {
          context.next(new DataDecodeStep(data,null));   
        }
    }

    @Override
    public String getName() {
        return "raw_cache";
    }
}
