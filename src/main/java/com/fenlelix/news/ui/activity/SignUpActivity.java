/*
 * Puts the registration page inside a MainWebFragment under a toolbar, with the navigation arrow
 * acting as system back.
 */
package com.fenlelix.news.ui.activity;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.fenlelix.news.R;
import com.fenlelix.news.ui.fragment.MainWebFragment;

/**
 * Shows the site's registration page under a toolbar with a back arrow.
 */
public class SignUpActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This reuses the activity_search layout, which must provide sign_up_toolbar and
        // content_holder.
        setContentView(R.layout.activity_search);
        Toolbar toolbar = findViewById(R.id.sign_up_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back finishes this screen and returns to the one that opened it.
                onBackPressed();
            }
        });
        // The fragment loads the url from its arguments once its view is created. replace removes
        // any fragment already in content_holder.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_holder, MainWebFragment.newInstance("https://learning.example/user/register"))
                .commit();
    }
}
