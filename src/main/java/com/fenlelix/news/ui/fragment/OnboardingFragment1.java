/*
 * First intro page. Its Next button calls goto1 on the host activity.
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
 * First intro page; Next moves to the second.
 */
public class OnboardingFragment1 extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_onboarding1, container, false);
        // The host is looked up at tap time and must be an OnboardingActivity.
        view.findViewById(R.id.next_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((OnboardingActivity) getActivity()).goto1();
            }
        });
        return view;
    }
}
