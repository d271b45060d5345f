/*
 * An event object carrying a single flag that is fixed at construction.
 */
package net.welvalix.sifa.aclient.event;

/**
 * 审批完成：审批详情页提交成功后发出，审批列表收到 isBack() 为 true 时从第一页重新加载。
 */
public class ApproveEvent {

    private boolean isBack;

    public ApproveEvent(boolean isBack) {
        this.isBack = isBack;
    }

    public boolean isBack() {
        return isBack;
    }
}
