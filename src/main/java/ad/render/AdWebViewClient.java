/*
 * Intercepts page loads in the ad's WebView and turns three reserved macro URLs into AdController
 * calls: click, close and numbered choice. Handled or failed URLs return true so the WebView does
 * not navigate, while any other URL returns false and loads normally. Any exception is sent to
 * ErrorReporter, including the one raised when the listener is not an AdController.
 */
package ad.render;

import ad.error.AdError2;
import ad.error.ErrorCode;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elvovia.ad.AdController;

public final class AdWebViewClient extends WebViewClient {

    public final AdActionListener listener;

    public AdWebViewClient(AdActionListener listener) {
        super();
        this.listener = listener;
    }

    @Override // android.webkit.WebViewClient
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        int choice;
        try {

            if (url.equals("https://macro.adplatform.example/click")) {
                ((AdController) this.listener).handleClick(false);
                return true;

            } else if (url.equals("https://macro.adplatform.example/closeDeprecated")) {
                var cont = (AdController) this.listener;
                var sess = cont.sessionRef.get();
                // When sessionRef holds no session, the close is sent with id 0.
                var sid = sess != null ? sess.getId() : 0;
                cont.handleClose(sid);
                return true;
            }

            if (!url.startsWith("https://macro.adplatform.example/choice")) {
                return false;
            }

            try {
                String choiceStr = url.replace("https://macro.adplatform.example/choice", "");
                // The text after the prefix must be an integer, so ".../choice3" gives 3. Anything
                // else reports an HTML content error and still calls handleChoice with -1.
                choice = Integer.parseInt(choiceStr);
            } catch (Throwable e) {
                choice = -1;
                var cont = (AdController) this.listener;
                var sess = cont.sessionRef.get();
                var sid = sess != null ? sess.getId() : 0;
                var err = new AdError2(ErrorCode.HTML_CONTENT_ERROR, null, e, null);
                cont.handleError(err, sid);
            }

            ((AdController) this.listener).handleChoice(choice);
            return true;

        } catch (Throwable t) {
            ErrorReporter.reportError(t);
            return true;
        }
    }

}
