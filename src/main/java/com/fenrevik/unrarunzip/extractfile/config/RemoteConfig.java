package com.fenrevik.unrarunzip.extractfile.config;

import com.fenrevik.unrarunzip.extractfile.R;
import com.google.android.gms.c.c;
import com.google.android.gms.c.g;
import com.google.firebase.f.e;

/**
 * Holds one shared instance, created either by init() or lazily by getInstance().
 */
public class RemoteConfig {
    private com.google.firebase.f.a_2 firebaseConfig;
    private static RemoteConfig instance;

    public static String bannerAdUnit = "zip_banner_ads_unit";
    public static String interstitialAdUnit = "zip_interstitial_ads_unit";
    public static String nativeSplashAdUnit = "zip_native_admob_splash_ads_unit";
    public static String nativeBrowserTabAdUnit = "zip_native_admob_browser_tab_ads_unit";
    public static String nativeRecentTabAdUnit = "zip_native_admob_recent_tab_ads_unit";
    public static String nativeExitDialogAdUnit = "zip_native_admob_exit_dialog_ads_unit";
    public static String triggerAdUnit = "zip_trigger_admob_ads_unit";
    public static String antivirusPackageName = "zip_antivirus_package_name";
    public static String antivirusOpenUrl = "zip_antivirus_open_url";

    /**
     * Private, so instances come only from init() or getInstance(). Every construction applies the
     * settings and defaults, then calls fetchConfig.
     */
    private RemoteConfig() {
        firebaseConfig = com.google.firebase.f.a_2.a();

        e configSettings = new e.a_2()
                .a(false)
                .a();
        firebaseConfig.a(configSettings);
        firebaseConfig.a(R.xml.config_defaults);
        fetchConfig();
    }

    public static void init() {
        // Always builds a fresh instance, replacing any earlier one and fetching again.
        instance = new RemoteConfig();
    }

    public static RemoteConfig getInstance() {
        // Creates the instance on first use when init() was never called.
        if (instance == null) {
            instance = new RemoteConfig();
        }
        return instance;
    }

    private void fetchConfig() {
        long cacheExpiration = 0;
        firebaseConfig.a(cacheExpiration).a(new c<Void>() {
            @Override
            public void a(g<Void> task) {
                // If this check fails, the callback does nothing and no retry is made here.
                if (task.b()) {
                    firebaseConfig.b();
                }
            }
        });
    }

    public String getString(String key) {
        return firebaseConfig.a(key);
    }
}
