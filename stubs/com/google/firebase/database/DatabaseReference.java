// Stand-in for a Firebase Database reference: child(name) extends the path, and setValue keeps the
// value in memory under that path.
package com.google.firebase.database;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DatabaseReference {
	public static final Map<String, Object> values = new ConcurrentHashMap<>();
	static final DatabaseReference root = new DatabaseReference("");
	private final String path;

	private DatabaseReference(String path) {
		this.path = path;
	}

	public DatabaseReference child(String child) {
		return new DatabaseReference(path.isEmpty() ? child : path + "/" + child);
	}

	public void setValue(Object value) {
		values.put(path, value);
	}
}
