/*
 * Finds rows of MainDrawerActivity's side menu by their label, clicks them and checks what each
 * one starts: a page with a url extra, SignInActivity, or a fresh MainDrawerActivity. It also
 * checks whether the drawer finishes. Sign-in state, activity start, the started intent, the shown
 * page, prefs and SITE all come from MainDrawerTest's helpers. Each lookup first runs queued
 * main-thread work and lays the menu out, so it sees the rows left by the last tap.
 */
package com.fenlelix.news;

import static com.fenlelix.news.MainDrawerTest.SITE;
import static com.fenlelix.news.MainDrawerTest.page;
import static com.fenlelix.news.MainDrawerTest.signIn;
import static com.fenlelix.news.MainDrawerTest.start;
import static com.fenlelix.news.MainDrawerTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenlelix.news.ui.activity.MainDrawerActivity;
import com.fenlelix.news.ui.activity.SignInActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SideNavTest {

    /** The side menu's row that shows text, or null. */
    static View row(Activity activity, String text) {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView side = activity.findViewById(R.id.side_nav_recycler);
        // A RecyclerView makes views only for rows that fit its layout, so it is given a 1000 by
        // 10000 box. Rows beyond that height would not be found, and row would return null.
        side.measure(0, 0);
        side.layout(0, 0, 1000, 10000);
        for (int i = 0; i < side.getChildCount(); i++) {
            TextView label = side.getChildAt(i).findViewById(R.id.side_text);
            // contentEquals accepts any CharSequence label, spanned or not; rows without a
            // side_text view are skipped.
            if (label != null && text.contentEquals(label.getText())) {
                return side.getChildAt(i);
            }
        }
        return null;
    }

    static void tap(Activity activity, String text) {
        // A missing row gives a NullPointerException here, so the test fails at once.
        row(activity, text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void categoryRowsOpenTheirPagesAndGroupsExpand() {
        signIn(true);
        MainDrawerActivity activity = start(null);
        tap(activity, "Business");
        Intent intent = started();
        assertEquals(SITE + "/business", intent.getStringExtra("url"));
        assertEquals(SITE + "/business", page(start(intent)));

        // The child row only appears once its group row is tapped, and that tap starts nothing.
        assertNull(row(activity, "Heart & Lungs"));
        tap(activity, "Clinical");
        assertNull(started());
        tap(activity, "Heart & Lungs");
        assertEquals(SITE + "%2Fclinical%2Fheart", started().getStringExtra("url"));
    }

    @Test
    public void namedRowsOpenTheirScreens() {
        MainDrawerActivity activity = start(null);
        tap(activity, "Terms and conditions");
        assertEquals(SITE + "/terms-and-conditions", started().getStringExtra("url"));
        // A web-page row leaves the drawer open, while the sign-in and Home rows below finish it.
        assertFalse(activity.isFinishing());

        tap(activity, "Sign in to your account");
        assertEquals(SignInActivity.class.getName(), started().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // With is_search set, the Search row is hidden. Home restarts the drawer with no extras,
        // so the search flag is dropped.
        activity = start(new Intent(RuntimeEnvironment.getApplication(), MainDrawerActivity.class).putExtra("is_search", true));
        assertNull(row(activity, "Search"));
        tap(activity, "Home");
        Intent home = started();
        assertEquals(MainDrawerActivity.class.getName(), home.getComponent().getClassName());
        assertNull(home.getExtras());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void defaultDetailsListTheirCategories() {
        MainDrawerActivity activity = start(null);
        assertTrue(row(activity, "Health & NHS") != null);
        assertTrue(row(activity, "Search") != null);
    }

    @Test
    public void logOutClearsTheSignInAndOpensSignIn() {
        signIn(true);
        MainDrawerActivity activity = start(null);
        tap(activity, "Sign out");
        assertFalse(Util.isLoggedIn(activity));
        // Both tokens must be overwritten with empty strings; a removed key would return the null
        // default and fail.
        assertEquals("", MainDrawerTest.prefs().getString("signed_in_token_new", null));
        assertEquals("", MainDrawerTest.prefs().getString("signed_in_token2_new", null));
        assertFalse(MainDrawerTest.prefs().getString("logindetails_json", "").contains("\"category\""));
        Intent signIn = started();
        assertEquals(SignInActivity.class.getName(), signIn.getComponent().getClassName());
        assertTrue((signIn.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(activity.isFinishing());
        // String.valueOf turns a null cookie string into "null", so the check also passes when no
        // cookie is left for SITE.
        assertFalse(String.valueOf(android.webkit.CookieManager.getInstance().getCookie(SITE)).contains("SESS=abc"));
    }
}
