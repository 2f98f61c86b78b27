package com.fenrevik.unrarunzip.extractfile.callback;

/**
 * The tasks report success through onSuccess, an error or cancel message through onError and
 * progress out of 100 through onProgress. Every method is empty, so subclasses override only
 * what they handle.
 */
public class TaskCallback {
    public void onSuccess() {

    }

    public void onError(String message) {

    }

    public void onProgress(int progress) {

    }
}
