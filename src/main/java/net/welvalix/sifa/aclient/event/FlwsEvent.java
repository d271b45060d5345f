/*
 * Wraps a single boolean refresh flag that the constructor sets and setRefresh can later
 * overwrite.
 */
package net.welvalix.sifa.aclient.event;

public class FlwsEvent {

    private boolean isRefresh;

    public FlwsEvent(boolean isRefresh) {
        this.isRefresh = isRefresh;
    }

    public boolean isRefresh() {
        return isRefresh;
    }

    public void setRefresh(boolean refresh) {
        isRefresh = refresh;
    }
}
