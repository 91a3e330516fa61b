/*
 * Shows a full-screen WebView for the URL passed in the "url" intent extra, with a close button
 * that finishes the activity. onCreate reads the URL and wires the button, then setWebView
 * configures settings and clients and starts the load; onDestroy tears the WebView down.
 * MyWebViewClient keeps navigation inside this WebView except for mailto links, and replaces
 * failed pages with a plain-text error. It also writes the cookie string from the latest resource
 * load back under the finished page's URL.
 */
package jp.co.melsavex.cocorostamp;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.webkit.WebViewDatabase;
import android.widget.Button;

import java.lang.reflect.Field;

import jp.co.melsavex.cocorostamp.util.Logger;

public class InnerViewActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = InnerViewActivity.class.getSimpleName();
    public Button ivClose;
    private WebView webView;
    private String siteUrl;

    /**
     * オンクリックアクション
     */
    @Override
    public void onClick(View view) {
        //クローズボタン
        if (view == ivClose) {
            finish();
        }
    }

    private void setWebView() {
        webView = findViewById(R.id.inner_webview);
        // The WebView draws with a software layer rather than hardware acceleration.
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        // Saved HTTP auth usernames and passwords are cleared from the WebView database before
        // each load.
        WebViewDatabase.getInstance(this).clearHttpAuthUsernamePassword();
        WebSettings webSettings = webView.getSettings();

        webSettings.setSupportMultipleWindows(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadWithOverviewMode(true);
        // Zoom gestures stay enabled while reflection switches off the private
        // mBuiltInZoomControls field. If that field can't be found or set, the catch turns
        // built-in zoom off through the public setter.
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        webSettings.setUseWideViewPort(true);
        try {
            Field f = webSettings.getClass().getDeclaredField("mBuiltInZoomControls");
            f.setAccessible(true);
            f.set(webSettings, false);
        } catch (Exception e) {
            e.printStackTrace();
            webSettings.setBuiltInZoomControls(false);
        }

        webView.setWebViewClient(new MyWebViewClient());
        webView.setWebChromeClient(new MyWebChromeClient());

        webView.loadUrl(siteUrl);
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_inner_view;
    }

    /**
     * アクティビティオンクリエイト
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.d(TAG, " ===== onCreate =====");
        Intent intent = getIntent(); // gets the previously created intent
        // Null when the starting intent carries no "url" extra.
        siteUrl = intent.getStringExtra("url");
        Logger.d(TAG, "site url:" + siteUrl);

        //クローズボタンの取得
        ivClose = findViewById(R.id.innerview_close);
        ivClose.setOnClickListener(this);

        setWebView();

    }

    /**
     * アクティビティーが破棄
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Teardown order: stop loading, detach both clients, then destroy the view before dropping
        // the reference.
        webView.stopLoading();
        webView.setWebChromeClient(null);
        webView.setWebViewClient(null);
        webView.destroy();
        webView = null;
    }

    /**
     * カスタムWebViewClient
     */
    private class MyWebViewClient extends WebViewClient {
        /**
         * Cookie string captured at the most recent resource load; shared by all loads through
         * this client.
         */
        private String basicLoginCookie;

        /**
         * カスタムWebViewClient
         */
        public MyWebViewClient() {
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            CookieManager manager = CookieManager.getInstance();
            // Each resource load overwrites the value, so the page-finish handler writes back
            // cookies from the last resource fetched.
            basicLoginCookie = manager.getCookie(url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Logger.i("onPageFinished url:", "" + url);

            CookieManager manager = CookieManager.getInstance();

            manager.setCookie(url, basicLoginCookie);

        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Logger.i("onPageStarted url:", "" + url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            // The failed page is replaced by plain text "onReceivedError: " followed by the
            // description.
            view.loadData("onReceivedError: " + description,
                    "text/plain", "utf8");
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // mailto links open a mail app through ACTION_SENDTO with the cc, subject and body
            // filled in; without a mail app nothing opens. Every other URL loads in this same
            // WebView. Both paths return true, so the WebView never handles the URL itself.
            if (url.startsWith("mailto:")) {
                // Cc, subject and body come from the parsed mailto URL and go into the extras; the
                // full URL is the intent data.
                MailTo parsedMailTo = MailTo.parse(url);
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SENDTO);
                intent.setData(Uri.parse(url));
                intent.putExtra(Intent.EXTRA_CC, parsedMailTo.getCc());
                intent.putExtra(Intent.EXTRA_SUBJECT, parsedMailTo.getSubject());
                intent.putExtra(Intent.EXTRA_TEXT, parsedMailTo.getBody());
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                return true;
            } else {
                webView.loadUrl(url);
                return true;
            }
        }
    }

    /**
     * カスタムChromeWebViewClient
     */
    private static class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int progress) {
        }
    }
}
