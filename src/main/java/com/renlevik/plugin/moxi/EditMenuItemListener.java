/*
 * Forwards each popup item click to BottomPanelController.onMenuItemSelected, which decides what
 * the item does; returning true tells PopupMenu that the click was consumed, for every item.
 */
package com.renlevik.plugin.moxi;

import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import app.main.BottomPanelController;

/**
 * The history edit bar's "more" menu: remove selected or select all.
 */
public final class EditMenuItemListener implements PopupMenu.OnMenuItemClickListener {

    final BottomPanelController controller;

    public EditMenuItemListener(BottomPanelController controller) {
        this.controller = controller;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        BottomPanelController.onMenuItemSelected(controller, item);
        return true;
    }
}
