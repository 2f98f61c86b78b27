// Stand-in for the MobVista ad SDK's observer (shortened name b): runs a registered callback at once.
package com.mobvista.msdk.base.common.e;

import android.content.Context;

public class b {
	public b(Context context) {
	}

	public void b(a_2 callback) {
		callback.a();
		callback.b();
	}
}
