/*
 * Terminal failure step. It records a RequestError on the running context and calls onFailure on
 * the listener of every context waiting on the key. It then clears the list and removes the key,
 * so a later request for the same key starts a new fetch.
 */
package app.pipeline;

import java.util.List;
import java.util.Map;

import app.loader.ResultListener;

import app.engine.RequestContext;
import app.engine.RequestError;

public class FailedStep extends BaseStep {

    private int code;

    private String message;

    private Throwable cause;

    public FailedStep(int code, String message,Throwable cause) {
        this.code = code;
        this.message = message;
        this.cause = cause;
    }

    private void notifyListener(RequestContext context) {
        ResultListener listener = context.getListener();
        // Contexts without a listener are skipped silently.
        if(listener != null){
            listener.onFailure(code,message,cause);
        }
    }

    @Override
    public void execute(RequestContext context) {
        // Only the context that ran this step gets the error object; waiting contexts are notified
        // only through their listeners.
        context.setError(new RequestError(code, message, cause));
        String key = context.getKey();
        Map<String,List<RequestContext>> pendingRequests = context.getEngine().getPendingRequests();
        List<RequestContext> list = pendingRequests.get(key);
        // When no list exists for the key, only this context's own listener is told.
        if (list == null) {
            notifyListener(context);
        } else {
            for(RequestContext cur : list) {
                notifyListener(cur);
            }
            list.clear();
            pendingRequests.remove(key);
        }
    }

    @Override
    public String getName() {
        return "failed";
    }
}
