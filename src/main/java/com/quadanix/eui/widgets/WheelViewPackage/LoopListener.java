package com.quadanix.eui.widgets.WheelViewPackage;

/**
 * Told by a LoopView when the user has scrolled it to a new item.
 */
public interface LoopListener {
    void onItemSelect(int index);
}
