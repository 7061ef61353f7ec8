/*
 * Search screen: a toolbar whose navigation arrow goes back, and a MainWebFragment that loads a
 * fixed search URL into content_holder. The fragment callback required by the listener interface
 * does nothing.
 */
package com.fenlelix.news.ui.activity;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.fenlelix.news.R;
import com.fenlelix.news.ui.fragment.MainWebFragment;

public class SearchActivity extends AppCompatActivity implements MainWebFragment.OnFragmentInteractionListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        Toolbar toolbar = findViewById(R.id.sign_up_toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Not null here, because setSupportActionBar was called above.
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("");
        // Setting the listener again replaces the earlier one, and it does the same thing.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        String url;
        url = "https://search-portal.example/appsearch";
        MainWebFragment mainWebFragment = MainWebFragment.newInstance(url);
        FragmentTransaction t = getSupportFragmentManager().beginTransaction();
        // replace swaps out whatever fragment is in content_holder. This runs on every onCreate,
        // so after the activity is recreated a new fragment replaces the restored one.
        t.replace(R.id.content_holder, mainWebFragment);
        t.commit();
    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }
}
