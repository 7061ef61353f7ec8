/*
 * Runs the app's main screen: a web fragment showing pages of one base site, a horizontal bottom
 * tab bar, and an end-edge drawer holding a side menu. onCreate restores sign-in cookies and the
 * tab list from the "settings_prefs" preferences. It then picks one of three modes from the launch
 * intent: an explicit "url" extra, an "is_search" flag, or plain tab browsing. Tab clicks, drawer
 * items and side-menu actions lead either to loadFragment, which builds the target address and
 * swaps in a new MainWebFragment, or to a new instance of this same activity carrying a "url" or
 * "is_search" extra. Sign-out wipes the stored tokens, cookies and tab JSON, then restarts at a
 * sign-in screen.
 */
package com.fenlelix.news.ui.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.ShareActionProvider;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;
import com.fenlelix.news.BuildConfig;
import com.fenlelix.news.R;
import com.fenlelix.news.Util;
import com.fenlelix.news.api.models.LoginDetails;
import com.fenlelix.news.ui.fragment.MainWebFragment;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class MainDrawerActivity extends AppCompatActivity
    implements BottomNavAdapter.ItemClickListener,
    NavigationView.OnNavigationItemSelectedListener, MainWebFragment.OnFragmentInteractionListener,
    SideNavAdapter.ItemClickListener {
  private final String TAG = getClass().getSimpleName().toUpperCase();
  /**
   * The fragment currently in content_holder. loadFragment replaces it each time, and back
   * handling and the up/share logic in onFragmentInteraction read it.
   */
  MainWebFragment webFragment;
  /**
   * Read from preferences in onCreate but forced to true for several build IDs; it is only handed
   * to SideNavAdapter.
   */
  boolean signedIn = false;
  private NavigationView navView;
  private Menu menu;
  /**
   * bottomTabs and tabLinks are parallel lists: index i holds a tab's label and its
   * percent-encoded path. onCreate fills both once, and they are never empty afterwards because an
   * empty saved tab list falls back to a fixed set of seven.
   */
  private List<String> bottomTabs = new ArrayList<>();
  private List<String> tabLinks = new ArrayList<>();
  private BottomNavAdapter bottomNavAdapter;
  private RecyclerView bottomNav;
  /**
   * Parsed login JSON; supplies the tab list and the category entries that onSideItemClick matches
   * by id.
   */
  private LoginDetails details;
  private RecyclerView sideRecycler;
  private LinearLayoutManager sideManger;
  private SideNavAdapter sideNavAdapter;
  private ShareActionProvider shareActionProvider;
  private DrawerLayout drawer;
  /**
   * Last address built by loadFragment; onFragmentInteraction compares loaded pages against it to
   * tell whether the user is still on the tab's root page.
   */
  private String selectedUrl = "";
  public boolean isSearch = false;
  /**
   * The raw "url" extra, still percent-encoded; a non-empty value marks this instance as a
   * single-page screen with the bottom bar hidden.
   */
  private String overrideUrl = "";
  public FrameLayout fullscreenVideoLayout;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main_drawer);
    Toolbar toolbar = findViewById(R.id.toolbar);
    fullscreenVideoLayout = findViewById(R.id.main_full_video);

    toolbar.setTitle("");

    setSupportActionBar(toolbar);

    String summary = "";
    try {
      PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
      String version = pInfo.versionName;
      summary = "Version " + version + " (" + pInfo.versionCode + ")\n" + "\u00a9 Sample Publishing Co.";
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
      summary = "\u00a9 Sample Publishing Co.";
    }

    ((TextView) findViewById(R.id.version_info)).setText(summary);

    // Each stored token is a cookie string, and "; path=/" is appended so the cookie applies to
    // every path of the host.
    SharedPreferences prefs = getSharedPreferences("settings_prefs", MODE_PRIVATE);
    String token = prefs.getString("signed_in_token_new", "");
    String token2 = prefs.getString("signed_in_token2_new", "");
    token += "; path=/";
    token2 += "; path=/";

    // The cookie host depends on the build ID; build IDs not listed here set no cookies at all.
    switch (BuildConfig.APP_ID) {
      case 1:
        CookieManager.getInstance().setCookie("www.magazine-one.example", token);
        CookieManager.getInstance().setCookie("www.magazine-one.example", token2);
        break;
      case 7:
        CookieManager.getInstance().setCookie("www.magazine-two.example", token);
        CookieManager.getInstance().setCookie("www.magazine-two.example", token2);
        break;
      case 9:
        CookieManager.getInstance().setCookie("https://learning.example", token);
        CookieManager.getInstance().setCookie("https://learning.example", token2);
        break;
      case 3:
        CookieManager.getInstance().setCookie("https://www.portal-three.example", token);
        CookieManager.getInstance().setCookie("https://www.portal-three.example", token2);
        break;
    }

    // Only the presence of the extra matters, not its value.
    if (getIntent().hasExtra("is_search")) {
      isSearch = true;
    }

    if (getIntent().hasExtra("url")) {
      overrideUrl = getIntent().getStringExtra("url");
    }

    setSupportActionBar(toolbar);

    if (getSupportActionBar() != null) {
      getSupportActionBar().setDisplayShowTitleEnabled(false);
      getSupportActionBar().setHomeButtonEnabled(false);
      getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    }

    // Marks onboarding as finished every time this screen opens; commit writes synchronously
    // before continuing.
    SharedPreferences.Editor editor = getSharedPreferences("settings_prefs", MODE_PRIVATE).edit();
    editor.putBoolean("onboarding_done1", true);
    editor.commit();

    drawer = findViewById(R.id.drawer_layout);

    navView = findViewById(R.id.nav_view);

    View headerLayout = navView.getHeaderView(0);
    ImageButton closeButton = headerLayout.findViewById(R.id.close_drawer_button);

    // Closes the end-edge drawer only when it is open, so a click while it is closed does nothing.
    closeButton.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            if (drawer.isDrawerOpen(Gravity.END)) {
              drawer.closeDrawer(Gravity.END);
            }
          }
        });

    signedIn = prefs.getBoolean("signed_in_new", false);

    // These build IDs are treated as signed in regardless of the stored flag, which changes what
    // SideNavAdapter is given.
    if (BuildConfig.APP_ID == 9
        || BuildConfig.APP_ID == 104
        || BuildConfig.APP_ID == 105
        || BuildConfig.APP_ID == 106
        || BuildConfig.APP_ID == 101
        || BuildConfig.APP_ID == 102) {
      signedIn = true;
    }

    // Used only when no "logindetails_json" has been saved yet; its tabs match the hard-coded
    // fallback list below.
    String defaultJson =
        "{\"status\":\"success\",\"id\":\"\",\"first\":\"\",\"last\":\"\",\"tabs\":[{\"label\":\"Home\",\"url\":\"%2F\"},{\"label\":\"Profession\",\"url\":\"%2Fprofession\"},{\"label\":\"Practice\",\"url\":\"%2Fpractice\"},{\"label\":\"Clinical\",\"url\":\"%2Fclinical\"},{\"label\":\"Business\",\"url\":\"%2Fbusiness\"},{\"label\":\"Health\",\"url\":\"%2Fhealth\"},{\"label\":\"Analysis\",\"url\":\"%2Fanalysis\"}],\"category\":[{\"id\":\"63533\",\"parent\":null,\"label\":\"Analysis\",\"url\":\"%2Fanalysis\"},{\"id\":\"63535\",\"parent\":null,\"label\":\"Clinical\",\"url\":\"%2Fclinical\"},{\"id\":\"63540\",\"parent\":null,\"label\":\"Profession\",\"url\":\"%2Fprofession\"},{\"id\":\"63536\",\"parent\":null,\"label\":\"Business\",\"url\":\"%2Fbusiness\"},{\"id\":\"63537\",\"parent\":null,\"label\":\"Health+%26+NHS\",\"url\":\"%2Fhealth-and-nhs\"},{\"id\":\"63538\",\"parent\":null,\"label\":\"Practice\",\"url\":\"%2Fpractice\"}]}";
    String json = prefs.getString("logindetails_json", defaultJson);
    details = new Gson().fromJson(json, LoginDetails.class);

    // Gson returns null for empty input, so a blank saved string reaches this branch as well as a
    // missing or empty tabs array.
    if (details == null
        || details.getTabs() == null
        || (details.getTabs() != null && details.getTabs().size() <= 0)) {
      bottomTabs.add("Home");
      bottomTabs.add("Profession");
      bottomTabs.add("Practice");
      bottomTabs.add("Clinical");
      bottomTabs.add("Business");
      bottomTabs.add("Health");
      bottomTabs.add("Analysis");

      tabLinks.add("%2F");
      tabLinks.add("%2Fprofession");
      tabLinks.add("%2Fpractice");
      tabLinks.add("%2Fclinical");
      tabLinks.add("%2Fbusiness");
      tabLinks.add("%2Fhealth");
      tabLinks.add("%2Fanalysis");
    } else {
      // Build 3 always uses the fixed seven tabs and ignores any saved tab list.
      if (BuildConfig.APP_ID == 3) {
        bottomTabs.add("Home");
        bottomTabs.add("Profession");
        bottomTabs.add("Practice");
        bottomTabs.add("Clinical");
        bottomTabs.add("Business");
        bottomTabs.add("Health");
        bottomTabs.add("Analysis");

        tabLinks.add("%2F");
        tabLinks.add("%2Fprofession");
        tabLinks.add("%2Fpractice");
        tabLinks.add("%2Fclinical");
        tabLinks.add("%2Fbusiness");
        tabLinks.add("%2Fhealth");
        tabLinks.add("%2Fanalysis");
      } else {
        // Labels and URLs are copied in order, so bottom-bar position x maps to tabLinks[x]; URLs
        // stay encoded until loadFragment turns "%2F" into "/".
        for (int x = 0; x < details.getTabs().size(); x++) {
          // Add the bottomTabs
          bottomTabs.add(details.getTabs().get(x).getLabel());
          tabLinks.add(details.getTabs().get(x).getUrl());
        }
      }
    }

    navView.setNavigationItemSelectedListener(this);

    bottomNav = findViewById(R.id.bottom_nav_recyclerview);
    bottomNavAdapter = new BottomNavAdapter(this, bottomTabs, tabLinks);
    bottomNavAdapter.setClickListener(this);
    bottomNav.setLayoutManager(new CenterLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
    bottomNav.setAdapter(bottomNavAdapter);
    // An explicit URL takes precedence over search mode; both hide the bottom bar. Only tab mode
    // passes loadingMain as true, which skips the sign-in gate in loadFragment for the first tab.
    if (overrideUrl.length() > 0) {
      bottomNav.setVisibility(View.GONE);
      loadFragment(-2, false);
    } else if (isSearch) {
      bottomNav.setVisibility(View.GONE);
      loadFragment(-1, false);
    } else {
      loadFragment(0, true);
    }

    sideManger = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
    // Built after the first fragment is loaded; it gets the same details object that
    // onSideItemClick later searches for category ids.
    sideNavAdapter = SideNavAdapter.newInstance(this, signedIn, details, isSearch);
    sideNavAdapter.setClickListener(this);
    sideRecycler = findViewById(R.id.side_nav_recycler);
    sideRecycler.setLayoutManager(sideManger);
    sideRecycler.setAdapter(sideNavAdapter);
  }

  @Override
  public void onBackPressed() {
    // Closes the end-edge drawer first. Otherwise it goes back in the web history while the
    // fragment is not at its root, and only then falls through to the default back action.
    if (drawer.isDrawerOpen(Gravity.END)) {
      drawer.closeDrawer(Gravity.END);
    } else if (webFragment != null && !webFragment.isRoot()) {
      webFragment.goBack();
    } else {
      super.onBackPressed();
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.main_drawer, menu);
    // Kept so onFragmentInteraction can find and hide the share item; that lookup depends on the
    // menu having been created first.
    this.menu = menu;
    shareActionProvider =
        (ShareActionProvider) MenuItemCompat.getActionProvider(menu.findItem(R.id.action_share));

    return true;
  }

  /**
   * The provider exists only after onCreateOptionsMenu has run, so calls made before then are
   * ignored.
   */
  private void setShareIntent(Intent shareIntent) {
    if (shareActionProvider != null) {
      shareActionProvider.setShareIntent(shareIntent);
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();

    // The settings item toggles the right-hand drawer instead of opening a screen.
    if (id == R.id.action_settings) {
      if (drawer.isDrawerOpen(Gravity.RIGHT)) {
        drawer.closeDrawer(Gravity.RIGHT);
      } else {
        drawer.openDrawer(Gravity.RIGHT);
      }
      return true;
    }

    // The up arrow, enabled by onFragmentInteraction for inner pages, behaves exactly like the
    // back key.
    if (id == android.R.id.home) {
      onBackPressed();
      return true;
    }

    return super.onOptionsItemSelected(item);
  }

  /**
   * Handles side-menu rows by their action string; it closes the drawer first so every action,
   * including a category launch, starts with the drawer shut.
   */
  @Override
  public void onSideItemClick(View view, int position, String action) {
    Log.d(TAG, "onSideItemClick: sidePositionPressed " + position);
    drawer.closeDrawer(Gravity.END);

    if (action.equalsIgnoreCase("avatar")) {
      // The avatar row only acts for users who are not logged in. Build 3 goes through onboarding,
      // other builds go straight to sign-in, and the flags clear the task so the sign-in screen is
      // left alone on the stack.
      if (!Util.isLoggedIn(this)) {
        Intent signIn = new Intent(this, OnboardingActivity.class);
        // Or for SignIn straight
        if (BuildConfig.APP_ID != 3) {
          signIn = new Intent(this, SignInActivity.class);
        }
        signIn.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        signIn.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(signIn);
        finish();
      }
    } else if (action.equalsIgnoreCase("home")) {
      gotoMyHome();
    } else if (action.equalsIgnoreCase("search")) {
      gotoSearch();
    } else if (action.equalsIgnoreCase("notifications")) {
      gotoNotifications();
    } else if (action.equalsIgnoreCase("terms")) {
      gotoTerms();
    } else if (action.equalsIgnoreCase("privacy")) {
      gotoPrivacy();
    } else if (action.equalsIgnoreCase("cookie")) {
      gotoCookies();
    } else if (action.equalsIgnoreCase("settings")) {
      gotoSettings();
    } else if (action.equalsIgnoreCase("logout")) {
      logout();
    } else {
      // Any other action is taken as a category id. Each matching category opens a new instance of
      // this activity with its URL, prefixed by the base site when it has no "http" in it, and
      // that instance decodes the URL in loadFragment(-2).
      for (int x = 0; x < details.getCategory().size(); x++) {
        if (action.equalsIgnoreCase(details.getCategory().get(x).getId())) {
          Log.d(TAG, "onSideItemClick: " + action);
          Intent catIntent = new Intent(this, MainDrawerActivity.class);
          if (details.getCategory().get(x).getUrl().contains("http")) {
            catIntent.putExtra("url", "" + details.getCategory().get(x).getUrl());
          } else {
            catIntent.putExtra("url", "https://learning.example" + details.getCategory().get(x).getUrl());
          }
          startActivity(catIntent);
          // A single-page or search instance finishes itself, so such screens replace one another
          // while the tab-mode instance stays underneath.
          if (overrideUrl.length() > 0 || isSearch) {
            finish();
          }
        }
      }
    }
  }

  /**
   * In a single-page or search instance this starts a fresh tab-mode instance with no extras and
   * closes itself; in tab mode it selects and loads the first tab in place.
   */
  private void gotoMyHome() {
    if (overrideUrl.length() > 0 || isSearch) {
      Intent myhome = new Intent(this, MainDrawerActivity.class);
      startActivity(myhome);
      finish();
    } else {
      // Open the first tab fragment
      bottomNavAdapter.setSelected(0);
      loadFragment(0, false);
    }
  }

  /**
   * Android 8.0 and later take the package through EXTRA_APP_PACKAGE. Android 5.0 to 7.1 read the
   * "app_package" and "app_uid" extras. Older releases can only open the app-details page.
   */
  private void gotoNotifications() {
    Intent intent = new Intent();

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
      intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
      intent.putExtra("app_package", getPackageName());
      intent.putExtra("app_uid", getApplicationInfo().uid);
    } else {
      intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
      intent.addCategory(Intent.CATEGORY_DEFAULT);
      intent.setData(Uri.parse("package:" + getPackageName()));
    }
    startActivity(intent);
  }

  /**
   * gotoPrivacy, gotoSettings, gotoCookies and gotoTerms share one pattern: open a fixed page of
   * the base site in a new single-page instance, finishing this one only if it is itself
   * single-page or search.
   */
  private void gotoPrivacy() {
    Intent intent = new Intent(this, MainDrawerActivity.class);
    intent.putExtra("url", "https://learning.example/privacy-policy");
    startActivity(intent);
    if (overrideUrl.length() > 0 || isSearch) {
      finish();
    }
  }

  private void gotoSettings() {
    Intent intent = new Intent(this, MainDrawerActivity.class);
    intent.putExtra("url", "https://learning.example/settings");
    startActivity(intent);
    if (overrideUrl.length() > 0 || isSearch) {
      finish();
    }
  }

  private void gotoCookies() {
    Intent intent = new Intent(this, MainDrawerActivity.class);
    intent.putExtra("url", "https://learning.example/cookie-policy");
    startActivity(intent);
    if (overrideUrl.length() > 0 || isSearch) {
      finish();
    }
  }

  private void gotoTerms() {
    Intent intent = new Intent(this, MainDrawerActivity.class);
    intent.putExtra("url", "https://learning.example/terms-and-conditions");
    startActivity(intent);
    if (overrideUrl.length() > 0 || isSearch) {
      finish();
    }
  }

  /**
   * Starts a search-mode instance; the "is_search" extra makes that instance hide the bottom bar
   * and call loadFragment(-1).
   */
  private void gotoSearch() {
    Intent intent = new Intent(this, MainDrawerActivity.class);
    intent.putExtra("is_search", true);
    startActivity(intent);
    if (overrideUrl.length() > 0 || isSearch) {
      finish();
    }
  }

  /**
   * Clears the signed-in flag and both tokens, stores a fixed tabs-only JSON, wipes WebView
   * cookies, then restarts at a sign-in or onboarding screen on a cleared task.
   */
  private void logout() {
    // SignOut!
    SharedPreferences prefs = getSharedPreferences("settings_prefs", MODE_PRIVATE);
    SharedPreferences.Editor editor = prefs.edit();
    editor.putBoolean("signed_in_new", false);
    editor.putString("signed_in_token_new", "");
    editor.putString("signed_in_token2_new", "");

    // Holds seven tab entries and no category array; the next onCreate reads it back as the bottom
    // tab list unless the build is 3.
    String json =
        "{\"tabs\": " + "[{\"label\": "
            + '"'
            + "My Home"
            + '"'
            + ","
            + "\"url\": "
            + '"'
            + "%2Fprofile%2Fview%2F"
            + '"'
            + "},"
            + "{\"label\": "
            + '"'
            + "Revalidation Plan"
            + '"'
            + ","
            + "\"url\": "
            + '"'
            + "%2Fprofile%2Fview%2F%2Frevalidation"
            + '"'
            + "},"
            + "{\"label\": "
            + '"'
            + "Revalidation Record"
            + '"'
            + ","
            + "\"url\": "
            + '"'
            + "%2Fprofile%2Fview%2F%2Fcourse"
            + '"'
            + "},"
            + "{\"label\": "
            + '"'
            + "Add CPD Entry"
            + '"'
            + ","
            + "\"url\": "
            + '"'
            + "%2Fprofile%2Fview%2F%2Faddlearning"
            + '"'
            + "},"
            + "{\"label\": "
            + '"'
            + "Suggested learning"
            + '"'
            + ","
            + "\"url\": "
            + '"'
            + "%2Fprofile%2Fview%2F%2Fsuggested"
            + '"'
            + "},"
            + "{\"label\": "
            + '"'
            + "Modules"
            + '"'
            + ","
            + "\"url\": "
            + '"'
            + "%2Fcategory%2Flearning"
            + '"'
            + "},"
            + "{\"label\": "
            + '"'
            + "Videos"
            + '"'
            + ","
            + "\"url\": "
            + '"'
            + "%2Ftag%2Fvideo-learning"
            + '"'
            + "}]}";

    // Both edits go into one commit, so the flag, tokens and tab JSON change together.
    editor.putString("logindetails_json", json);
    editor.commit();
    // Clear the cookies
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      CookieManager.getInstance().removeAllCookies(null);
      CookieManager.getInstance().flush();
    } else {
      CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(this);
      cookieSyncMngr.startSync();
      CookieManager cookieManager = CookieManager.getInstance();
      cookieManager.removeAllCookie();
      cookieManager.removeSessionCookie();
      cookieSyncMngr.stopSync();
      cookieSyncMngr.sync();
    }

    // Build 3 goes to onboarding, builds 13, 5 and 15 to the PIN sign-in screen, and every other
    // build to the standard sign-in screen.
    Intent signIn = new Intent(this, OnboardingActivity.class);
    // Or for SignIn straight
    if (BuildConfig.APP_ID != 3) {
      if ((BuildConfig.APP_ID == 13)
          || (BuildConfig.APP_ID == 5)
          || (BuildConfig.APP_ID == 15)) {
        signIn = new Intent(this, SignInActivityPin.class);
      } else {
        signIn = new Intent(this, SignInActivity.class);
      }
    }
    signIn.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    signIn.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

    startActivity(signIn);
    finish();
  }

  /**
   * Handles the NavigationView menu with the same outcomes as the side-menu actions. It always
   * returns true, so the selection is accepted even for ids it does not handle.
   */
  @Override
  public boolean onNavigationItemSelected(MenuItem item) {
    int id = item.getItemId();

    // Unchecks the previous item so the menu does not keep showing an old selection highlighted.
    if (navView.getCheckedItem() != null) {
      navView.getCheckedItem().setChecked(false);
    }

    drawer.closeDrawer(Gravity.END);

    if (id == R.id.sign_in) {
      Intent signIn = new Intent(this, OnboardingActivity.class);
      // Or for SignIn straight
      if (BuildConfig.APP_ID != 3) {
        signIn = new Intent(this, SignInActivity.class);
      }
      signIn.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
      signIn.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
      startActivity(signIn);
      finish();
    } else if (id == R.id.sign_out) {
      // SignOut!
      SharedPreferences prefs = getSharedPreferences("settings_prefs", MODE_PRIVATE);
      // Same sign-out steps as logout, except that every build other than 3 goes to the standard
      // sign-in screen, with no PIN variant.
      SharedPreferences.Editor editor = prefs.edit();
      editor.putBoolean("signed_in_new", false);
      editor.putString("signed_in_token_new", "");
      editor.putString("signed_in_token2_new", "");

      String json =
          "{\"tabs\": " + "[{\"label\": "
              + '"'
              + "My Home"
              + '"'
              + ","
              + "\"url\": "
              + '"'
              + "%2Fprofile%2Fview%2F"
              + '"'
              + "},"
              + "{\"label\": "
              + '"'
              + "Revalidation Plan"
              + '"'
              + ","
              + "\"url\": "
              + '"'
              + "%2Fprofile%2Fview%2F%2Frevalidation"
              + '"'
              + "},"
              + "{\"label\": "
              + '"'
              + "Revalidation Record"
              + '"'
              + ","
              + "\"url\": "
              + '"'
              + "%2Fprofile%2Fview%2F%2Fcourse"
              + '"'
              + "},"
              + "{\"label\": "
              + '"'
              + "Add CPD Entry"
              + '"'
              + ","
              + "\"url\": "
              + '"'
              + "%2Fprofile%2Fview%2F%2Faddlearning"
              + '"'
              + "},"
              + "{\"label\": "
              + '"'
              + "Suggested learning"
              + '"'
              + ","
              + "\"url\": "
              + '"'
              + "%2Fprofile%2Fview%2F%2Fsuggested"
              + '"'
              + "},"
              + "{\"label\": "
              + '"'
              + "Modules"
              + '"'
              + ","
              + "\"url\": "
              + '"'
              + "%2Fcategory%2Flearning"
              + '"'
              + "},"
              + "{\"label\": "
              + '"'
              + "Videos"
              + '"'
              + ","
              + "\"url\": "
              + '"'
              + "%2Ftag%2Fvideo-learning"
              + '"'
              + "}]}";

      editor.putString("logindetails_json", json);
      editor.commit();
      // Clear the cookies
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        CookieManager.getInstance().removeAllCookies(null);
        CookieManager.getInstance().flush();
      } else {
        CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(this);
        cookieSyncMngr.startSync();
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        cookieManager.removeSessionCookie();
        cookieSyncMngr.stopSync();
        cookieSyncMngr.sync();
      }

      Intent signIn = new Intent(this, OnboardingActivity.class);
      // Or for SignIn straight
      if (BuildConfig.APP_ID != 3) {
        signIn = new Intent(this, SignInActivity.class);
      }
      signIn.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
      signIn.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

      startActivity(signIn);
      finish();
    } else if (id == R.id.search) {
      // Like gotoSearch: a single-page or search instance closes itself after starting the new
      // one.
      Intent intent = new Intent(this, MainDrawerActivity.class);
      intent.putExtra("is_search", true);
      startActivity(intent);
      if (overrideUrl.length() > 0 || isSearch) {
        finish();
      }
    } else if (id == R.id.terms) {
      Intent intent = new Intent(this, MainDrawerActivity.class);
      intent.putExtra("url", "https://learning.example/terms-and-conditions");
      startActivity(intent);
      if (overrideUrl.length() > 0 || isSearch) {
        finish();
      }
    } else if (id == R.id.privacy) {
      Intent intent = new Intent(this, MainDrawerActivity.class);
      intent.putExtra("url", "https://learning.example/privacy-policy");
      startActivity(intent);
      if (overrideUrl.length() > 0 || isSearch) {
        finish();
      }
    } else if (id == R.id.cookie) {
      Intent intent = new Intent(this, MainDrawerActivity.class);
      intent.putExtra("url", "https://learning.example/cookie-policy");
      startActivity(intent);
      if (overrideUrl.length() > 0 || isSearch) {
        finish();
      }
    } else if (id == R.id.notification) {
      // Same version split as gotoNotifications.
      Intent intent = new Intent();

      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
      } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        intent.putExtra("app_package", getPackageName());
        intent.putExtra("app_uid", getApplicationInfo().uid);
      } else {
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setData(Uri.parse("package:" + getPackageName()));
      }
      startActivity(intent);
    }

    return true;
  }

  /**
   * Maps a position to an address and shows it in a new MainWebFragment. -2 decodes the "url"
   * extra, -1 is the search page, 0 to 7 are bottom tabs, 8 and 9 are fixed pages, and anything
   * else falls back to tab 0. loadingMain true skips the sign-in gate.
   */
  public void loadFragment(int position, boolean loadingMain) {
    switch (position) {
      case -2:
        {
          try {
            // URLDecoder turns "%2F" into "/" and "+" into a space; if the charset is refused the
            // URL is used as received.
            selectedUrl = URLDecoder.decode(overrideUrl, "UTF-8");
          } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            selectedUrl = overrideUrl;
          }
        }
        break;
      case -1:
        {
          if (BuildConfig.APP_ID == 3) {
            selectedUrl = "https://learning.example/search/newsearch";
          } else {
            selectedUrl = "https://learning.example/appsearch";
          }
        }
        break;
      case 0:
      case 1:
      case 2:
      case 3:
      case 4:
      case 5:
      case 6:
      case 7:
        {
          // Requires position to be below tabLinks' size. For example, tab 2 with the fallback
          // links gives the base site followed by "%2Fpractice", which the replace below turns
          // into "/practice".
          selectedUrl = "https://learning.example" + tabLinks.get(position);
        }
        break;
      case 8:
        {
          selectedUrl = "https://learning.example/search/newsearch";
        }
        break;
      case 9:
        {
          selectedUrl = "https://learning.example/content-test-for-pnn-app";
        }
        break;
      default:
        {
          // tabLinks always has at least one entry after onCreate, so index 0 is present.
          selectedUrl = "https://learning.example" + tabLinks.get(0);
        }
        break;
    }

    // Only encoded slashes are turned back here; other percent escapes in tab links stay encoded.
    selectedUrl = selectedUrl.replace("%2F", "/");

    // Profile pages need sign-in on builds other than 3. A signed-out user is sent to sign-in and
    // the method returns before swapping the fragment, so the current page stays in place
    // underneath.
    if (BuildConfig.APP_ID != 3 && !loadingMain) {
      // Is it a gated URL. If yes and !signed in. Redirect to SignIn
      if (!Util.isLoggedIn(this) && selectedUrl.startsWith("https://learning.example/profile/view")) {
        Intent i = new Intent(this, SignInActivity.class);
        startActivity(i);
        return;
      }
    }

    // In tab mode the title and up arrow are reset, since a previous inner page may have turned
    // the up arrow on.
    if (isSearch || (overrideUrl != null && overrideUrl.length() > 0)) {
      Log.d(TAG, "loadFragment: Should have back");
    } else {
      if (getSupportActionBar() != null) {
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
      }
    }

    // The new fragment replaces the old one in content_holder, and webFragment is updated so back
    // handling and onFragmentInteraction talk to it; commit schedules the swap rather than running
    // it immediately.
    webFragment = MainWebFragment.newInstance(selectedUrl);
    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
    ft.replace(R.id.content_holder, webFragment);
    ft.commit();
  }

  @Override
  public void onFragmentInteraction(Uri uri) {
    Log.i(TAG, "onFragmentInteraction: " + uri.toString());
    setShareIntent(
        new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, uri.toString()));
    if (webFragment != null) {
      MenuItem shareItem = menu.findItem(R.id.action_share);
      // On the exact page a tab loaded, in tab mode, there is nothing to go back to, so the up
      // arrow, the fragment's own navigation and the share item are all hidden.
      if (selectedUrl.equalsIgnoreCase(uri.toString()) && !isSearch && overrideUrl.length() <= 0) {
        if (getSupportActionBar() != null) {
          getSupportActionBar().setDisplayShowTitleEnabled(false);
          getSupportActionBar().setHomeButtonEnabled(false);
          getSupportActionBar().setDisplayHomeAsUpEnabled(false);
          webFragment.setNavVisible(false);
          shareItem.setVisible(false);
        }
      } else {
        if (getSupportActionBar() != null) {
          getSupportActionBar().setDisplayShowTitleEnabled(false);
          // Pages on the base site use the toolbar's up arrow, while pages elsewhere use the
          // fragment's own navigation instead and the up arrow is hidden.
          if (webFragment.getUrl().contains("https://learning.example")) {
            webFragment.setNavVisible(false);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
          } else {
            webFragment.setNavVisible(true);
            getSupportActionBar().setHomeButtonEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
          }
        }
      }
    }
  }

  @Override
  public void onItemClick(View view, int position) {
    Log.i(TAG, "onItemClick: " + position);
    bottomNavAdapter.setSelected(position);
    loadFragment(position, false);
    LinearLayoutManager linearLayoutManager =
        (LinearLayoutManager) bottomNav.getLayoutManager();
    // Half the number of visible items minus one; for example, with items 1 to 5 visible the value
    // is (5 - 1) / 2 = 2, which is then used as the horizontal scroll offset.
    int scroll = linearLayoutManager.findLastVisibleItemPosition() - linearLayoutManager.findFirstVisibleItemPosition();
    scroll = (scroll / 2);
    bottomNav.smoothScrollToPosition(position);
    bottomNav.setScrollX(scroll);
  }
}
