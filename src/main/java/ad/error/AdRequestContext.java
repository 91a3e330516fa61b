/*
 * Groups the collaborators that request tasks share: URL builder, response parser, HTTP client,
 * two schedulers, an OMID session manager and an error logger. AdCheckTask reads the first three,
 * and sendEvent queues beacon requests on the secondary scheduler.
 */
package ad.error;

import ad.http.HttpClient;
import ad.omid.OmidSessionManager;
import ad.render.AdErrorReporter;
import app.beacon.Scheduler;
import app.beacon.VastBeaconTask;

public class AdRequestContext {

    /**
     * Class.toString yields "class " followed by the fully qualified name, not the simple name.
     */
    public static final String TAG = AdRequestContext.class.toString();

    public final UrlBuilder urlBuilder;
    public final AdResponseParser responseParser;
    public final HttpClient httpClient;
    public final Scheduler primaryDispatcher;
    public final Scheduler secondaryDispatcher;
    public final OmidSessionManager omidSessionManager;
    public final AdErrorReporter logger;

    public AdRequestContext(UrlBuilder urlBuilder, AdResponseParser responseParser, HttpClient httpClient,
                     Scheduler primaryDispatcher,
                     Scheduler secondaryDispatcher,
                     OmidSessionManager omidSessionManager,
                     AdErrorReporter logger) {
        this.urlBuilder = urlBuilder;
        this.responseParser = responseParser;
        this.httpClient = httpClient;
        this.primaryDispatcher = primaryDispatcher;
        this.secondaryDispatcher = secondaryDispatcher;
        this.omidSessionManager = omidSessionManager;
        this.logger = logger;
    }

    public void sendEvent(String url) {
        // The beacon task is queued rather than sent here, and it gets the same httpClient that ad
        // checks use.
        secondaryDispatcher.enqueue(new VastBeaconTask(url, httpClient));
    }

}
