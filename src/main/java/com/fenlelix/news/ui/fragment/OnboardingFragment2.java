/*
 * Second intro page. Back calls the host's goto0 and Next calls its goto2.
 */
package com.fenlelix.news.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.fenlelix.news.R;
import com.fenlelix.news.ui.activity.OnboardingActivity;

/**
 * Second intro page; Back returns to the first, Next goes on to sign-in.
 */
public class OnboardingFragment2 extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_onboarding2, container, false);
        // The host is cast once, when the view is made, and both listeners keep that reference.
        // The fragment must therefore sit in an OnboardingActivity.
        final OnboardingActivity activity = (OnboardingActivity) getActivity();
        view.findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.goto0();
            }
        });
        view.findViewById(R.id.next_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.goto2();
            }
        });
        return view;
    }
}
