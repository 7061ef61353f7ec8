/*
 * Keeps the sign-in state in the "settings_prefs" preferences and drives one sign-in round trip.
 * loginApi builds a Retrofit LoginAPI whose callbacks run on the main thread. signIn relies on
 * that, because its callback changes views and starts an activity. A successful reply writes the
 * reply JSON, the flag that isLoggedIn reads and two cookie tokens in a single commit, and then
 * the main screen replaces the whole task.
 */
package com.fenlelix.news;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.fenlelix.news.api.LoginAPI;
import com.fenlelix.news.api.models.LoginDetails;
import com.fenlelix.news.ui.activity.MainDrawerActivity;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.Executor;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Helpers shared by the screens: the sign-in state, the LoginAPI client and the handling of a
 * sign-in reply.
 */
public class Util {

    /**
     * True once a sign-in has succeeded, until log out clears "signed_in_new".
     */
    public static boolean isLoggedIn(Context context) {
        // The default is false, so a fresh install or cleared preferences count as signed out.
        return context.getSharedPreferences("settings_prefs", Context.MODE_PRIVATE)
                .getBoolean("signed_in_new", false);
    }

    /**
     * The LoginAPI client. Its base url is "api_url" in the settings, the learning site by
     * default. Replies are handed back on the main thread.
     */
    public static LoginAPI loginApi(Context context) {
        // The url is read on every call, so a changed "api_url" takes effect with the next client
        // built. Retrofit rejects a base url whose path does not end in a slash.
        String baseUrl = context.getSharedPreferences("settings_prefs", Context.MODE_PRIVATE)
                .getString("api_url", "https://learning.example/");
        final Handler handler = new Handler(Looper.getMainLooper());
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .callbackExecutor(new Executor() {
                    @Override
                    public void execute(Runnable command) {
                        // Each callback is posted to the main looper, so onResponse and onFailure
                        // in signIn may touch views and start activities directly.
                        handler.post(command);
                    }
                })
                .build()
                .create(LoginAPI.class);
    }

    /**
     * Sends a sign-in call. A "success" reply is stored with its first two cookies and opens the
     * main screen as a new task; anything else shows the error in errorView and stays.
     * whenDone, if not null, runs when the reply or failure arrives.
     */
    public static void signIn(final Activity activity, Call<ResponseBody> call,
                              final TextView errorView, final Runnable whenDone) {
        // Any earlier error is hidden before the new attempt, so an old message does not stay on
        // screen while the reply is awaited.
        errorView.setVisibility(View.GONE);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // whenDone runs before the reply is parsed, so a loading view is hidden even on
                // the path that ends in finish().
                if (whenDone != null) {
                    whenDone.run();
                }
                try {
                    // A non-2xx reply becomes an empty string. Gson returns null for empty input,
                    // so details is null and the error view is shown.
                    String json = response.isSuccessful() ? response.body().string() : "";
                    LoginDetails details = new Gson().fromJson(json, LoginDetails.class);
                    // Only a status of exactly "success" counts. Null details or any other status
                    // falls through to the error view.
                    if (details != null && "success".equals(details.getStatus())) {
                        List<String> cookies = response.headers().values("Set-Cookie");
                        SharedPreferences.Editor editor = activity
                                .getSharedPreferences("settings_prefs", Context.MODE_PRIVATE).edit();
                        editor.putString("logindetails_json", json);
                        editor.putBoolean("signed_in_new", true);
                        // Each token keeps only the name=value part before the first ";", so
                        // "SESS=abc; Path=/" becomes "SESS=abc". A missing cookie is stored as an
                        // empty string.
                        editor.putString("signed_in_token_new", cookies.size() > 0 ? cookies.get(0).split(";")[0] : "");
                        editor.putString("signed_in_token2_new", cookies.size() > 1 ? cookies.get(1).split(";")[0] : "");
                        // commit writes synchronously, so the flag and tokens are stored before
                        // the main screen starts and reads them.
                        editor.commit();
                        Intent main = new Intent(activity, MainDrawerActivity.class);
                        // NEW_TASK together with CLEAR_TASK removes every activity of the current
                        // task, so back cannot return to the sign-in screens.
                        main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        activity.startActivity(main);
                        activity.finish();
                        return;
                    }
                } catch (IOException | JsonParseException e) {
                    e.printStackTrace();
                }
                errorView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (whenDone != null) {
                    whenDone.run();
                }
                // A network failure shows the same error view as a rejected sign-in.
                errorView.setVisibility(View.VISIBLE);
            }
        });
    }
}
