/*
 * Coalesces concurrent requests that share a key. Each context joins a per-key list in the
 * engine's pending map, and only the first one continues to CachePolicyStep. Later contexts wait
 * until SuccessStep or FailedStep notifies everyone in that list and removes the key.
 */
package app.pipeline;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import app.engine.RequestContext;

public class DuplicateCheckStep extends BaseStep{

    @Override
    public void execute(RequestContext context) {
        String key = context.getKey();
        Map<String,List<RequestContext>> pendingRequests = context.getEngine().getPendingRequests();
        // Locking the map makes lookup, insert and size check one step, so two simultaneous first
        // requests cannot both proceed.
        synchronized (pendingRequests) {
            List<RequestContext> list = pendingRequests.get(key);
            if(list == null) {
                list = new LinkedList<RequestContext>();
                pendingRequests.put(key,list);
            }
            list.add(context);
            // Only the first request for a key continues; later ones wait for its result.
            if(list.size() <= 1) {
                context.next(new CachePolicyStep());
            }
        }
    }

    @Override
    public String getName() {
        return "check_duplicate";
    }
}
