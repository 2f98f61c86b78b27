/*
 * Starts the Mobvista SDK and opens its offer wall. init builds the instance, and its constructor
 * initializes the SDK on a background thread that also reports the user and preloads an ad.
 * showWall opens a wall styled with app colours. showWall is static and does not check that init
 * has run.
 */
package com.fenrevik.unrarunzip.extractfile.ads2;

import android.content.Context;
import android.os.Looper;

import com.fenrevik.unrarunzip.extractfile.R;
import com.mobvista.msdk.MobVistaConstans;
import com.mobvista.msdk.MobVistaSDK;
import com.mobvista.msdk.MobVistaUser;
import com.mobvista.msdk.out.MobVistaSDKFactory;
import com.mobvista.msdk.out.MvWallHandler;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class MobVistaManager {
	private static MobVistaManager instance;
	/**
	 * Held weakly so the manager, which lives in a static field, does not keep the context alive.
	 */
	private WeakReference<Context> contextRef;

	private MobVistaManager(Context context) {
		if (context != null) {
			contextRef = new WeakReference<>(context);
			initSdk(context);
		}
	}

	/**
	 * Each call replaces the instance and starts another init thread; a null context builds an
	 * instance that does nothing.
	 */
	public static void init(Context context) {
		instance = new MobVistaManager(context);
	}
	private static void reportUser() {
		MobVistaUser mobvistaUser = new MobVistaUser();
		// The user is reported with a pay value of 0.
		mobvistaUser.setPay(0);
		MobVistaSDK mvSDK = MobVistaSDKFactory.getMobVistaSDK();
		mvSDK.reportUser(mobvistaUser);
	}

	public static void showWall(Context context) {
		try{
			Map<String,Object> myTabMap = MvWallHandler.getWallProperties("YOUR_WALL_UNIT_ID");
			// Colour resource ids are passed as they are, while the two text colours are given as
			// ARGB strings.
			myTabMap.put("wall_status_color", R.color.colorPrimaryDark);
			myTabMap.put("wall_navigation_color", R.color.colorPrimaryDark);
			myTabMap.put("wall_title_background_color", R.color.colorPrimaryDark);
			myTabMap.put("wall_tab_background_id", R.color.colorTextSmallDark);
			myTabMap.put("wall_tab_selected_text_color", "#ffff880c");
			myTabMap.put("wall_tab_unselected_text_color", "#99ff880c");
			MvWallHandler wallHandler = new MvWallHandler(myTabMap, context);
			wallHandler.startWall();
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	private void preloadAd() {
		MobVistaSDK mvSDK = MobVistaSDKFactory.getMobVistaSDK();
		Map<String, Object> preloadMap = new HashMap<>();
		preloadMap.put("layout_type", 3);
		preloadMap.put("unit_id", "YOUR_PRELOAD_UNIT_ID");
		mvSDK.preload(preloadMap);
	}

	private void initSdk(final Context context) {
		MobVistaConstans.DEBUG = false;
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The thread gets its own Looper before the SDK init, and Looper.loop at the end
				// keeps it running to serve messages posted to it, so the thread does not end on
				// its own.
				Looper.prepare();

				MobVistaSDK sdk = MobVistaSDKFactory.getMobVistaSDK();
				sdk.init(sdk.getMVConfigurationMap("YOUR_MOBVISTA_APP_ID", "YOUR_MOBVISTA_APP_KEY"), context);
				reportUser();
				preloadAd();

				Looper.loop();
			}
		}).start();
	}
}
