package com.fenrevik.unrarunzip.extractfile.ultilities;

import android.content.Context;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.view.menu.MenuPopupHelper;
import android.support.v7.widget.PopupMenu;
import android.view.View;

/**
 * Popup menus of the explorer: createPopupMenu inflates the menu, showMenuIcons shows it with
 * its icons. Items changed and listeners set after showing still apply, through the menu.
 */
public class MenuHelper {
    public static PopupMenu createPopupMenu(Context context, View anchor, int menuRes) {
        PopupMenu popupMenu = new PopupMenu(context, anchor);
        popupMenu.inflate(menuRes);
        return popupMenu;
    }

    public static void showMenuIcons(Context context, MenuBuilder menu, View anchor) {
        MenuPopupHelper helper = new MenuPopupHelper(context, menu, anchor);
        helper.setForceShowIcon(true);
        helper.show();
    }
}
