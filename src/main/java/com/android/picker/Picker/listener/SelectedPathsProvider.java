/*
 * Supplies the list of selected paths, as strings, on request.
 */
package com.android.picker.Picker.listener;

import java.util.List;

public interface SelectedPathsProvider {
    List<String> getSelectedPaths();
}
