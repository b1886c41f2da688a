/*
 * Lets a list screen switch an adapter's multi-select on, off, or toggle-all.
 */
package com.zalvono.dscam.adapters;

public interface SwipeListSelectionModeInterface {
    void onSelectionModeChanged(boolean blEnable);
    void toggleSelectAll();
}
