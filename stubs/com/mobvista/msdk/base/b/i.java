// Stand-in for the MobVista ad SDK's database helper (shortened name i).
package com.mobvista.msdk.base.b;

import android.content.Context;

public class i {
	private static final i instance = new i();

	public static i a(Context context) {
		return instance;
	}
}
