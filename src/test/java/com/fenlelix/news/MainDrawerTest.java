/*
 * Robolectric tests for MainDrawerActivity and SearchActivity, driven through the shared
 * "settings_prefs" store. signIn seeds the same keys that Util.signIn writes, and start builds an
 * activity and runs it through its lifecycle. The helpers idle the main looper before reading the
 * WebView, so posted work has run. open mimics a followed link: it loads a url, pushes it onto the
 * shadow's history and calls onPageFinished, which is how MainWebFragment reports pages to the
 * activity.
 */
package com.fenlelix.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.ShareActionProvider;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlelix.news.ui.activity.MainDrawerActivity;
import com.fenlelix.news.ui.activity.SearchActivity;
import com.fenlelix.news.ui.activity.SignInActivity;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class MainDrawerTest {
    /**
     * The base of every expected url, without a trailing slash; SITE + "/" is the home page.
     */
    static final String SITE = "https://learning.example";
    /** A signed-in reply: three tabs, the second behind sign-in; a category group with a child, and a plain one. */
    static final String DETAILS = "{\"status\":\"success\",\"id\":\"7\",\"first\":\"Ann\",\"last\":\"Lee\","
            + "\"tabs\":[{\"label\":\"Home\",\"url\":\"%2F\"},{\"label\":\"Plan\",\"url\":\"%2Fprofile%2Fview%2F%2Frevalidation\"},"
            + "{\"label\":\"Videos\",\"url\":\"%2Ftag%2Fvideo-learning\"}],"
            + "\"category\":[{\"id\":\"1\",\"parent\":null,\"label\":\"Clinical\",\"url\":\"%2Fclinical\"},"
            + "{\"id\":\"2\",\"parent\":\"1\",\"label\":\"Heart+%26+Lungs\",\"url\":\"%2Fclinical%2Fheart\"},"
            + "{\"id\":\"3\",\"parent\":\"\",\"label\":\"Business\",\"url\":\"https://learning.example/business\"}]}";

    /**
     * Uses the same store name as the app, so writes here are what the activity reads.
     */
    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("settings_prefs", Context.MODE_PRIVATE);
    }

    /**
     * Stores the reply and tokens in the form Util.signIn keeps them. With signedIn false, the
     * tabs still come from DETAILS, but the flag marks the user as signed out.
     */
    static void signIn(boolean signedIn) {
        prefs().edit().putString("logindetails_json", DETAILS).putBoolean("signed_in_new", signedIn)
                .putString("signed_in_token_new", "SESS=abc").putString("signed_in_token2_new", "TOK=def").commit();
    }

    /**
     * A null intent gives a plain launch. setup runs create, start, resume and the rest of the
     * lifecycle.
     */
    static MainDrawerActivity start(Intent intent) {
        if (intent == null) {
            intent = new Intent(RuntimeEnvironment.getApplication(), MainDrawerActivity.class);
        }
        return Robolectric.buildActivity(MainDrawerActivity.class, intent).setup().get();
    }

    static WebView webView(Activity activity) {
        // Idling runs queued main-looper work, such as fragment commits, before the WebView is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.findViewById(R.id.web_view);
    }

    static String page(Activity activity) {
        // This is the last url passed to loadUrl, whether or not it finished loading.
        return shadowOf(webView(activity)).getLastLoadedUrl();
    }

    /** Loads a page in the WebView as a link would, and lets the page report itself. */
    static void open(Activity activity, String url) {
        WebView webView = webView(activity);
        webView.loadUrl(url);
        ShadowWebView shadow = shadowOf(webView);
        // Pushing history makes canGoBack true once a second page is opened, which the back test
        // relies on.
        shadow.pushEntryToHistory(url);
        // Calls the fragment's client as the WebView would when a page finishes, which reaches the
        // activity's onFragmentInteraction.
        shadow.getWebViewClient().onPageFinished(webView, url);
    }

    static Intent started() {
        // Each call removes one started-activity intent from the queue.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static RecyclerView tabs(Activity activity) {
        return activity.findViewById(R.id.bottom_nav_recyclerview);
    }

    static String tabText(Activity activity, int position) {
        // Reads a tab's label from its laid-out child view, so the position must be on screen.
        return ((TextView) tabs(activity).getChildAt(position).findViewById(R.id.tab_text_view)).getText().toString();
    }

    @Test
    public void showsTheStoredOrDefaultTabsAndLoadsTheFirst() {
        MainDrawerActivity activity = start(null);
        // With nothing stored, the default tab list has seven entries, the first of which loads
        // SITE + "/". The start also marks onboarding as done.
        assertEquals(7, tabs(activity).getAdapter().getItemCount());
        assertEquals("Profession", tabText(activity, 1));
        assertEquals(SITE + "/", page(activity));
        assertTrue(((TextView) activity.findViewById(R.id.version_info)).getText().toString().startsWith("Version 1.0 (1)"));
        assertTrue(prefs().getBoolean("onboarding_done1", false));

        // After DETAILS is seeded, the three tabs come from its "tabs" array, and the stored
        // tokens are set as cookies for SITE.
        signIn(true);
        activity = start(null);
        assertEquals(3, tabs(activity).getAdapter().getItemCount());
        assertEquals("Videos", tabText(activity, 2));
        assertEquals(SITE + "/", page(activity));
        assertTrue(CookieManager.getInstance().getCookie(SITE).contains("SESS=abc"));
        assertTrue(CookieManager.getInstance().getCookie(SITE).contains("TOK=def"));
    }

    @Test
    public void tabTapLoadsItsPageUnlessItNeedsSignIn() {
        signIn(true);
        MainDrawerActivity activity = start(null);
        // Tab 2's encoded url is decoded and appended to SITE.
        tabs(activity).getChildAt(2).performClick();
        assertEquals(SITE + "/tag/video-learning", page(activity));
        tabs(activity).getChildAt(1).performClick();
        // The double slash in the decoded Plan url is kept as it is.
        assertEquals(SITE + "/profile/view//revalidation", page(activity));

        // When signed out, the Plan tab starts SignInActivity instead of loading, and the page
        // stays on home.
        signIn(false);
        activity = start(null);
        tabs(activity).getChildAt(1).performClick();
        assertEquals(SignInActivity.class.getName(), started().getComponent().getClassName());
        assertEquals(SITE + "/", page(activity));
    }

    @Test
    public void urlAndSearchExtrasOpenSecondaryPagesWithoutTabs() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainDrawerActivity.class);
        // The url extra is decoded before loading, so "%3Fa%3Db" becomes "?a=b". Secondary pages
        // hide the tab bar.
        MainDrawerActivity activity = start(intent.putExtra("url", "https%3A%2F%2Flearning.example%2Fclinical%3Fa%3Db"));
        assertEquals(SITE + "/clinical?a=b", page(activity));
        assertEquals(View.GONE, tabs(activity).getVisibility());

        // The is_search extra loads SITE + "/appsearch", again without tabs.
        activity = start(new Intent(RuntimeEnvironment.getApplication(), MainDrawerActivity.class).putExtra("is_search", true));
        assertEquals(SITE + "/appsearch", page(activity));
        assertEquals(View.GONE, tabs(activity).getVisibility());
    }

    @Test
    public void backGoesBackInThePagesBeforeLeaving() {
        MainDrawerActivity activity = start(null);
        open(activity, SITE + "/");
        open(activity, SITE + "/clinical/article");
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // An open drawer takes the back press, so the WebView is not sent back.
        drawer.openDrawer(Gravity.END, false);
        activity.onBackPressed();
        assertEquals(0, shadowOf(webView(activity)).getGoBackInvocations());
        drawer.closeDrawer(Gravity.END, false);
        // With the drawer closed and an earlier page present, back calls goBack once and the
        // activity keeps running.
        activity.onBackPressed();
        assertEquals(1, shadowOf(webView(activity)).getGoBackInvocations());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void loadedPagesSetTheUpArrowTheBarAndTheShare() throws Exception {
        MainDrawerActivity activity = start(null);
        Menu menu = ((androidx.appcompat.widget.Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        ActionBar actionBar = activity.getSupportActionBar();
        View bar = activity.findViewById(R.id.web_nav);

        // On the home page the share item is hidden and no up arrow is shown.
        open(activity, SITE + "/");
        assertFalse(menu.findItem(R.id.action_share).isVisible());
        assertEquals(0, actionBar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);

        // A page outside SITE shows the fragment's back/forward bar but still no up arrow.
        open(activity, "https://other.example/page");
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(0, actionBar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);

        // A deeper page of the site hides that bar and shows the up arrow.
        open(activity, SITE + "/clinical/article");
        assertEquals(View.GONE, bar.getVisibility());
        assertEquals(ActionBar.DISPLAY_HOME_AS_UP, actionBar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);

        // A secondary page keeps its share item, which offers the page shown.
        activity = start(new Intent(RuntimeEnvironment.getApplication(), MainDrawerActivity.class).putExtra("url", SITE + "/clinical"));
        open(activity, SITE + "/clinical/article");
        menu = ((androidx.appcompat.widget.Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        assertTrue(menu.findItem(R.id.action_share).isVisible());
        // ActivityChooserModel is not public, so reflection reads the intent that
        // ShareActionProvider registered under the default history file.
        Method get = Class.forName("androidx.appcompat.widget.ActivityChooserModel").getMethod("get", Context.class, String.class);
        get.setAccessible(true);
        Object chooser = get.invoke(null, activity, ShareActionProvider.DEFAULT_SHARE_HISTORY_FILE_NAME);
        Method getIntent = chooser.getClass().getMethod("getIntent");
        getIntent.setAccessible(true);
        Intent shared = (Intent) getIntent.invoke(chooser);
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        // The shared text is the page last reported, not the url the activity started with.
        assertEquals(SITE + "/clinical/article", shared.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void fullScreenVideoPlaysInTheActivityLayout() {
        MainDrawerActivity activity = start(null);
        WebChromeClient chrome = shadowOf(webView(activity)).getWebChromeClient();
        // An array lets the anonymous callback record that it ran.
        final boolean[] hidden = {false};
        View video = new View(activity);
        // Calls the fragment's chrome client as a page entering full screen would.
        chrome.onShowCustomView(video, new WebChromeClient.CustomViewCallback() {
            @Override
            public void onCustomViewHidden() {
                hidden[0] = true;
            }
        });
        FrameLayout full = activity.findViewById(R.id.main_full_video);
        assertEquals(View.VISIBLE, full.getVisibility());
        assertEquals(video, full.getChildAt(0));
        chrome.onHideCustomView();
        // Hiding removes the video, hides the layout and calls the callback.
        assertEquals(View.GONE, full.getVisibility());
        assertEquals(0, full.getChildCount());
        assertTrue(hidden[0]);
    }

    @Test
    public void drawerMenuItemsOpenTheirPages() {
        MainDrawerActivity activity = start(null);
        NavigationView nav = activity.findViewById(R.id.nav_view);
        // The drawer's terms item starts a new MainDrawerActivity with the page in its url extra,
        // rather than loading it in this one.
        nav.getMenu().performIdentifierAction(R.id.terms, 0);
        Intent intent = started();
        assertEquals(MainDrawerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(SITE + "/terms-and-conditions", intent.getStringExtra("url"));
        // Starting the captured intent shows that the extra's url is loaded.
        assertEquals(SITE + "/terms-and-conditions", page(start(intent)));
    }

    @Test
    public void searchActivityShowsTheSearchPortal() {
        Activity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // SearchActivity loads its page from a host other than SITE.
        assertEquals("https://search-portal.example/appsearch", page(activity));
    }
}
