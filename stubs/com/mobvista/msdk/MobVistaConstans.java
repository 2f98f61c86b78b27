// Stand-in for the MobVista ad SDK's constants.
package com.mobvista.msdk;

public class MobVistaConstans {
	public static boolean DEBUG = false;
}
