// Stand-in for the MobVista ad SDK's database helper.
package com.mobvista.msdk.base.b;

import android.content.Context;

public class DatabaseHelper {
	private static final DatabaseHelper instance = new DatabaseHelper();

	public static DatabaseHelper getInstance(Context context) {
		return instance;
	}
}
