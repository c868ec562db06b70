/*
 * Decides the first screen: without a true "loggedIn" flag in the app preferences it opens
 * RegistrationActivity and closes itself, otherwise it shows the app name.
 */
package com.velvilix.roadwaystravel.customer.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.velvilix.roadwaystravel.R;
import com.velvilix.roadwaystravel.operator.activities.startup.RegistrationActivity;
import com.velvilix.roadwaystravel.utilities.AppUtils;

/**
 * The launcher: an operator who has not logged in yet is sent to registration.
 */
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing flag reads as false, so a fresh install goes to registration.
        if (!AppUtils.getPreferences(this).getBoolean("loggedIn", false)) {
            startActivity(new Intent(this, RegistrationActivity.class));
            // finish removes this screen from the back stack, and return skips building its view.
            finish();
            return;
        }
        TextView textView = new TextView(this);
        textView.setText(R.string.app_name);
        setContentView(textView);
    }
}
