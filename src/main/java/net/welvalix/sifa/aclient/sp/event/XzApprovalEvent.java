/*
 * Holds a single refresh flag, fixed at construction but replaceable by the setter, for event
 * receivers.
 */
package net.welvalix.sifa.aclient.sp.event;

public class XzApprovalEvent {
    private boolean isRefresh;

    public XzApprovalEvent(boolean isRefresh) {
        this.isRefresh = isRefresh;
    }

    public boolean isRefresh() {
        return isRefresh;
    }

    public void setRefresh(boolean refresh) {
        isRefresh = refresh;
    }
}
