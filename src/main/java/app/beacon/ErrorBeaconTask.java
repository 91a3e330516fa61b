/*
 * Reports an ad error to the server. send() builds query parameters from the AdRecord: common and
 * ad-info parameters from UrlBuilder, the placement's active flag, error codes, the cause chain,
 * optional ad data fields, and timings. It POSTs the error's detailed message as the body to the
 * "err" path under a fixed https authority. Only a successful transport result with status 200
 * counts as success; anything else returns false so the Worker can retry.
 */
package app.beacon;

import android.net.Uri;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ad.error.AdError2;
import ad.error.ErrorCode;
import ad.error.UrlBuilder;

import ad.http.HttpClient;
import ad.http.HttpResponse;

import ad.model.AdData;

import ad.render.AdErrorReporter;

import ad.util.HttpResult;

import app.ad.AdRecord;

/** Error beacons are POST requests that report errors to the server through URL params. */
public class ErrorBeaconTask extends BeaconRequest {
  @NonNull public final AdRecord report;
  @NonNull public final UrlBuilder urlBuilder;
  @NonNull public final HttpClient httpClient;

  @NonNull public final AdErrorReporter logger;

  @Override
  public boolean send() throws Exception {
    final AdRecord adEvent = this.report;

    AdData adData = adEvent.spec;
    Long issueTime = adEvent.duration;
    Map<String, String> params = new HashMap<>();

    urlBuilder.addCommonParams(params);
    urlBuilder.addAdInfoParams(params, adEvent.adInfo);

    // "ss" is "1" when the placement is active and "0" otherwise.
    params.put("ss", adEvent.placement.isActive() ? "1" : "0");

    AdError2 error = adEvent.error;
    ErrorCode code = error.code;

    // "c" carries the root error's category, while "dc" carries the top-level error's own code.
    params.put("c", "" + error.getRootErrorCategory().value);
    params.put("dc", "" + code.value);

    // Append error cause code(s) if applicable.
    {
      List<Integer> causes = new ArrayList<>();
      // The chain is walked from error.cause outward and the top-level error is left out. For
      // example, a cause with code 7 whose own cause has code 12 gives "cause=7,12". With no
      // cause, the parameter is omitted.
      for (AdError2 cause = error.cause; cause != null; cause = cause.cause) {
        causes.add(Integer.valueOf(cause.code.value));
      }
      if (!causes.isEmpty()) {
        StringBuffer buf = new StringBuffer();
        buf.append(causes.get(0));
        for (int i = 1; i < causes.size(); ++i) {
          buf.append(",");
          buf.append(causes.get(i));
        }
        params.put("cause", buf.toString());
      }
    }

    // Include ad record params if they exist.
    if (adData != null) {
      params.put("t", adData.tag);
      params.put("at", "" + adData.adType);
      params.put("a", "" + adData.meta.appId);
      params.put("av", "" + adData.meta.appVersion);
      params.put("cr", "" + adData.meta.creativeId);
    }
    params.put("pt", "" + adEvent.loadTime);
    // duration is a nullable Long, so "it" is sent only when an issue time was recorded.
    if (issueTime != null) {
      params.put("it", "" + issueTime);
    }

    if (adEvent.adInfo.check) {
      params.put("chk", "1");
    }

    Uri.Builder baseUri =
        new Uri.Builder().scheme("https").authority("er.example");

    String url = urlBuilder.buildUrl(baseUri, "err", params);
    
    // The error text travels in the POST body, not in the URL parameters.
    HttpResult resp =
        httpClient.request(url, "POST", adEvent.error.getDetailedMessage(), null);
    if (!resp.success) {
      return false;
    }
    return ((HttpResponse)resp.response).statusCode == 200;
  }

  public ErrorBeaconTask(
      @NonNull AdRecord report, @NonNull UrlBuilder urlBuilder, @NonNull HttpClient httpClient, @NonNull AdErrorReporter logger) {
    super(
        BeaconRequest.RequestType.ErrorBeaconRequest);
    this.report = report;
    this.urlBuilder = urlBuilder;
    this.httpClient = httpClient;

    this.logger = logger;
  }
}
