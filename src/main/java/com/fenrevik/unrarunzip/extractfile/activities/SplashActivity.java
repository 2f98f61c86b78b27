/*
 * Splash screen that moves on to MainActivity and shows a native ad on some launches. onCreate
 * reads a launch counter from the default shared preferences. Two launches out of three just wait
 * 2 seconds; on the third, loadAd fetches the ad and fades it in when it arrives. The splash ends
 * on the ad's close button, on a 5-second timer if no ad has loaded, or on resume after an ad
 * click. The adLoaded and adClicked flags, set from ad callbacks, decide which of these apply.
 */
package com.fenrevik.unrarunzip.extractfile.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.fenrevik.unrarunzip.extractfile.R;
import com.fenrevik.unrarunzip.extractfile.ads.SplashNativeAdView;
import com.google.android.gms.ads.AdListener;

public class SplashActivity extends AppCompatActivity {

    private FrameLayout adContainer;
    private boolean adLoaded = false;
    private boolean adClicked = false;
    private SharedPreferences preferences;

    private void loadAd() {

        SplashNativeAdView nativeAdView = new SplashNativeAdView(this);
        nativeAdView.setListener(new SplashNativeAdView.OnCloseListener() {
            @Override
            public void onClose() {
                SplashActivity.this.openMainActivity();
            }
        });

        nativeAdView
                .loadAd(new AdListener() {
                    @Override
                    public void onAdClicked() {
                        SplashActivity.this.adClicked = true;
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        // Leaves the splash to the 5-second timer below, which then opens the main
                        // screen.
                        SplashActivity.this.adLoaded = false;
                    }

                    @Override
                    public void onAdLoaded() {
                        SplashActivity.this.adLoaded = true;
                        SplashActivity.this.showAd();
                    }
                });
        adContainer.addView(nativeAdView);
        // Fallback: if no ad has loaded after 5000 ms, move on. Once an ad has loaded, this timer
        // does nothing and the splash waits for close or click.
        adContainer.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (!SplashActivity.this.adLoaded) {
                    SplashActivity.this.openMainActivity();
                }
            }
        }, 5000);
    }

    private void showAd() {
        // Starts fully transparent so the container fades in over 500 ms instead of appearing at
        // once.
        adContainer.setAlpha(0.0f);
        adContainer.setVisibility(View.VISIBLE);
        adContainer.animate().alpha(1.0f).setDuration(500);
    }

    public void openMainActivity() {
        // A splash the user has left with Back opens nothing when a timer fires later.
        if (isFinishing())
            return;
        startActivity(new Intent(SplashActivity.this, MainActivity.class));
        // After finish(), isFinishing() is true, so a later close, timer or resume call returns
        // early and no second MainActivity is started.
        finish();
    }

    public void setStatusBarTransparent(){
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window;
            window = this.getWindow();

            if (window != null) {
                window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        }
    }

    // Counts launches and shows the ad on every third one.
    public boolean shouldShowAd() {
        // The counter runs 0, 1, 2: reads of 0 and 1 store counter+1 and return false; a read of 2
        // or more resets it to 0 and returns true.
        int counter = preferences.getInt("open_splash_key", 0);
        if (counter >= 2) {
            preferences.edit().putInt("open_splash_key", 0).apply();
            return true;
        } else {
            preferences.edit().putInt("open_splash_key", counter + 1).apply();
            return false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView and only has an effect on API 21 and above.
        setStatusBarTransparent();
        setContentView(R.layout.activity_splash);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        adContainer = findViewById(R.id.activity_splash_ads_content);

        if (shouldShowAd()) {
            loadAd();
        } else {
            adContainer.postDelayed(new Runnable() {
                @Override
                public void run() {
                    SplashActivity.this.openMainActivity();
                }
            }, 2000);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // adClicked is set only by the ad's click callback, so on returning after an ad click the
        // splash moves straight on.
        if (adClicked) {
            openMainActivity();
        }
    }
}
