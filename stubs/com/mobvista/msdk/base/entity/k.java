// Stand-in for the MobVista ad SDK's install record (shortened name k): state, time and package name.
package com.mobvista.msdk.base.entity;

public class k {
	private int state;
	private long time;
	private String packageName;

	public void a(int state) {
		this.state = state;
	}

	public void a(long time) {
		this.time = time;
	}

	public void a(String packageName) {
		this.packageName = packageName;
	}

	public int b() {
		return state;
	}

	public long c() {
		return time;
	}

	public String d() {
		return packageName;
	}
}
