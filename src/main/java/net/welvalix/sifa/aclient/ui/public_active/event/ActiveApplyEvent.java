/*
 * Immutable event carrying one flag, fixed at construction and read back through isRefresh. There
 * is no setter.
 */
package net.welvalix.sifa.aclient.ui.public_active.event;

/**
 * 公益活动申请已提交：ActiveApplyActivity 提交成功后发出，我的申请列表收到后从第一页重新加载。
 */
public class ActiveApplyEvent {
    private boolean isRefresh;

    public ActiveApplyEvent(boolean isRefresh) {
        this.isRefresh = isRefresh;
    }

    public boolean isRefresh() {
        return isRefresh;
    }
}
