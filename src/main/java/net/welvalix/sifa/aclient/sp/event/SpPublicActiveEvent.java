/*
 * Wraps one mutable boolean refresh flag, given in the constructor and readable or replaceable
 * through its accessors.
 */
package net.welvalix.sifa.aclient.sp.event;

public class SpPublicActiveEvent {
    private boolean isRefresh;

    public SpPublicActiveEvent(boolean isRefresh) {
        this.isRefresh = isRefresh;
    }

    public boolean isRefresh() {
        return isRefresh;
    }

    public void setRefresh(boolean refresh) {
        isRefresh = refresh;
    }
}
