// Stand-in for the MobVista ad SDK's observer callback (shortened name a_2).
package com.mobvista.msdk.base.common.e;

public abstract class a_2 {
	public abstract void a();

	public abstract void b();
}
