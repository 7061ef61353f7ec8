/*
 * Starts whatever activity the launcher intent names and walks its intro pager: page 0 first with
 * next showing, next and back switching between pages 0 and 1, and next on page 1 starting
 * SignInActivity with the dots hidden. Each click is followed by idling the main looper, so work
 * posted by the click runs before the page index is read.
 */
package com.fenlelix.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.fenlelix.news.ui.activity.SignInActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {

    @Test
    public void launcherWalksTheIntroPagesToSignIn() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The launcher class comes from the manifest, so it is loaded by name and built together
        // with the launch intent.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        ViewPager pager = activity.findViewById(R.id.onboarding_viewpager);
        assertEquals(0, pager.getCurrentItem());
        assertTrue(activity.findViewById(R.id.next_button).isShown());

        activity.findViewById(R.id.next_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());
        // The second page's own back and next buttons are reached through the pager's child at
        // index 1, and the same view is used again below.
        View page2 = pager.getChildAt(1);
        page2.findViewById(R.id.back_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, pager.getCurrentItem());

        pager.setCurrentItem(1, false);
        page2.findViewById(R.id.next_button).performClick();
        Intent signIn = shadowOf(activity).getNextStartedActivity();
        assertEquals(SignInActivity.class.getName(), signIn.getComponent().getClassName());
        assertEquals(View.GONE, activity.findViewById(R.id.spring_dots_indicator).getVisibility());
    }
}
