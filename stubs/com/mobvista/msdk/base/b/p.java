// Stand-in for the MobVista ad SDK's install records table (shortened name p), kept in memory by package name.
package com.mobvista.msdk.base.b;

import com.mobvista.msdk.base.entity.k;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class p {
	private static final p instance = new p();
	private final Map<String, k> records = new ConcurrentHashMap<>();

	public static p a(i helper) {
		return instance;
	}

	public k a(String packageName) {
		return packageName == null ? null : records.get(packageName);
	}

	public void a(k record) {
		records.put(record.d(), record);
	}
}
