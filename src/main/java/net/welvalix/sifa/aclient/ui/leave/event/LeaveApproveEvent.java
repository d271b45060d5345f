/*
 * Immutable event whose one flag is fixed at construction and read by receivers through isRefresh.
 */
package net.welvalix.sifa.aclient.ui.leave.event;

/**
 * 外出请假审批完成后通知审批列表刷新。
 */
public class LeaveApproveEvent {
    private boolean isRefresh;

    public LeaveApproveEvent(boolean isRefresh) {
        this.isRefresh = isRefresh;
    }

    public boolean isRefresh() {
        return isRefresh;
    }
}
