/*
 * The same e-mail sign-in as SignInActivity, but inside the onboarding pager. Each tap shows the
 * host's loading view, builds a fresh user call and passes it to Util.signIn with a Runnable that
 * hides the loading view again. Util.signIn runs that Runnable on both a reply and a failure, and
 * a success replaces the task with the main screen. The sign-up link calls the host's gotoSignUp
 * instead of starting an activity.
 */
package com.fenlelix.news.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fenlelix.news.BuildConfig;
import com.fenlelix.news.R;
import com.fenlelix.news.Util;
import com.fenlelix.news.ui.activity.OnboardingActivity;

/**
 * The onboarding pager's sign-in page: e-mail and password, with the activity's loading view
 * shown while the reply is awaited.
 */
public class SignInFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the activity's layout, so it relies on the same view ids as SignInActivity.
        View view = inflater.inflate(R.layout.activity_sign_in, container, false);
        final OnboardingActivity activity = (OnboardingActivity) getActivity();
        final EditText email = view.findViewById(R.id.email);
        final EditText password = view.findViewById(R.id.password);
        final TextView error = view.findViewById(R.id.sign_in_error);
        view.findViewById(R.id.sign_in_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // showLoading comes first, so it is always paired with the hideLoading that
                // Util.signIn runs on both outcomes.
                activity.showLoading();
                Util.signIn(activity, Util.loginApi(activity).user("", BuildConfig.APP_ID, "", "",
                        email.getText().toString(), password.getText().toString()), error, new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the main thread through loginApi's executor, before the reply is
                        // parsed.
                        activity.hideLoading();
                    }
                });
            }
        });
        view.findViewById(R.id.sign_up_link).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.gotoSignUp();
            }
        });
        return view;
    }
}
