// Stand-in for Play services' Task: an already finished task whose listeners run on the main thread.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

public class Task<T> {
	private final boolean successful;

	public Task(boolean successful) {
		this.successful = successful;
	}

	public Task<T> addOnCompleteListener(final OnCompleteListener<T> listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(Task.this);
			}
		});
		return this;
	}

	public boolean isSuccessful() {
		return successful;
	}
}
