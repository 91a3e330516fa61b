/*
 * Sends error reports as JSON POSTs to a fixed log host from one background HandlerThread, created
 * lazily on first use. reportError packs an exception's text and stack trace under "err" and "st".
 * sendLog checks the current SdkConfig on every call, so turning error reporting off takes effect
 * at once, and a null config also stops sending. Upload failures and exceptions inside the posted
 * task are swallowed.
 */
package ad.render;

import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import config.SdkConfig;

public class ErrorReporter {
    public static final String threadName = "com.elvovia.ad.e0";
    public static HandlerThread logThread = null;
    public static Handler logHandler = null;
    public static final Object lock = new Object();

    public static void reportError(Throwable e) {
        var data = new HashMap<String, String>();
        data.put("err", e.toString());
        data.put("st", Log.getStackTraceString(e));
        sendLog(data);
    }

    public static void sendLog(final Map<String, String> data) {
        // The lock keeps concurrent callers from creating two threads or two handlers.
        synchronized (lock) {
            final SdkConfig config = AppContext2.getInstance().app.stateStore.current().config;
            if (config == null || !config.errorReportingEnabled) {
                return;
            }
            try {
                if (logThread == null) {
                    var th = new HandlerThread(threadName);
                    logThread = th;
                    th.start();
                }
                if (logHandler == null) {
                    // getLooper blocks until the freshly started thread has its looper, so the
                    // handler is bound to that thread.
                    logHandler = new Handler(logThread.getLooper());
                }
                logHandler.post(new Runnable() {
                    @Override // java.lang.Runnable
                    public void run() {
                        try {
                            AppServices app = AppContext2.getInstance().app;

                            android.net.Uri.Builder builder = new android.net.Uri.Builder()
                                    .scheme("https")
                                    .authority("log.adplatform.example");

                            builder.path("ander");
                            String url =  builder.toString();

                            // The body is built later on the log thread from the same map instance
                            // the caller passed in, so changes the caller makes to that map
                            // meanwhile show up in the report.
                            String body = app.logBuilder.toJson(data);
                            String type = "application/json;charset=utf-8";
                            var resp = app.httpClient.request(url, "POST", body, type);

                            if (!resp.succeeded) {
                                // A failed upload is ignored.
                            }
                        } catch (Throwable ignored) {
                            // Reporting errors are ignored.
                        }
                    }
                });
            } catch (Throwable ignored) {
                // Reporting errors are ignored.
            }
        }
    }
}
