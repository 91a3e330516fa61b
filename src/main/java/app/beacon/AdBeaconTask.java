/*
 * Sends one ad impression beacon. UrlBuilder turns the ImpressionContext into a URL and HttpClient
 * issues a GET. send() reports success only for a successful transport result with status 200, so
 * the Worker retries every other outcome.
 */
package app.beacon;

import androidx.annotation.NonNull;

import ad.error.UrlBuilder;

import app.ad.ImpressionContext;

import ad.http.HttpClient;
import ad.http.HttpResponse;

import ad.util.HttpResult;

/** Ad beacons request a URL built from the impression context; only status 200 counts as success. */
public class AdBeaconTask extends BeaconRequest {
  @NonNull public final ImpressionContext adEvent;

	@NonNull public final UrlBuilder urlBuilder;
  @NonNull public final HttpClient httpClient;


  @Override
  public boolean send() throws Exception {
    final String url = urlBuilder.buildAdBeaconUrl(adEvent);
    HttpResult resp = httpClient.get(url);
    if (!resp.success) {
      return false;
    }
    // Statuses such as 204 or 302 also return false and go through the Worker's retry path.
    return ((HttpResponse)resp.response).statusCode == 200;
  }

  public AdBeaconTask(
      @NonNull ImpressionContext adEvent, @NonNull UrlBuilder urlBuilder, @NonNull HttpClient httpClient) {
    super(
        BeaconRequest.RequestType.AdBeaconRequest);
    this.adEvent = adEvent;
    this.urlBuilder = urlBuilder;
    this.httpClient = httpClient;
  }
}
