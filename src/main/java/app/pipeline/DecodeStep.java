/*
 * Decodes bytes into a Bitmap using the decoder the engine chooses for this context. A non-null
 * bitmap continues as a SuccessStep and is also stored in the engine's memory cache under the
 * request key. A null bitmap or a thrown error goes through fail(), which distinguishes cached
 * bytes from network bytes.
 */
package app.pipeline;

import android.graphics.Bitmap;

import app.loader.RequestOptions;

import app.engine.Engine;
import app.engine.RequestContext;

import app.decoder.BitmapDecoder;

public class DecodeStep extends BaseStep{

    private byte[] data;

    private RequestOptions options;

    public DecodeStep(byte[] data,RequestOptions options) {
        this.data = data;
        this.options = options;
    }

    /**
     * Null options marks bytes that came from a cache. A bad cached entry leads to a network
     * refetch instead of an error; network bytes fail with the given code.
     */
    private  void  fail(int code,String message,Throwable tr,RequestContext context) {
        if(options == null) {
            context.next(new NetRequestStep());
        } else {
            context.next(new FailedStep(code,message,tr));
        }
    }

    @Override
    public void execute(RequestContext context) {
        Engine engine = context.getEngine();
        BitmapDecoder bitmapDecoder = engine.getDecoder(context);
        try {
            Bitmap bitmap = bitmapDecoder.decode(data);
            if(bitmap != null) {
                context.next(new SuccessStep<Bitmap>(bitmap,options,false));
                String key = context.getKey();
                // Decoded bitmaps are keyed by getKey(), while raw bytes elsewhere use
                // getRawKey().
                engine.getMemoryCache(context.getCachePolicy()).put(key, bitmap);
            } else {
                fail(1002,"decode failed bitmap null",null,context);
            }
            
        } catch (Throwable tr) {
            // Catching Throwable also turns Errors raised while decoding into code 1002, with the
            // message appended.
            fail(1002,"decode failed:"+tr.getMessage(),tr,context);
        }
    }

    @Override
    public String getName() {
        return "decode";
    }

}
