/*
 * Shows the About screen in the theme stored under pref_theme, and clickBack acts like the system
 * back key.
 */
package com.fenrevik.unrarunzip.extractfile.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.fenrevik.unrarunzip.extractfile.R;
import com.fenrevik.unrarunzip.extractfile.ultilities.AppHelper;

/**
 * The About screen the drawer opens, in the theme chosen in the settings.
 */
public class AboutActivity extends AppCompatActivity {

    public void clickBack(View view) {
        onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppHelper.INSTANCE.init(getBaseContext());
        // Only the values 1 and 2 pick their own styles; the default 0 and any other stored value
        // use AppTheme.
        switch (AppHelper.INSTANCE.getInt("pref_theme", 0)) {
            case 1:
                setTheme(R.style.DarkThemeSetting);
                break;
            case 2:
                setTheme(R.style.LightTheme);
                break;
            default:
                setTheme(R.style.AppTheme);
                break;
        }
        // The setTheme call above has to come before this inflation, or the views would not get
        // the chosen style.
        setContentView(R.layout.activity_about);
    }
}
