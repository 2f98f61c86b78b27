/*
 * Shows the policy screen in the theme chosen in the stored preferences, and returns to the
 * previous screen when its back control is clicked, vibrating first if that preference is on.
 */
package com.fenrevik.unrarunzip.extractfile.activities;

import android.os.Bundle;
import android.os.Vibrator;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.fenrevik.unrarunzip.extractfile.R;
import com.fenrevik.unrarunzip.extractfile.ultilities.AppHelper;

public class PolicyActivity extends AppCompatActivity{

    Vibrator vibrator;

    public void clickBackPolicy(View view){
        triggerVibration();
        onBackPressed();
    }

    private void triggerVibration(){
        // Vibration depends on the stored pref_vibrate flag, which is read fresh on each click and
        // defaults to false. The vibrator field is assigned in onCreate, which runs before any
        // click can reach this.
        if (AppHelper.INSTANCE.getBoolean("pref_vibrate",false)) {
            assert (vibrator != null);
            vibrator.vibrate(100);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        AppHelper.INSTANCE.init(getBaseContext());
        int theme = AppHelper.INSTANCE.getInt("pref_theme", 0);
        int style = 0;
        // A stored value of 1 picks the dark style and 2 the light style. Anything else, including
        // the default 0, picks the base AppTheme.
        switch (theme) {
            default:
                style = R.style.AppTheme;
                break;
            case 1:
                style = R.style.DarkThemeSetting;
                break;
            case 2:
                style = R.style.LightTheme;
                break;
        }
        this.setTheme(style);
        setContentView(R.layout.activity_policy);
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        AppHelper.INSTANCE.init(getBaseContext());
    }
}
