/*
 * Settings screen that reads and writes the stored preferences for the start screen, theme,
 * language, hidden files and vibration. onCreate applies the stored theme before super.onCreate
 * and switches the app locale from the stored language. It then inflates the layout; bindViews
 * colours the rows for the theme and attaches every listener, and loadPreferences fills the fields
 * that seed the two checkboxes. Each choice dialog writes its pick straight to the preferences.
 * Theme and language changes rebuild the screen so that onCreate applies the new value, while each
 * toggle keeps a field and its stored flag in step.
 */
package com.fenrevik.unrarunzip.extractfile.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.fenrevik.unrarunzip.extractfile.R;
import com.fenrevik.unrarunzip.extractfile.ultilities.AppHelper;

import java.util.Locale;

public class SettingsActivity extends AppCompatActivity {

    LinearLayout themeRow;
    LinearLayout hiddenFilesRow;
    LinearLayout mainScreenRow;
    LinearLayout languageRow;
    LinearLayout vibrateRow;
    CheckBox hiddenFilesCheckBox;
    CheckBox vibrateCheckBox;

    Vibrator vibrator;

    /**
     * Cached copies of the stored preferences. The dialogs re-read their own values before
     * showing, while the two toggles flip these fields.
     */
    int mainScreen;
    int theme;
    String language;
    boolean showHiddenFiles;
    boolean vibrate;

    /**
     * Kept so the language item handler can dismiss the dialog it belongs to.
     */
    AlertDialog languageDialog;
    /**
     * Also holds the theme dialog, since both of those handlers assign this field.
     */
    AlertDialog mainScreenDialog;

    /**
     * Defaults are start screen 1, theme 0, the English string resource for language, and both
     * flags off. This must run before onCreate sets the checkboxes.
     */
    private void loadPreferences(){
        mainScreen = AppHelper.INSTANCE.getInt("pref_mainscreen", 1);
        theme = AppHelper.INSTANCE.getInt("pref_theme", 0);
        language = AppHelper.INSTANCE.getString("pref_language", getString(R.string.english));
        showHiddenFiles = AppHelper.INSTANCE.getBoolean("pref_showhiddenfiles", false);
        vibrate = AppHelper.INSTANCE.getBoolean("pref_vibrate", false);
    }

    private void triggerVibration(){
        // Reads the stored flag at call time, so a toggle handler that calls this before saving
        // acts on the old value.
        if (AppHelper.INSTANCE.getBoolean("pref_vibrate",false)) {
            assert (vibrator != null);
            vibrator.vibrate(100);
        }
    }

