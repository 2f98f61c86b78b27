// Stand-in for the MobVista ad SDK's app setting; getInstallReport() is 1 when install reports are on.
package com.mobvista.msdk.b;

public class AppSetting {
	public int getInstallReport() {
		return 1;
	}
}
