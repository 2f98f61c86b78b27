package com.fenrevik.unrarunzip.extractfile.callback;

/**
 * Every method is empty, so subclasses override only what they handle.
 */
public class StubStringIntCallback extends StubStringIntCallbackE {
    public void onStringValue(String value) {

    }

    public void onIntValue(int value) {

    }

    public void onEmpty() {

    }
}
