/*
 * Fills in the raw key and key from the engine's key factory when the context has none, then
 * passes the request to duplicate checking.
 */
package app.pipeline;

import android.text.TextUtils;

import app.loader.CacheKeyFactory;

import app.engine.RequestContext;

public class GenerateKeyStep extends  BaseStep {

    @Override
    public void execute(RequestContext context) {
        // TextUtils.isEmpty treats null and "" alike. A preset key skips generation entirely,
        // leaving the raw key as it was.
        if( TextUtils.isEmpty(context.getKey()) ) {
            CacheKeyFactory keyFactory = context.getEngine().getKeyFactory();
            context.setRawKey(keyFactory.createRawKey(context));
            context.setKey(keyFactory.createKey(context));
        }
        context.next(new DuplicateCheckStep());
    }

    @Override
    public String getName() {
        return "generate_key";
    }
}
