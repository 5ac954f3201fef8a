/*
 * Shows the privacy policy screen. The layout carries the whole content, and the window title
 * comes from a string resource; there is no other behaviour.
 */
package com.elrotro.eden.gdjanusclient.app.view;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.elrotro.eden.gdjanusclient.R;

/**
 * The privacy policy.
 */
public class PolicyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_policy);
        setTitle(R.string.privacy_policy_title);
    }
}
