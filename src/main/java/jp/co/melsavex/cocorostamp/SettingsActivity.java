/*
 * Hosts the settings screen, whose list PlaceholderFragment builds from the menu string array,
 * where each entry reads "id:text". toOptionPage maps an option id to its action: opening an
 * in-app web page, an external browser page, the store page, a share sheet, the category editor,
 * the tutorial, or a version toast. The menu button closes the screen with a downward animation.
 */
package jp.co.melsavex.cocorostamp;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import jp.co.melsavex.cocorostamp.util.Logger;
import jp.co.melsavex.cocorostamp.util.Util;

/**
 * 設定画面
 */
public class SettingsActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = SettingsActivity.class.getSimpleName();

    private ImageView ivMenu;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_settings;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.d(TAG, " ===== onCreate =====");
        // The fragment is added only on a fresh start; after recreation the fragment manager
        // restores the existing one, so no second copy is stacked.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.settings_container, new PlaceholderFragment())
                    .commit();
        }
        ivMenu = findViewById(R.id.settings_header_menu);
        ivMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view){
                finish();
                overridePendingTransition(R.anim.down_in, R.anim.down_out);
            }
        });
    }

    /**
     * Ids without a case, such as 0, 5, 7 and 10, do nothing, and id 2 only logs. Ids 1 and 9 open
     * InnerViewActivity, while 11 and 12 go to an external browser.
     */
    public void toOptionPage(int optionId) {
        switch (optionId) {
            case 1:// お知らせ
                toSiteView(App.optInfoUrl);
                break;
            case 2:
                Logger.e(TAG, " case 2");
                break;
            case 3:// PlayStoreで評価する
                toPlayStore();
                break;
            case 4:// 紹介する
                toInstro();
                break;
            case 6:// カテゴリ編集へ
                // backCls is set before the launch so CateEditActivity knows to return here; this
                // screen stays open underneath.
                Intent intent = new Intent().setClass(SettingsActivity.this, CateEditActivity.class);
                CateEditActivity.backCls = SettingsActivity.class;
                startActivity(intent);
                break;
            case 8:// チュートリアル
                toTuroialAct();
                break;
            case 9:// よくある質問と回答
                toSiteView(App.optFaqUrl);
                break;
            case 11:// お問い合わせ
                Util.openUrlWebBrowser(this, "https://support.example/form/form.html?ココロスタンプ", true);
                break;
            case 12:// プライバシーポリシー
                Util.openUrlWebBrowser(this, "https://support.example/privacy.html#privacy", true);
                break;
            case 13:// ver
                showVerDialog();
                break;
        }

    }

    private void showVerDialog() {
        // Debug builds get a "test " prefix, so the toast reads "test ver:" followed by the
        // version name.
        String text =  "ver:" + App.versionName;
        if (App.isDebug) {
            text = "test " + text;
        }
        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
    }

    /**
     * シェアアプリする
     */
    private void toInstro(){
        // Sends App.optIntroMessage as plain text to whichever app the user picks for sharing.
        Intent share = new Intent(Intent.ACTION_SEND);
        String messagetext = App.optIntroMessage;
        share.putExtra(Intent.EXTRA_TEXT, messagetext);
        share.setType("text/plain");
        startActivity(share);
    }

    /**
     * PlayStoreを表示
     */
    private void toPlayStore() {
        Intent i = new Intent(Intent.ACTION_VIEW);
        // Opens the address stored in the url_advice string resource.
        i.setData(Uri.parse(getResources().getString(R.string.url_advice)));
        startActivity(i);
    }

    /**
     * サイト表示
     *
     * @param url
     */
    private void toSiteView(String url) {
        Intent intent = new Intent().setClass(SettingsActivity.this, InnerViewActivity.class);
        // InnerViewActivity receives the page address under the "url" extra.
        intent.putExtra("url", url);
        startActivity(intent);
    }

    /**
     * チュートリアル表示から
     */
    private void toTuroialAct() {
        Intent intent = new Intent();
        // The static flag is shared state rather than an Intent extra, so it must be assigned
        // before startActivity.
        TutorialActivity.sFromActChk = 2;

        intent.setClass(this, TutorialActivity.class);
        startActivity(intent);
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment {

        /**
         * Fragments need a public no-argument constructor so the system can recreate them.
         */
        public PlaceholderFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_settings, container, false);

            String[] menu = getResources().getStringArray(R.array.menu);
            SettingsItem[] items =  new SettingsItem[menu.length];

            for (int i = 0; i < menu.length; i++) {

                // Each entry must read "number:text". For example, "6:Edit" gives id 6 and the
                // text "Edit". A non-numeric id throws NumberFormatException, an entry with no
                // colon throws ArrayIndexOutOfBoundsException, and any text after a second colon
                // is dropped.
                String[] split = menu[i].split(":");
                int id = Integer.valueOf(split[0]);
                String text = split[1];

                // Ids 0, 2, 5, 7 and 10 get true as the first SettingsItem argument; all other ids
                // get false.
                if (id == 0 || id == 2 || id == 5 || id == 7 || id == 10) {
                    items[i] = new SettingsItem(true, id, text);
                } else {
                    items[i] = new SettingsItem(false, id, text);
                }

            }

            SettingsAdapter adapter = new SettingsAdapter(getActivity(), R.layout.listview_settings_item, items);

            ListView listView = rootView.findViewById(R.id.settings_listView);
            listView.setAdapter(adapter);

            return rootView;
        }
    }


}
