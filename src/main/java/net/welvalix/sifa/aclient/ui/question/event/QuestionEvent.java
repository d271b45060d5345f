/*
 * Carries one refresh flag over the event bus; NetworkClassroomActivity reloads its list only when
 * the flag is true.
 */
package net.welvalix.sifa.aclient.ui.question.event;

public class QuestionEvent {
    private boolean isRefresh;

    public QuestionEvent(boolean isRefresh) {
        this.isRefresh = isRefresh;
    }

    public QuestionEvent() {
    }

    public boolean isRefresh() {
        return isRefresh;
    }

    public void setRefresh(boolean refresh) {
        isRefresh = refresh;
    }
}
