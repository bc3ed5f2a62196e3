/*
 * Shows the splash layout, then after a fixed delay posted on a Handler starts Act_Home and
 * finishes itself, so going back does not return to the splash.
 */
package com.torridor.making;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.torridor.R;

public class Act_Splash extends AppCompatActivity {

    /**
     * Delay in milliseconds before Act_Home opens.
     */
    private static int SPLASH_TIME_OUT = 7000;
    ImageView ivSplash;
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.xml_splash);

        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                Intent i = new Intent(Act_Splash.this, Act_Home.class);
                startActivity(i);
                finish();
            }
        }, SPLASH_TIME_OUT);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the pending launch, so a splash closed before the delay ends does not still open
        // Act_Home.
        handler.removeCallbacksAndMessages(null);
    }
}
