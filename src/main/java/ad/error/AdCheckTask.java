/*
 * Runs one ad check. It marks the request as started, builds the URL and JSON body through the
 * context's URL builder, posts them with the shared HTTP client, and reports the result through
 * the callback. Status codes, a null or empty body, and parse failures each map to their own error
 * code. Any other exception goes to the error reporter and is reported as an unknown error.
 */
package ad.error;

import org.json.JSONException;

import ad.check.AdCheckCallback;
import ad.check.AdCheckResult;
import ad.http.HttpResponse;
import ad.parse.AdParseException;
import ad.render.ErrorReporter;
import ad.request.AdRequest2;
import ad.util.HttpResult;

public class AdCheckTask implements Runnable {

    public final AdRequestContext requestContext;
    public final AdRequest2 request;
    public final AdCheckCallback callback;

    public AdCheckTask(AdRequestContext requestContext,
                               AdRequest2 request,
                               AdCheckCallback callback) {
        this.requestContext = requestContext;
        this.request = request;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            // Set before any URL is built, so it stays true even when a later step throws and the
            // task ends in the unknown-error branch.
            request.state.adCheckStarted = true;
            final String baseUrl = requestContext.urlBuilder.buildAdCheckUrl(request);
            final String postData = requestContext.urlBuilder.buildAdCheckRequestBody(request).toString();

            final HttpResult<HttpResponse> response =
                    requestContext.httpClient.request(baseUrl, "POST", postData, "application/json;charset=utf-8");

            // isSuccess covers only the transport, so the status code is still checked; a
            // transport failure passes the client's own error straight to the callback.
            if (response.isSuccess) {
                final int statusCode = response.value.statusCode;
                // 403 must be tested before the 4xx branch; since 403 / 100 == 4, it would
                // otherwise be reported as a generic client error.
                if (statusCode == 403) {
                    callback.onFailure(new AdError2(ErrorCode.AD_CHECK_ERROR_AD_CHECK_RESPONSE_BAD_APP_ID));
                    return;
                } else if (statusCode / 100 == 5) {
                    callback.onFailure(new AdError2(ErrorCode.AD_CHECK_ERROR_AD_CHECK_RESPONSE_NETWORK_SERVER_ERROR));
                    return;
                } else if (statusCode / 100 == 4) {
                    callback.onFailure(new AdError2(ErrorCode.AD_CHECK_ERROR_AD_CHECK_RESPONSE_NETWORK_CLIENT_ERROR));
                    return;
                }

                final String responseBody = response.value.getBody();
                // A null body and an empty body are told apart: null is a response error, while
                // empty is reported as no fill.
                if (responseBody == null) {
                    callback.onFailure(new AdError2(ErrorCode.AD_CHECK_ERROR_AD_CHECK_RESPONSE_NETWORK_RESPONSE_ERROR));
                    return;
                } else if (responseBody.isEmpty()) {
                    // エラーではない&dataが０件の場合
                    callback.onFailure(new AdError2(ErrorCode.AD_CHECK_ERROR_AD_CHECK_RESPONSE_NO_FILL));
                    return;
                }

                final AdCheckResult adCheckResult;
                try {
                    // onSuccess runs inside this try, so a JSONException or AdParseException
                    // thrown by the callback itself is also reported through onFailure. An
                    // AdParseException supplies its own error code.
                    adCheckResult = requestContext.responseParser.parse(responseBody);
                    callback.onSuccess(adCheckResult);
                } catch (JSONException e) {
                    callback.onFailure(new AdError2(ErrorCode.AD_CHECK_ERROR_AD_CHECK_RESPONSE_JSON_ERROR, e));
                } catch (AdParseException e) {
                    callback.onFailure(new AdError2(e.errorCode, e));
                }

            } else {
                callback.onFailure(response.error);
            }
        } catch (Exception e) {
            // Catches failures from URL building, body building, the HTTP call and the callbacks
            // alike.
            ErrorReporter.reportError(e);
            callback.onFailure(new AdError2(ErrorCode.AD_CHECK_ERROR_AD_CHECK_RESPONSE_UNKNOWN_ERROR, e));
        }
    }
}
