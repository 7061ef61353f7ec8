/*
 * Onboarding screen built on a three-page pager: two intro fragments, then a sign-in fragment,
 * moved between through the public goto methods. A saved onboarding_done1 flag opens the sign-in
 * page directly. In build 3 the pager handles every step and shows page dots. Other builds hide
 * the dots, and goto2 starts a separate sign-in activity: the PIN version for build ids 13, 5, 15
 * and 22, the standard one for all others. showLoading and hideLoading show or hide a loading
 * overlay.
 */
package com.fenlelix.news.ui.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.fenlelix.news.BuildConfig;
import com.fenlelix.news.R;
import com.fenlelix.news.ui.fragment.OnboardingFragment1;
import com.fenlelix.news.ui.fragment.OnboardingFragment2;
import com.fenlelix.news.ui.fragment.SignInFragment;
import com.fenlelix.news.ui.widgets.NonSwipeableViewPager;
import com.tbuonomo.viewpagerdotsindicator.SpringDotsIndicator;

public class OnboardingActivity extends AppCompatActivity {
    private NonSwipeableViewPager viewPager;
    private RelativeLayout loadingView;
    private SpringDotsIndicator dotsIndicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboarding);
        viewPager = findViewById(R.id.onboarding_viewpager);
        loadingView = findViewById(R.id.loading_view);
        dotsIndicator = findViewById(R.id.spring_dots_indicator);

        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        dotsIndicator.setViewPager(viewPager);
        // A missing key reads as false, so a first launch starts on the first intro page.
        SharedPreferences sharedPreferences = getSharedPreferences("settings_prefs", MODE_PRIVATE);
        boolean entered = sharedPreferences.getBoolean("onboarding_done1", false);
        if (entered) {
            dotsIndicator.setVisibility(View.INVISIBLE);
            // false jumps to the sign-in page with no scroll animation.
            viewPager.setCurrentItem(2, false);
        }
        // This runs after the flag check, so outside build 3 the dots end up GONE in every case.
        if(BuildConfig.APP_ID != 3){
            dotsIndicator.setVisibility(View.GONE);
        }
    }

    public void goto0() {
        viewPager.setCurrentItem(0, true);
    }

    public void goto1() {
        viewPager.setCurrentItem(1, true);
    }

    public void goto2() {
        if (BuildConfig.APP_ID == 3) {
            viewPager.setCurrentItem(2, true);
        } else {
            Intent intent;
            // These build ids use the PIN sign-in screen, and every other build other than 3 uses
            // the standard one.
            if (BuildConfig.APP_ID == 13 || BuildConfig.APP_ID == 5 || BuildConfig.APP_ID == 15 || BuildConfig.APP_ID == 22) {
                intent = new Intent(this, SignInActivityPin.class);
            } else {
                intent = new Intent(this, SignInActivity.class);
            }
            startActivity(intent);
            // Must follow startActivity, because it sets the slide animation for the activity just
            // started.
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }

    public void gotoSignUp() {
        Intent intent = new Intent(this, SignUpActivity.class);
        startActivity(intent);
    }

    public void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }

    /**
     * FragmentPagerAdapter calls getItem once for each position and keeps the fragment it gets.
     */
    public class ViewPagerAdapter extends FragmentPagerAdapter {


        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return new OnboardingFragment1();
                case 1:
                    return new OnboardingFragment2();
                case 2:
                    return new SignInFragment();
                default:
                    // Not reached while getCount returns 3, because the pager only asks for
                    // positions 0 to 2.
                    return null;
            }
        }

        @Override
        public int getCount() {
            return 3;
        }

    }
}
