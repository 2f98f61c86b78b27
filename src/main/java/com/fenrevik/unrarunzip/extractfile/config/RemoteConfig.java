/*
 * Wraps one shared Firebase Remote Config object. The constructor disables developer mode, loads
 * in-app defaults from R.xml.config_defaults, then starts a fetch that completes asynchronously.
 * getString reads the defaults or the last activated values until a fetch succeeds and is
 * activated. The public static strings are key names to pass to getString, not the configured
 * values.
 */
package com.fenrevik.unrarunzip.extractfile.config;

import com.fenrevik.unrarunzip.extractfile.R;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

public class RemoteConfig {
    private FirebaseRemoteConfig firebaseConfig;
    private static RemoteConfig instance;

    /**
     * These are keys looked up in Remote Config. They are not final, so any code can reassign
     * them.
     */
    public static String bannerAdUnit = "zip_banner_ads_unit";
    public static String interstitialAdUnit = "zip_interstitial_ads_unit";
    public static String nativeSplashAdUnit = "zip_native_admob_splash_ads_unit";
    public static String nativeBrowserTabAdUnit = "zip_native_admob_browser_tab_ads_unit";
    public static String nativeRecentTabAdUnit = "zip_native_admob_recent_tab_ads_unit";
    public static String nativeExitDialogAdUnit = "zip_native_admob_exit_dialog_ads_unit";
    public static String triggerAdUnit = "zip_trigger_admob_ads_unit";
    public static String antivirusPackageName = "zip_antivirus_package_name";
    public static String antivirusOpenUrl = "zip_antivirus_open_url";

    private RemoteConfig() {
        firebaseConfig = FirebaseRemoteConfig.getInstance();

        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false)
                .build();
        firebaseConfig.setConfigSettings(configSettings);
        // Defaults are set before fetching so that getString returns usable values immediately.
        firebaseConfig.setDefaults(R.xml.config_defaults);
        fetchConfig();
    }

    public static void init() {
        // Each call builds a new instance, replacing any existing one and starting another fetch.
        instance = new RemoteConfig();
    }

    public static RemoteConfig getInstance() {
        // Lazily creates the instance on first use when init was never called.
        if (instance == null) {
            instance = new RemoteConfig();
        }
        return instance;
    }

    private void fetchConfig() {
        // An expiration of 0 seconds asks for fresh values rather than cached ones on every fetch.
        long cacheExpiration = 0;
        firebaseConfig.fetch(cacheExpiration).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if (task.isSuccessful()) {
                    // Fetched values become visible to getString only after activation. A failed
                    // fetch leaves the previous or default values in place.
                    firebaseConfig.activateFetched();
                }
            }
        });
    }

    public String getString(String key) {
        return firebaseConfig.getString(key);
    }
}
