package com.fenrevik.unrarunzip.extractfile.callback;

/**
 * The tasks report success through onEmpty and errors through onStringValue; both are handed on
 * to onSuccess and onError, which subclasses override.
 */
public class TaskCallback extends StubStringIntCallbackE {
    public void onSuccess() {

    }

    public void onError(String msg) {

    }

    @Override
    public void onEmpty() {
        onSuccess();
    }

    @Override
    public void onStringValue(String value) {
        onError(value);
    }
}
