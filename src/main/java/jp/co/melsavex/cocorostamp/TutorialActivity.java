/*
 * Runs the first-use tutorial as a ViewPager of NUM_PAGES TutorialPageFragment pages. When a
 * scroll settles with the last page current, the noShowTutorial preference is stored and
 * isExeNextAct steps from 0 to 1. The next two onPageScrolled calls at the last position take it
 * to 2 and then to 3, which leaves through toHoameAct. sFromActChk decides whether leaving opens
 * HomeActivity or just closes the tutorial.
 */
package jp.co.melsavex.cocorostamp;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.safedk.android.utils.Logger;

public class TutorialActivity extends BaseActivity {
    private static final String TAG = "TutorialActivity";
    /**
     * Exit state: 0 idle, 1 last page reached, 2 one scroll event seen there, 3 exit done. State 3
     * matches no check, so toHoameAct runs only once.
     */
    public int isExeNextAct = 0;
    public static final int NUM_PAGES = 6;
    public static final int FROM_START = 1;
    public static final int FROM_OPTION = 2;
    /**
     * Static and FROM_START by default; toHoameAct puts it back to FROM_START after any other run,
     * so each other use has to set it again.
     */
    public static int sFromActChk = FROM_START;

    private ViewPager mPager;
    private PagerAdapter mPagerAdapter;


    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_tutorial;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPager = findViewById(R.id.pager);
        mPagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
        mPager.setAdapter(mPagerAdapter);
        mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                invalidateOptionsMenu();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == ViewPager.SCROLL_STATE_SETTLING) {
                    if (mPager.getCurrentItem() == NUM_PAGES - 1) {
                        SharedPreferences.Editor editor = App.sharedPreferences.edit();
                        editor.putBoolean("noShowTutorial", true);
                        editor.apply();

                        if (isExeNextAct == 0) {
                            isExeNextAct = 1;
                        }
                    }
                }
            }

            @Override //このイベントは常に呼ばれる
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Checked before the step from 1 to 2, so a single callback advances the state by
                // at most one.
                if (isExeNextAct == 2 && position == NUM_PAGES - 1) {
                    isExeNextAct = 3;
                    toHoameAct();
                }
                if (isExeNextAct == 1 && position == NUM_PAGES - 1) {
                    isExeNextAct = 2;
                }
            }
        });
    }


    public void toHoameAct() {
        // When opened from start-up, leaving opens HomeActivity; otherwise the tutorial only
        // finishes and returns to the screen below it.
        if (sFromActChk == FROM_START) {
            Intent intent = new Intent();
            intent.setClass(this, HomeActivity.class);
            safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(this, intent);
        } else {
            sFromActChk = FROM_START;
        }
        finish();
    }

    public static void safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }

    /**
     * A simple pager adapter that represents NUM_PAGES TutorialPageFragment objects, in
     * sequence.
     */
    private static class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            return TutorialPageFragment.create(position);
        }

        @Override
        public int getCount() {
            return NUM_PAGES;
        }
    }
}
