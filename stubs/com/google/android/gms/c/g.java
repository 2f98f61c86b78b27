// Stand-in for Play services' task (shortened name g): an already finished task whose listeners run on the main thread.
package com.google.android.gms.c;

import android.os.Handler;
import android.os.Looper;

public class g<T> {
	private final boolean successful;

	public g(boolean successful) {
		this.successful = successful;
	}

	public g<T> a(final c<T> listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.a(g.this);
			}
		});
		return this;
	}

	public boolean b() {
		return successful;
	}
}
