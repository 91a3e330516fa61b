/*
 * Terminal success step. For every context waiting on the key, it builds a response with
 * ResponseBuilder from the shared result, the response headers and the fromCache flag, then calls
 * onSuccess. It then clears the list and removes the key, so a later request starts a new lookup.
 */
package app.pipeline;

import java.util.List;
import java.util.Map;

import app.loader.RequestOptions;
import app.loader.ResultListener;

import app.engine.RequestContext;
import app.engine.ResponseBuilder;

public class SuccessStep<T> extends BaseStep {

    private T result;

    private  RequestOptions options;

    private boolean fromCache;

    public SuccessStep(T result,RequestOptions options,boolean fromCache) {
        this.result = result;
        this.options = options;
        this.fromCache = fromCache;
    }

    private Map<String,String> getHeaders() {
        // Cache hits pass null options, so their responses carry null headers.
        return options != null ? options.getHeaders() : null;
    }

    private void notifyListener(RequestContext context) {
        ResultListener listener = context.getListener();
        if(listener != null) {
            // Each waiter gets its own response built from its own context, while all of them
            // share the same result object.
            listener.onSuccess(new ResponseBuilder().build(context,result,getHeaders(),fromCache));
        }
    }

    @Override
    public void execute(RequestContext context) {
        String key = context.getKey();
        Map<String, List<RequestContext>> pendingRequests = context.getEngine().getPendingRequests();
        List<RequestContext> list = pendingRequests.get(key);
        // When no list exists for the key, only this context's listener is notified.
        if (list == null) {
            notifyListener(context);
        } else {
            for (RequestContext cur : list) {
                notifyListener(cur);
            }
            list.clear();
            pendingRequests.remove(key);
        }
    }

    @Override
    public String getName() {
        return "success";
    }
}
