/*
 * Carries a single refresh flag, set at construction and changeable afterwards, for whoever
 * receives this event.
 */
package net.welvalix.sifa.aclient.sp.event;

public class SfApprovalEvent {
    private boolean isRefresh;

    public SfApprovalEvent(boolean isRefresh) {
        this.isRefresh = isRefresh;
    }

    public boolean isRefresh() {
        return isRefresh;
    }

    public void setRefresh(boolean refresh) {
        isRefresh = refresh;
    }
}
