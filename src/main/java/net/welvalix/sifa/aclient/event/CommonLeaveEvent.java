/*
 * Carries one boolean refresh flag, set by the constructor and changeable afterwards through
 * setRefresh, and holds no other state.
 */
package net.welvalix.sifa.aclient.event;

public class CommonLeaveEvent {

    private boolean isRefresh;

    public CommonLeaveEvent(boolean isRefresh) {
        this.isRefresh = isRefresh;
    }

    public boolean isRefresh() {
        return isRefresh;
    }

    public void setRefresh(boolean refresh) {
        isRefresh = refresh;
    }
}
