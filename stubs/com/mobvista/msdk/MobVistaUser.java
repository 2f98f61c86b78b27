// Stand-in for the MobVista ad SDK's user record.
package com.mobvista.msdk;

public class MobVistaUser {
	private int pay;

	public void setPay(int pay) {
		this.pay = pay;
	}
}
