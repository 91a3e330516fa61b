/*
 * Contract for one pipeline stage: a name, and an execute step that advances the context.
 */
package app.pipeline;

import app.engine.RequestContext;

public interface RequestStep {
    public String getName();
    public void execute(RequestContext context);

}
