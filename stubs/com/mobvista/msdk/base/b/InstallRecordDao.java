// Stand-in for the MobVista ad SDK's install records table, kept in memory by package name.
package com.mobvista.msdk.base.b;

import com.mobvista.msdk.base.entity.InstallRecord;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class InstallRecordDao {
	private static final InstallRecordDao instance = new InstallRecordDao();
	private final Map<String, InstallRecord> records = new ConcurrentHashMap<>();

	public static InstallRecordDao getInstance(DatabaseHelper helper) {
		return instance;
	}

	public InstallRecord find(String packageName) {
		return packageName == null ? null : records.get(packageName);
	}

	public void insert(InstallRecord record) {
		records.put(record.getPackageName(), record);
	}
}
