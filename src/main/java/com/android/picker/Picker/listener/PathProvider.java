/*
 * Supplies a current path and a current name as strings.
 */
package com.android.picker.Picker.listener;

public interface PathProvider {
    String getCurrentPath();

    String getCurrentName();
}
