/*
 * Downloads the URL with the context's method and headers through the engine's downloader. It
 * marks the result as not cached and records the content type. A 200 response passes the body to
 * DataDecodeStep with the response options, then writes the bytes to the raw and disk caches on
 * the engine's executor as the policy allows. Any other status is logged and becomes a FailedStep
 * using that status as the error code.
 */
package app.pipeline;

import app.loader.CachePolicy;
import app.loader.Downloader;
import app.loader.RequestOptions;

import app.http.RequestParams;

import app.engine.Engine;
import app.engine.RequestContext;

public class NetRequestStep extends  BaseStep {

    private void  fail(int code,String message,Throwable tr,RequestContext context) {
        context.next(new FailedStep(code,message,tr));
    }

    @Override
    public void execute(RequestContext context) {
        Engine engine = context.getEngine();
        Downloader downloader = engine.getDownloader();
        context.setFromCache(false);
        try {
            RequestOptions options = downloader.download(new RequestParams(context.getUrl(),context.getMethod(),context.getHeaders()));
            int status = options.getStatusCode();
            context.setContentType(options.getContentType());
            // Only 200 counts as success. A 304 or 206, for example, fails with code 304 or 206.
            if(options.getStatusCode() == 200) {
                final byte[] data = (byte[])options.getBody();
                context.next(new DataDecodeStep(data,options));
                // The cache writes are submitted after the decode step is handed on, so storing
                // bytes runs on the executor rather than in the pipeline. Both writes use the raw
                // key.
                engine.getExecutor().submit(new Runnable() {
                    @Override
                    public void run() {
                        String key = context.getRawKey();
                        CachePolicy policy = context.getCachePolicy();
                        // The memory flag gates the raw byte cache; there is no separate raw-cache
                        // setting.
                        if(policy.isMemoryCacheEnabled()) {
                            engine.getRawCache(context.getCachePolicy()).put(key, data);
                        }
                        if(policy.isDiskCacheEnabled()){
                            engine.getDiskCache(context.getCachePolicy()).put(key,data);
                        }
                    }
                });
            } else {
                engine.getLogger().log(String.valueOf(options));
                Object body =  options.getBody();
                // When the downloader put a Throwable in the body, it is passed on as the failure
                // cause.
                Throwable tr = body instanceof Throwable ? (Throwable)body:null;
                
                fail(status,options.getMessage(),tr,context);
            }
        } catch (Throwable tr) {
            // Any throw from the download or from handling the response fails with code 1004.
            fail(1004,"net request failed!",tr,context);
        }
    }

    @Override
    public String getName() {
        return "net_request";
    }
}
