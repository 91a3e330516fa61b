/*
 * GETs the URL given at construction. send() returns true only when the transport succeeds with
 * status 200, so the Worker retries any other result with backoff.
 */
package app.beacon;

import androidx.annotation.NonNull;

import ad.http.HttpClient;
import ad.http.HttpResponse;

import ad.util.HttpResult;

public class VastBeaconTask extends BeaconRequest {
  @NonNull public final String url;
  @NonNull public final HttpClient httpClient;

  @Override
  public boolean send() throws Exception {
    HttpResult resp = httpClient.get(this.url);
    if (!resp.success) {
      return false;
    }
    return ((HttpResponse)resp.response).statusCode == 200;
  }

  public VastBeaconTask(
      @NonNull String url, @NonNull HttpClient httpClient) {
    // VastBeaconRequest shares priority code 1 with ad beacons, the most urgent level.
    super(
        BeaconRequest.RequestType.VastBeaconRequest);
    this.url = url;
    this.httpClient = httpClient;

  }
}
