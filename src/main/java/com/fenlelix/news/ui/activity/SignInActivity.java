/*
 * Standalone sign-in screen. The button sends the e-mail and password through LoginAPI.user and
 * hands the call to Util.signIn. That method either shows sign_in_error or replaces the task with
 * the main screen. The link opens SignUpActivity on top of this screen, so back returns here.
 */
package com.fenlelix.news.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fenlelix.news.BuildConfig;
import com.fenlelix.news.R;
import com.fenlelix.news.Util;

/**
 * Sign-in with e-mail and password.
 */
public class SignInActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);
        final EditText email = findViewById(R.id.email);
        final EditText password = findViewById(R.id.password);
        final TextView error = findViewById(R.id.sign_in_error);
        findViewById(R.id.sign_in_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new client and call are built on every tap, because a Retrofit call can be
                // enqueued only once. The fields are read at tap time. whenDone is null because
                // this screen has no loading view.
                Util.signIn(SignInActivity.this, Util.loginApi(SignInActivity.this).user("", BuildConfig.APP_ID, "", "",
                        email.getText().toString(), password.getText().toString()), error, null);
            }
        });
        findViewById(R.id.sign_up_link).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SignInActivity.this, SignUpActivity.class));
            }
        });
    }
}
