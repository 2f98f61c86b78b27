package com.android.picker.Picker;

public class PathPickerCallback extends FileCallback {
}
