// Stand-in for Firebase Database (shortened name f): a reference chain a().b().a(child)... whose a(value) keeps the value in memory under its path.
package com.google.firebase.database;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class f {
	public static final Map<String, Object> values = new ConcurrentHashMap<>();
	private static final f root = new f("");
	private final String path;

	private f(String path) {
		this.path = path;
	}

	public static f a() {
		return root;
	}

	public f b() {
		return root;
	}

	public f a(String child) {
		return new f(path.isEmpty() ? child : path + "/" + child);
	}

	public void a(Object value) {
		values.put(path, value);
	}
}
