/*
 * Signs in through SignInActivity, SignInActivityPin and the sign-in page of OnboardingActivity
 * against a MockWebServer, then checks what the app sends and what it stores. Before each test the
 * app's api_url preference is pointed at the server, so the app's requests reach it. Each test
 * queues its replies, clicks sign in and reads the recorded request. It then polls with awaitReply
 * until the activity finishes or shows its error. assertSignedIn checks the started screen and the
 * stored preferences. The last test checks the method, path, body, cookie and headers of every
 * LoginAPI call.
 */
package com.fenlelix.news;

import static com.fenlelix.news.MainDrawerTest.DETAILS;
import static com.fenlelix.news.MainDrawerTest.page;
import static com.fenlelix.news.MainDrawerTest.prefs;
import static com.fenlelix.news.MainDrawerTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.viewpager.widget.ViewPager;

import com.fenlelix.news.api.LoginAPI;
import com.fenlelix.news.ui.activity.MainDrawerActivity;
import com.fenlelix.news.ui.activity.OnboardingActivity;
import com.fenlelix.news.ui.activity.SignInActivity;
import com.fenlelix.news.ui.activity.SignInActivityPin;
import com.fenlelix.news.ui.activity.SignUpActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    /**
     * As a JUnit rule, the server is started before each test and shut down after it, so every
     * test begins with an empty reply queue.
     */
    @Rule
    public MockWebServer server = new MockWebServer();

    /**
     * This is the shared success reply. assertSignedIn expects its two cookies to be saved as
     * name=value only, "SESS=abc" and "TOK=def", without path or HttpOnly.
     */
    static final MockResponse SUCCESS = new MockResponse().setBody(DETAILS)
            .addHeader("Set-Cookie", "SESS=abc; path=/; HttpOnly").addHeader("Set-Cookie", "TOK=def; path=/");

    @Before
    public void pointTheAppAtTheServer() {
        // commit writes synchronously, unlike apply, so the address is stored before any activity
        // is built.
        prefs().edit().putString("api_url", server.url("/").toString()).commit();
    }

    /** Runs the main thread until the reply has been handled: a screen started or an error shown. */
    static void awaitReply(Activity activity) throws InterruptedException {
        // Runs up to 500 rounds of a 10 ms sleep, at least 5 seconds in all, idling the main
        // looper after each so that anything posted to it runs. The loop stops early once the
        // activity finishes, which means success, or once the error view is visible, which means
        // failure. If neither happens it ends silently, and the caller's assertions fail.
        for (int i = 0; i < 500 && !activity.isFinishing()
                && activity.findViewById(R.id.sign_in_error).getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static void assertSignedIn(Activity activity) {
        assertTrue(activity.isFinishing());
        assertEquals(MainDrawerActivity.class.getName(), started().getComponent().getClassName());
        assertEquals(DETAILS, prefs().getString("logindetails_json", null));
        assertTrue(prefs().getBoolean("signed_in_new", false));
        // The two tokens follow the order of the Set-Cookie headers in SUCCESS.
        assertEquals("SESS=abc", prefs().getString("signed_in_token_new", null));
        assertEquals("TOK=def", prefs().getString("signed_in_token2_new", null));
    }

    static Activity signIn(String email, String password) {
        Activity activity = Robolectric.buildActivity(SignInActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.email)).setText(email);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        activity.findViewById(R.id.sign_in_button).performClick();
        return activity;
    }

    @Test
    public void emailSignInStoresTheReplyAndOpensTheMainScreen() throws Exception {
        server.enqueue(SUCCESS);
        Activity activity = signIn("ann@example.org", "secret");
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        // The e-mail and password are sent as URL-encoded form fields ce and cp, so "@" becomes
        // %40.
        assertEquals("ce=ann%40example.org&cp=secret", request.getBody().readUtf8());
        awaitReply(activity);
        assertSignedIn(activity);
    }

    @Test
    public void refusedOrFailedSignInShowsTheErrorAndStoresNothing() throws Exception {
        // Four kinds of failure are queued, one for each round of the loop: a refused status, an
        // HTTP 500 despite a valid body, a non-JSON body, and a connection dropped at once. Each
        // must show the error, start nothing and store neither the details nor the sign-in flag.
        server.enqueue(new MockResponse().setBody("{\"status\":\"failed\"}"));
        server.enqueue(new MockResponse().setResponseCode(500).setBody(DETAILS));
        server.enqueue(new MockResponse().setBody("<html>down</html>"));
        server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START));
        for (int i = 0; i < 4; i++) {
            // Each round builds a fresh activity, which takes the next reply because MockWebServer
            // serves its queue in order.
            Activity activity = signIn("ann@example.org", "wrong");
            awaitReply(activity);
            assertEquals(View.VISIBLE, activity.findViewById(R.id.sign_in_error).getVisibility());
            assertFalse(activity.isFinishing());
            assertNull(started());
            assertFalse(prefs().contains("logindetails_json"));
            assertFalse(prefs().contains("signed_in_new"));
        }
    }

    @Test
    public void accessCodeSignInIsHandledTheSameWay() throws Exception {
        server.enqueue(SUCCESS);
        Activity activity = Robolectric.buildActivity(SignInActivityPin.class).setup().get();
        ((EditText) activity.findViewById(R.id.access_code)).setText("K7 21");
        activity.findViewById(R.id.sign_in_button).performClick();
        // The access code is sent as field ac, with its space encoded as %20.
        assertEquals("ac=K7%2021", server.takeRequest(5, TimeUnit.SECONDS).getBody().readUtf8());
        awaitReply(activity);
        assertSignedIn(activity);
    }

    @Test
    public void thePagersSignInPageSignsInAndLinksToSignUp() throws Exception {
        // With onboarding_done1 set, the pager opens on index 2, its sign-in page, instead of the
        // first intro page.
        prefs().edit().putBoolean("onboarding_done1", true).commit();
        Activity activity = Robolectric.buildActivity(OnboardingActivity.class).setup().get();
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.onboarding_viewpager)).getCurrentItem());

        activity.findViewById(R.id.sign_up_link).performClick();
        Activity signUp = Robolectric.buildActivity(SignUpActivity.class, started()).setup().get();
        assertEquals("https://learning.example/user/register", page(signUp));

        // clone leaves the shared SUCCESS unchanged. The 300 ms body delay keeps the request
        // pending, so the loading view is still visible right after the click.
        server.enqueue(SUCCESS.clone().setBodyDelay(300, TimeUnit.MILLISECONDS));
        ((EditText) activity.findViewById(R.id.email)).setText("ann@example.org");
        activity.findViewById(R.id.sign_in_button).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loading_view).getVisibility());
        awaitReply(activity);
        assertEquals(View.GONE, activity.findViewById(R.id.loading_view).getVisibility());
        assertSignedIn(activity);
    }

    @Test
    public void everyLoginApiCallIsBuiltAsDeclared() throws Exception {
        LoginAPI api = Util.loginApi(RuntimeEnvironment.getApplication());
        String form = "username=u&password=p&user_login=l&persist=1&persist_1=2";
        // Each row holds the unexecuted Call, the expected method and path, the expected body
        // (empty for GET) and the expected Cookie header or null. Where h, 9, t and r are passed,
        // they must come back as the CIG-H, CIG-U, CIG-T and CIG-R headers, with 9 sent as text.
        Object[][] calls = {
                {api.login("u", "p", "l", "1", "2"), "POST /user/login", form, null},
                {api.login3("u", "p", "l", "1", "2"), "POST /login", form, null},
                {api.login2("c=1", "u", "p", "l", "1", "2"), "POST /user/login", form, "c=1"},
                {api.loginRedirectNewApi("h", 9, "t", "r", "42"), "GET /user/login/42", "", null},
                {api.loginRedirect("c=1", "h", 9, "t", "r", "42"), "GET /?user=login&id=42", "", "c=1"},
                {api.logoutRedirect("h", 9, "t", "r", "42"), "GET /user/logout?id=42", "", null},
                {api.getUserDetails("h", 9, "t", "r", 42), "GET /v1/user?api=1&id=42", "", null},
                {api.getTabsDefault("h", 9, "t", "r"), "GET /v1/network", "", null},
                {api.getTabs("h", 9, "t", "r", "42"), "GET /v1/tabs/42", "", null},
                {api.getCats("h", 9, "t", "r"), "GET /v1/category?api=1", "", null},
                {api.getCats("h", 9, "t", "r", "42"), "GET /v1/category/42", "", null},
                {api.loginPinAPI("h", 9, "t", "r", "K7"), "POST /v1/user?api=1", "ac=K7", null},
                {api.user("h", 9, "t", "r", "a@b", "pw"), "POST /v1/user?api=1", "ce=a%40b&cp=pw", null},
        };
        for (Object[] call : calls) {
            server.enqueue(new MockResponse().setBody("ok"));
            // The cast is unchecked. Each Call runs synchronously right after its own "ok" reply
            // is queued, so requests and replies pair one to one.
            assertEquals("ok", ((retrofit2.Call<okhttp3.ResponseBody>) call[0]).execute().body().string());
            RecordedRequest request = server.takeRequest();
            assertEquals(call[1], request.getMethod() + " " + request.getPath());
            assertEquals(call[2], request.getBody().readUtf8());
            assertEquals(call[3], request.getHeader("Cookie"));
            // Rows whose body starts with username are the three plain form logins, which must
            // send no CIG headers; every other row must send all four.
            boolean cig = !String.valueOf(call[2]).startsWith("username");
            assertEquals(cig ? "h" : null, request.getHeader("CIG-H"));
            assertEquals(cig ? "9" : null, request.getHeader("CIG-U"));
            assertEquals(cig ? "t" : null, request.getHeader("CIG-T"));
            assertEquals(cig ? "r" : null, request.getHeader("CIG-R"));
        }
    }
}
