/*
 * Receives the picker's outcome; both hooks do nothing unless a subclass overrides them.
 */
package com.android.picker.Picker.activities;

import android.net.Uri;

import java.util.List;

public abstract class PickerCallback {

    public void onCancel(){

    }

    public void onResult(List<String> paths, Uri directory){
    }
}
