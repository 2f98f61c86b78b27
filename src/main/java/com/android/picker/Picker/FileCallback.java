/*
 * Base callback whose empty hooks subclasses override to react to completion or a chosen path.
 */
package com.android.picker.Picker;

public class FileCallback {
    public void onComplete() {

    }

    public void onPathSelected(String selectedPath) {

    }
}