    public void clickBack(View view){
        triggerVibration();
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Looks up the rows and checkboxes, so it needs setContentView to have run first. It then sets
     * row backgrounds from pref_theme and wires every listener.
     */
    void bindViews() {
        themeRow = findViewById(R.id.setting_select_theme);
        mainScreenRow = findViewById(R.id.setting_select_main_screen);
        languageRow = findViewById(R.id.setting_select_language);
        hiddenFilesRow = findViewById(R.id.setting_hidden_files);
        vibrateRow = findViewById(R.id.setting_vibrate);
        hiddenFilesCheckBox = findViewById(R.id.checkboxHiddenFiles);
        vibrateCheckBox = findViewById(R.id.checkboxVibrate);
        /**
         *  Set Background
         */
        this.theme = AppHelper.INSTANCE.getInt("pref_theme", 0);
        // hiddenFilesRow, languageRow and vibrateRow each get the selector drawable for the theme:
        // 1 dark, 2 light, anything else the default. themeRow and mainScreenRow are not restyled
        // here.
        switch (theme) {
            default:
                hiddenFilesRow.setBackground(getResources().getDrawable(R.drawable.bg_select));
                break;
            case 1:
                hiddenFilesRow.setBackground(getResources().getDrawable(R.drawable.bg_select_dark));
                break;
            case 2:
                hiddenFilesRow.setBackground(getResources().getDrawable(R.drawable.bg_select_light));
                break;
        }

        if(theme == 1) {
            languageRow.setBackground(getResources().getDrawable(R.drawable.bg_select_dark));
        }else if(theme == 2) {
            languageRow.setBackground(getResources().getDrawable(R.drawable.bg_select_light));
        }else {
            languageRow.setBackground(getResources().getDrawable(R.drawable.bg_select));
        }
        if(theme == 1) {
            vibrateRow.setBackground(getResources().getDrawable(R.drawable.bg_select_dark));
        }else if(theme == 2) {
            vibrateRow.setBackground(getResources().getDrawable(R.drawable.bg_select_light));
        }else {
            vibrateRow.setBackground(getResources().getDrawable(R.drawable.bg_select));
        }
        /**
         * Main Screen Dialog
         */
        mainScreenRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                triggerVibration();
                final String[] vals = getResources().getStringArray(R.array.setting_home);
                int checkItem = 0;
                // Re-read so the dialog reflects the last saved value, not the one cached at
                // start.
                mainScreen = AppHelper.INSTANCE.getInt("pref_mainscreen", 1);
                // checkItem ends up as mainScreen when that value indexes vals, and otherwise
                // stays 0. Example: a stored 1 preselects the second row, while a stored value at
                // or past vals.length preselects the first.
                for(int i = 0; i < vals.length; i++){
                    if(mainScreen == i) checkItem = i;
                }
                mainScreenDialog = new AlertDialog.Builder(SettingsActivity.this, R.style.RadioDialogTheme)
                        .setTitle(getString(R.string.select_main_screen))
                        .setSingleChoiceItems(vals, checkItem, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                triggerVibration();
                                // The tapped row's index is stored as is, so the order of
                                // setting_home defines the stored values.
                                AppHelper.INSTANCE.putInt("pref_mainscreen",which);
                                dialog.dismiss();

                            }
                        })
                        .show();
            }
        });

        themeRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                triggerVibration();
                final String[] vals = getResources().getStringArray(R.array.setting_theme);
                int checkItem = 0;
                theme = AppHelper.INSTANCE.getInt("pref_theme", 0);
                // Same selection rule as the start-screen dialog: the stored theme if it indexes
                // vals, otherwise row 0.
                for (int i = 0; i < vals.length; i++){
                    if (theme == i) checkItem = i;
                }
                mainScreenDialog = new AlertDialog.Builder(SettingsActivity.this, R.style.RadioDialogTheme)
                        .setTitle(getString(R.string.select_theme))
                        .setSingleChoiceItems(vals, checkItem, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                triggerVibration();
                                // The index is stored directly, and onCreate maps 1 to dark, 2 to
                                // light and anything else to AppTheme. The order of setting_theme
                                // must therefore follow that mapping.
                                AppHelper.INSTANCE.putInt("pref_theme", which);
                                dialog.dismiss();
                                // The screen relaunches itself without animation so that onCreate
                                // applies the new theme. finish drops the old instance, and
                                // overridePendingTransition(0, 0) suppresses the closing
                                // transition.
                                Intent intent = new Intent(getBaseContext(), SettingsActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                startActivity(intent);
                                finish();
                                overridePendingTransition(0, 0);
                            }
                        })
                        .show();
            }
        });

        /**
         * Language Dialog
         */
        languageRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                triggerVibration();
                final String[] languages = getResources().getStringArray(R.array.setting_language);
                int checkItem = 0;

                language = AppHelper.INSTANCE.getString("pref_language", getString(R.string.english));

                // Matches the stored display string against the array; if nothing matches, row 0
                // stays selected.
                for(int i = 0; i < languages.length; i++){
                    if(language.equals(languages[i])) {
                        checkItem = i;
                    }
                }

                languageDialog = new AlertDialog.Builder(SettingsActivity.this, R.style.RadioDialogTheme)
                        .setTitle(getString(R.string.select_language))
                        .setSingleChoiceItems(languages, checkItem, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                triggerVibration();
                                // The display string itself is stored. onCreate turns only
                                // "English" and "Tiếng Việt" into locale codes, so the entries of
                                // setting_language need to use those exact texts.
                                AppHelper.INSTANCE.putString("pref_language", languages[which]);
                                overridePendingTransition(0, 0);
                                languageDialog.dismiss();
                                // recreate reruns onCreate, which applies the new locale before
                                // the layout is inflated.
                                recreate();
                            }
                        })
                        .show();
            }
        });

        /**
         * Hidden Files ActionListener
         */
        hiddenFilesRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                triggerVibration();
                // The row and the checkbox both flip this field and save it, so a click on either
                // keeps view, field and preference in step.
                showHiddenFiles = !showHiddenFiles;
                hiddenFilesCheckBox.setChecked(showHiddenFiles);
                AppHelper.INSTANCE.putBoolean("pref_showhiddenfiles", showHiddenFiles);
            }
        });

        hiddenFilesCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                triggerVibration();
                // The checkbox has already toggled itself before this runs; setChecked then sets
                // it to the flipped field. Example: field false, box shows true, field becomes
                // true, setChecked(true), stored true.
                showHiddenFiles = !showHiddenFiles;
                hiddenFilesCheckBox.setChecked(showHiddenFiles);
                AppHelper.INSTANCE.putBoolean("pref_showhiddenfiles", showHiddenFiles);
            }
        });

        /**
         * Vibrate ActionListener
         */
        vibrateRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                triggerVibration();
                // Vibration here uses the flag stored before the flip. Example: turning vibration
                // on gives no buzz, while turning it off gives one last buzz.
                vibrate = !vibrate;
                vibrateCheckBox.setChecked(vibrate);
                AppHelper.INSTANCE.putBoolean("pref_vibrate", vibrate);
            }
        });

        vibrateCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                triggerVibration();
                vibrate = !vibrate;
                vibrateCheckBox.setChecked(vibrate);
                AppHelper.INSTANCE.putBoolean("pref_vibrate", vibrate);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        // The theme is set before super.onCreate so the window and the layout pick it up.
        AppHelper.INSTANCE.init(getBaseContext());
        int theme = AppHelper.INSTANCE.getInt("pref_theme", 0);
        int style = 0;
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
        super.onCreate(savedInstanceState);

        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        AppHelper.INSTANCE.init(this);
        // The default "English" maps to "en" and "Tiếng Việt" maps to "vi". The locale is set as
        // the process default and on this Resources configuration before setContentView, so the
        // layout's strings resolve in that language.
        String currentLanguagePref = AppHelper.INSTANCE.getString("pref_language","English");
        String languageCode = null;
        if(currentLanguagePref.equals("English")) {
            languageCode = "en";
        } else if(currentLanguagePref.equals("Tiếng Việt")) {
            languageCode = "vi";
        }
        Locale res = new Locale(languageCode);
        Locale.setDefault(res);
        Resources resources = getResources();
        Configuration config = new Configuration(resources.getConfiguration());
        config.locale = res;
        resources.updateConfiguration(config, resources.getDisplayMetrics());

        setContentView(R.layout.activity_settings);
        AppHelper.INSTANCE.init(getBaseContext());

        bindViews();
        loadPreferences();
        // The checkboxes take the values loadPreferences just read, so they start out matching the
        // flags that the toggles flip.
        vibrateCheckBox.setChecked(vibrate);
        hiddenFilesCheckBox.setChecked(showHiddenFiles);
    }
    @Override
    protected void onStop(){
        super.onStop();
    }

}
