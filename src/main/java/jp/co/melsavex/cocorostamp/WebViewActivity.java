/*
 * Shows a web page in a WebView with JavaScript enabled, taking the URL, header title and a
 * hide-header flag from the launching intent's extras. Leaving returns with the back_in/back_out
 * transition. The system back key and the header back button only finish this screen, while
 * onClick(View) also starts HomeActivity.
 */
package jp.co.melsavex.cocorostamp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class WebViewActivity extends AppCompatActivity implements View.OnClickListener {

    // 他Activityから取得するURL
    public  String url = "";
    /**
     * Stays null until onCreate assigns it, which loadUrl depends on.
     */
    private WebView webview = null;

    // ヘッダー左ボタン
    private ImageView backButtonImgView = null;

    /**
     * Calls before the WebView exists are ignored, and url keeps its old value.
     */
    public void loadUrl(String u) {
        if(webview != null){
            // URLをセット
            url = u;
            // URLを読み込み
            webview.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The transition is overridden after finish so the closing uses the back animations.
        WebViewActivity.this.finish();
        // 画面遷移アニメーション
        WebViewActivity.this.overridePendingTransition(R.anim.back_in, R.anim.back_out);
    }

    @Override
    public void onClick(View v) {
        // Runs only for the back button view; it opens HomeActivity before finishing so that
        // screen sits below the exit animation.
        if(v == backButtonImgView){
            // ホーム画面に戻る
            Intent intent = new Intent();
            intent.setClass(this, HomeActivity.class);
            startActivity(intent);
            // 画面遷移アニメーション
            overridePendingTransition(R.anim.back_in, R.anim.back_out);
            WebViewActivity.this.finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        // WebView
        webview = findViewById(R.id.web_view);
        // JavaScript起動
        webview.getSettings().setJavaScriptEnabled(true);
        // インテントパラメータの取得
        Intent intent = getIntent();
        String u = intent.getStringExtra("url");
        String title = intent.getStringExtra("title");
        // The extra key is "headerHidde", and when it is absent the header stays visible.
        boolean isHeaderHide = intent.getBooleanExtra("headerHidde",false);
        // ヘッダータイトルをセット
        TextView headerTitle = findViewById(R.id.webview_header_title);
        headerTitle.setText(title);
        // ヘッダー非表示
        if(isHeaderHide){
            RelativeLayout webViewHeader = findViewById(R.id.webview_header);
            webViewHeader.setVisibility(View.GONE);
        }
        // URLの読み込み
        loadUrl(u);

        // ヘッダー左ボタン
        backButtonImgView = findViewById(R.id.webview_header_button_back);
        // This listener only finishes the activity; it does not open HomeActivity the way
        // onClick(View) does.
        backButtonImgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewActivity.this.finish();
                // 画面遷移アニメーション
                WebViewActivity.this.overridePendingTransition(R.anim.back_in, R.anim.back_out);
            }
        });
    }

}
