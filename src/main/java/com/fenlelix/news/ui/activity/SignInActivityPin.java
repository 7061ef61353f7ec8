/*
 * Access-code sign-in screen. Each tap builds a fresh loginPinAPI call with the build's APP_ID and
 * the entered code, then passes it to Util.signIn. That method shows sign_in_error on failure or
 * replaces the task with the main screen on success. whenDone is null because no loading view is
 * used.
 */
package com.fenlelix.news.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fenlelix.news.BuildConfig;
import com.fenlelix.news.R;
import com.fenlelix.news.Util;

/**
 * Sign-in with an access code, for the builds whose users have one.
 */
public class SignInActivityPin extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in_pin);
        final EditText accessCode = findViewById(R.id.access_code);
        final TextView error = findViewById(R.id.sign_in_error);
        findViewById(R.id.sign_in_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The code is read at tap time and sent as typed, even when empty; the server's
                // reply decides the outcome.
                Util.signIn(SignInActivityPin.this, Util.loginApi(SignInActivityPin.this).loginPinAPI("", BuildConfig.APP_ID, "", "",
                        accessCode.getText().toString()), error, null);
            }
        });
    }
}
