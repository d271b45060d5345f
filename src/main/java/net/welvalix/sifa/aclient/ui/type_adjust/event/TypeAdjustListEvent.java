/*
 * Wraps a single isRefresh flag, read and changed through its accessors, marking whether the list
 * should refresh.
 */
package net.welvalix.sifa.aclient.ui.type_adjust.event;

public class TypeAdjustListEvent {
    private boolean isRefresh;

    public TypeAdjustListEvent(boolean isRefresh) {
        this.isRefresh = isRefresh;
    }

    public boolean isRefresh() {
        return isRefresh;
    }

    public void setRefresh(boolean refresh) {
        isRefresh = refresh;
    }
}
