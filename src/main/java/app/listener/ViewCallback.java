/*
 * Callback interface for a view being shown or hidden, and for delivering a request result.
 */
package app.listener;

import android.view.View;

import app.model.RequestResult;

public interface ViewCallback {
    public void onViewShown(View view);
    
    public void onViewHidden(View view);

    public void onResult(RequestResult result);
}
