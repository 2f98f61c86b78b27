// Stand-in for the MobVista ad SDK's app setting (shortened name a_2); o() is 1 when install reports are on.
package com.mobvista.msdk.b;

public class a_2 {
	public int o() {
		return 1;
	}
}
