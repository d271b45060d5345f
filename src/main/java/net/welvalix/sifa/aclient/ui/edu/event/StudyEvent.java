/*
 * Immutable one-flag event; the flag is set in the constructor and read with isRefresh().
 */
package net.welvalix.sifa.aclient.ui.edu.event;

/**
 * 签收或报名成功后由详情页发出，列表页把打开的那一行标记为已签收/已报名。
 */
public class StudyEvent {
    private final boolean refresh;

    public StudyEvent(boolean refresh) {
        this.refresh = refresh;
    }

    public boolean isRefresh() {
        return refresh;
    }
}
