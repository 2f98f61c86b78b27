/*
 * Hands each broadcast intent to a new PackageAddedHandler, which starts its own background work.
 * Any throwable is swallowed and is printed only in debug mode.
 */
package com.obsadex.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mobvista.msdk.MobVistaConstans;

public class AlphabReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			@SuppressWarnings("unused")
			PackageAddedHandler packageAddedHandler = new PackageAddedHandler(intent);
		} catch (Throwable e) {
			if(MobVistaConstans.DEBUG) {
				e.printStackTrace();
			}
		}
	}
}
