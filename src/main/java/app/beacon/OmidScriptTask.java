package app.beacon;

import android.util.Log;

import androidx.annotation.NonNull;

import java.util.regex.Pattern;

import ad.error.ErrorCode;
import ad.error.Sha256Hasher;

import ad.render.AdErrorReporter;

import ad.http.HttpClient;
import ad.http.HttpResponse;

import ad.omid.OmidConstants;
import ad.omid.OmidInjectTask;
import ad.omid.OmidSessionManager;

import ad.util.HttpResult;

/**
 * Fetches the OMID javascript library and hands it to the OMID session manager.
 * It is run through the scheduler like the other beacon requests.
 */
public class OmidScriptTask extends BeaconRequest {
  @NonNull public final String url;
  @NonNull public final HttpClient httpClient;
  @NonNull public final OmidSessionManager omidManager;

  @NonNull public final AdErrorReporter logger;

  @Override
  public boolean send() throws Exception {
    // A failed fetch returns false, and the scheduler retries it.
    HttpResult resp = httpClient.get(url);
    if (!resp.success) {
      resp.error.getMessage();
      return false;
    }
    String script = ((HttpResponse)resp.response).getBody();
    // A null body counts as a failure and is logged with this error code.
    if (script == null) {
      logger.log(String.format("DetailedErrorCode: %s, information: %s, exception: %s, cause: %s", ErrorCode.OMID_JS_BODY_NULL.name(), "null", Log
          .getStackTraceString(null), "null"));
      return false;
    }

    final String mOmidScriptUrl = this.url;
    final String mOmidJsScript = script;

    final OmidSessionManager manager = this.omidManager;

    final Pattern namePattern = OmidConstants.NAME_PATTERN;

    // The session name is derived from a hash of the script URL.
    final String sessionName =
        "omidjs-" + Sha256Hasher.sha256Base64(mOmidScriptUrl);
    // Taken before the lock and stored as the manager's last inject time.
    final long injectTime = System.currentTimeMillis();
    // Check and insert share the manager lock, so each script URL is registered at most once per
    // manager.
    synchronized (manager.lock) {
      if (manager.scripts.containsKey(sessionName)) {
        // An already registered script counts as success, so no retry is queued.
        return true;
      }
      // Record that we use this script for this OmidSession.
      manager.scripts.put(sessionName, mOmidJsScript);
      manager.lastInjectTime = injectTime;
    }

    // Prepare the session with the OMID JS library.
    manager.uiThread.getHandler().post(new OmidInjectTask(
        manager, sessionName, mOmidJsScript, injectTime));
    // Injection runs later on the UI thread; returning true does not mean it has finished.
    return true;
  }

  public OmidScriptTask(@NonNull String url, @NonNull HttpClient httpClient, @NonNull OmidSessionManager omidManager, @NonNull AdErrorReporter logger) {
    // Priority code 3 runs after beacons and ad requests and before user attributes and error
    // beacons.
    super(
        BeaconRequest.RequestType.OmidJsLibRequest);
    this.url = url;
    this.httpClient = httpClient;
    this.omidManager = omidManager;

    this.logger = logger;
  }
}
