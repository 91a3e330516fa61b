/*
 * Holds the objects for one impression and reports it to OMID by reflection, with target as the
 * receiver of impressionOccurred; a failed call is not thrown but handed to reporter as a detailed
 * message.
 */
package app.omid;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ad.render.AdErrorReporter;

import error.AdError;

import http.HttpResult;

import verification.VerificationResult;

public class OmidImpressionTask {
    @NonNull
    public final Object owner;
    @NonNull
    public final Object target;
    @Nullable
    public final Object extra;
    @NonNull
    public final VerificationResult response;
    @NonNull
    public final AdErrorReporter reporter;
    @NonNull
    public final TaskCallback callback;

    /**
     * No arguments follow the receiver, so the varargs array is empty. Without the SDK the method
     * handle is null and invoke returns a failure instead of throwing, which then reaches
     * reporter.
     */
    public final void reportImpression() {
        HttpResult<Void> result = OmidReflector.invoke(
                OmidReflector.impressionOccurredMethod,
                void.class,
                target
        );
        if (!result.success) {
            AdError error = result.error;
            reporter.reportError(error.getDetailedMessage());
        }
    }

    public OmidImpressionTask(
            @NonNull Object owner,
            @NonNull Object target,
            @Nullable Object extra,
            @NonNull VerificationResult response,
            @NonNull AdErrorReporter reporter,
            @NonNull TaskCallback callback
    ) {
        this.owner = owner;
        this.target = target;
        this.extra = extra;
        this.response = response;
        this.reporter = reporter;
        this.callback = callback;
    }

    public interface TaskCallback {
    }
}
