/*
 * Carries one flag telling a subscriber whether to reload its survey assessment list.
 */
package net.welvalix.sifa.aclient.ui.survey_assess.event;

public class AssessEvent {

    private boolean isRefresh;

    public AssessEvent(boolean isRefresh){
        this.isRefresh=isRefresh;
    }

    public boolean isRefresh() {
        return isRefresh;
    }

    public void setRefresh(boolean refresh) {
        isRefresh = refresh;
    }
}
