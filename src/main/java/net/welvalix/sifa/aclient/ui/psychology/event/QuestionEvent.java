/*
 * Carries a single flag; EvaluatingActivity reloads its list only when the flag is true, and the
 * no-argument constructor leaves it false.
 */
package net.welvalix.sifa.aclient.ui.psychology.event;

public class QuestionEvent {
    private boolean isRefresh;

    public QuestionEvent(boolean isRefresh){
        this.isRefresh = isRefresh;
    }

    public QuestionEvent(){
    }

    public boolean isRefresh() {
        return isRefresh;
    }

    public void setRefresh(boolean refresh) {
        isRefresh = refresh;
    }
}
