/*
 * Forwards straight to MainActivity without a layout of its own, then finishes so that Back does
 * not return here.
 */
package com.belrivan.batterytemperaturewidget;

import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class SplashActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Custom enter and exit animations through ActivityOptions need API 16; older devices use
        // the default transition.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            startActivity(new Intent(this, MainActivity.class), ActivityOptions.makeCustomAnimation(getBaseContext(), R.anim.anim1, R.anim.anim2).toBundle());
        } else {
            startActivity(new Intent(this, MainActivity.class));
        }

        finish();
    }
}
