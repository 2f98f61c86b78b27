// Stand-in for the MobVista ad SDK's install record: state, time and package name.
package com.mobvista.msdk.base.entity;

public class InstallRecord {
	private int state;
	private long time;
	private String packageName;

	public void setState(int state) {
		this.state = state;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public int getState() {
		return state;
	}

	public long getTime() {
		return time;
	}

	public String getPackageName() {
		return packageName;
	}
}
