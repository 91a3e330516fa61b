/*
 * Reacts to ad-load events by queueing a download for each new verification script and, when
 * verification is enabled, activating OMID if that has not been tried yet and creating its partner
 * object. onAdLoaded only posts work to the main looper, so verification and partner are touched
 * on that thread, while state is also guarded by lock. Any activation or partner failure sets
 * state to ERROR and sends the message to reporter. reportFailures separately fires the unexecuted
 * tracking URLs of a verification result, each with a numeric reason.
 */
package app.omid;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ad.render.AdErrorReporter;

import error.AdError;
import ad.error.AdRequestContext;

import load.AdEventListener;
import load.AdLoadedEvent;

import payload.AdData;
import payload.AdMetadata;
import payload.VerificationConfig;

import app.beacon.OmidScriptTask;

import http.HttpResult;

import session.OmidSessionManager;

import verification.VerificationEvent;
import verification.VerificationResult;
import verification.VerificationScript;
import verification.VerificationStatus;

/**
 * This OmidActivator require AdEventListener to let it know an ad is loaded.
 */
public class OmidActivator implements AdEventListener, OmidImpressionTask.TaskCallback {
    /**
     * Reason codes for reportFailures; the int code, not the constant name, is what goes into the
     * URL.
     */
    public enum VerificationError {
        VERIFICATION_RESOURCE_REJECTED(1),
        VERIFICATION_NOT_SUPPORTED(2),
        ERROR_DURING_RESOURCE_LOAD(3);

        public final int code;

        VerificationError(int code) {
            this.code = code;
        }
    }

    @NonNull
    public final Context context;
    @NonNull
    public final OmidSessionManager verifier;
    @NonNull
    public final AdRequestContext tracker;
    /**
     * Current OMID state.
     */
    @NonNull
    public OmidState state;
    @NonNull
    public final AdErrorReporter reporter;
    @NonNull
    public final Handler handler;

    @NonNull
    public final Object lock = new Object();

    /**
     * Reports the error text, then fires only events still marked verificationNotExecuted, so
     * events that already ran get no failure beacon. Example: with ERROR_DURING_RESOURCE_LOAD, a
     * template ending in reason=[REASON] is sent ending in reason=3.
     */
    public final void reportFailures(@NonNull VerificationError verificationError, @NonNull VerificationResult verification, @NonNull AdError error) {
        reporter.reportError(error.getDetailedMessage());
        for (VerificationScript script : verification.scripts) {
            for (VerificationEvent event : script.events) {
                if (event.status != VerificationStatus.verificationNotExecuted) {
                    continue;
                }
                String url = event.template.replace("[REASON]", Integer.toString(verificationError.code));
                tracker.sendEvent(url);
            }
        }
    }

    public OmidActivator(
            @NonNull Context context,
            @NonNull OmidSessionManager verifier,
            @NonNull AdRequestContext tracker,
            @NonNull AdErrorReporter reporter
    ) {
        this.context = context;
        this.verifier = verifier;
        this.tracker = tracker;
        this.reporter = reporter;
        this.handler = new Handler(Looper.getMainLooper());
        this.verification = null;
        this.partner = null;
        // Without the SDK the state starts at NO_SDK, which stops every activation attempt at the
        // INACTIVE check in onAdLoaded.
        this.state = OmidReflector.isAvailable ? OmidState.INACTIVE : OmidState.NO_SDK;
    }

    /**
     * Last verification config taken from a load event; its scriptUrl decides whether the next
     * load needs a new script.
     */
    @Nullable
    public VerificationConfig verification;
    /**
     * Set only when activation and partner creation both succeed.
     */
    @Nullable
    public Object partner;

    @Override
    public void onAdLoaded(@NonNull final AdLoadedEvent event) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                AdData adData = event.adData;
                AdMetadata metadata = adData.metadata;
                // Loads without metadata or without a verification config return here and leave
                // the stored config unchanged.
                if (metadata == null) {
                    return;
                }
                VerificationConfig verification = metadata.verificationConfig;
                if (verification == null) {
                    return;
                }
                VerificationConfig previous = OmidActivator.this.verification;
                OmidActivator.this.verification = verification;
                OmidSessionManager verifier = OmidActivator.this.verifier;
                AdRequestContext tracker = OmidActivator.this.tracker;
                // Queues a script only when the URL differs from the stored one, or none was
                // stored, and the session manager has no session for it yet. This runs before the
                // enabled and state checks, so scripts are fetched even without the SDK.
                if (previous == null || !previous.scriptUrl.equals(verification.scriptUrl)) {
                    // 새 스크립트가 반입되었을 때
                    if (verifier.getSession(OmidActivator.this.verification.scriptUrl) == null) {
                        String scriptUrl = OmidActivator.this.verification.scriptUrl;
                        tracker.taskQueue.enqueue(new OmidScriptTask(scriptUrl, tracker.context, tracker.scriptStore, tracker.callback));
                    }
                }
                if (OmidActivator.this.verification.enabled) {
                    Context context = OmidActivator.this.context;

                    synchronized (lock) {
                        // After one activation attempt state is ACTIVE or ERROR, so later loads
                        // return here, as they do under NO_SDK.
                        if (OmidActivator.this.state != OmidState.INACTIVE) {
                            return;
                        }
                    }

                    // activate is static, so the receiver is null and the context is its only
                    // argument.
                    HttpResult<Void> activated =
                            OmidReflector.invoke(OmidReflector.activateMethod, void.class, null, context);
                    if (!activated.success) {
                        AdError error;
                        synchronized (lock) {
                            OmidActivator.this.state = OmidState.ERROR;
                        }

                        error = activated.error;
                        reporter.reportError(error.getDetailedMessage());
                        return;
                    }
                    HttpResult<?> partner =
                            OmidReflector.invoke(OmidReflector.createPartnerMethod, OmidReflector.partnerClass, null, "ExamplePartner", "2.4.20220216");
                    // Partner creation runs only after activate succeeded; on failure partner
                    // stays null.
                    if (partner.success) {
                        OmidActivator.this.partner = partner.value;
                        synchronized (lock) {
                            OmidActivator.this.state = OmidState.ACTIVE;
                        }
                    } else {
                        synchronized (lock) {
                            OmidActivator.this.state = OmidState.ERROR;
                        }
                        AdError error = partner.error;
                        reporter.reportError(error.getDetailedMessage());
                    }
                }
            }
        });
    }
}
