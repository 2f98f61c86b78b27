// Stand-in for Play services' task completion listener (shortened name c).
package com.google.android.gms.c;

public interface c<T> {
	void a(g<T> task);
}
