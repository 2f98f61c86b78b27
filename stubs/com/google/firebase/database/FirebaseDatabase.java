// Stand-in for FirebaseDatabase: its references keep their values in memory.
package com.google.firebase.database;

public class FirebaseDatabase {
	private static final FirebaseDatabase instance = new FirebaseDatabase();

	public static FirebaseDatabase getInstance() {
		return instance;
	}

	public DatabaseReference getReference() {
		return DatabaseReference.root;
	}
}
