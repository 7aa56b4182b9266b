/*
 * Shows the splash layout for two seconds, then opens MainActivity and finishes itself. If the
 * Application object is an AppOpenAdManager, MainActivity opens only through the callback passed
 * to showAdIfAvailable.
 */
package com.eldalix.chordprogressionforcomposers;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;

import androidx.appcompat.app.AppCompatActivity;

public class SplashActivity extends AppCompatActivity {
    /**
     * Seconds left, rounded up: 1500 ms remaining gives 2. Set by onTick and cleared on finish.
     */
    private long secondsRemaining;
    private CountDownTimer countDownTimer;
    private static final long COUNTER_TIME = 2;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        createTimer(COUNTER_TIME);
    }

    private void createTimer(long seconds) {

        countDownTimer =
                new CountDownTimer(seconds * 1000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        secondsRemaining = ((millisUntilFinished / 1000) + 1);
                    }

                    @Override
                    public void onFinish() {
                        secondsRemaining = 0;
                        Application application = getApplication();
                        // Without the ad manager, MainActivity opens immediately.
                        if (!(application instanceof AppOpenAdManager)){
                            startMainActivity();
                        }else{
                            AppOpenAdManager appOpenAdManager = (AppOpenAdManager) application;
                            // On this path, MainActivity opens only when the ad manager runs this
                            // callback.
                            appOpenAdManager.showAdIfAvailable(
                                    SplashActivity.this,
                                    () -> startMainActivity());
                        }

                    }
                };
        countDownTimer.start();
    }

    @Override
    protected void onDestroy() {
        // A recreated splash starts its own timer, so this one must not open MainActivity too.
        countDownTimer.cancel();
        super.onDestroy();
    }

    public void startMainActivity() {
        Intent in = new Intent(this,MainActivity.class);
        startActivity(in);
        // Back from MainActivity leaves the app instead of returning here.
        finish();
    }
}
