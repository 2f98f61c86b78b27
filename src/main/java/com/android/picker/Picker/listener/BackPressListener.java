package com.android.picker.Picker.listener;

import java.util.List;

public interface BackPressListener {
    List<String> getSelectedPaths();
}
