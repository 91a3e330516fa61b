package ad.error;

import ad.http.HttpClient;
import ad.omid.OmidSessionManager;
import ad.render.AdErrorReporter;
import app.beacon.Scheduler;
import app.beacon.VastBeaconTask;

/**
 * Dependencies shared by ad requests, all fixed at construction.
 */
public class AdRequestContext {

    /**
     * Class.toString() gives "class " followed by the full name.
     */
    public static final String TAG = AdRequestContext.class.toString();

    public final UrlBuilder config;
    public final AdResponseParser store;
    public final HttpClient httpClient;
    public final Scheduler primaryDispatcher;
    public final Scheduler secondaryDispatcher;
    public final OmidSessionManager threads;
    public final AdErrorReporter logger;

    public AdRequestContext(UrlBuilder config, AdResponseParser store, HttpClient httpClient,
                     Scheduler primaryDispatcher,
                     Scheduler secondaryDispatcher,
                     OmidSessionManager threads,
                     AdErrorReporter logger) {
        this.config = config;
        this.store = store;
        this.httpClient = httpClient;
        this.primaryDispatcher = primaryDispatcher;
        this.secondaryDispatcher = secondaryDispatcher;
        this.threads = threads;
        this.logger = logger;
    }

    /**
     * Queues a beacon task on the secondary dispatcher rather than calling the URL here. The task
     * gets the shared client.
     */
    public void sendEvent(String url) {
        secondaryDispatcher.enqueue(new VastBeaconTask(url, httpClient));
    }

}
