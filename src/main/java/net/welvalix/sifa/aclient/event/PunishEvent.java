/*
 * Holds a single boolean refresh flag; there is no no-argument constructor, so a value must be
 * given at creation.
 */
package net.welvalix.sifa.aclient.event;

public class PunishEvent {

    private boolean refresh;

    public PunishEvent(boolean refresh) {
        this.refresh = refresh;
    }

    public void setRefresh(boolean refresh) {
        this.refresh = refresh;
    }

    public boolean isRefresh() {
        return refresh;
    }
}
