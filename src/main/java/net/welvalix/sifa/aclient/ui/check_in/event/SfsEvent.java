/*
 * Immutable department pick carrying an id and a name, both fixed in the constructor.
 */
package net.welvalix.sifa.aclient.ui.check_in.event;

/**
 * 在司法所树中选中的部门（任一级）：SfsFragment 发出，CheckInActivity 收到后显示所选部门。
 */
public class SfsEvent {
    private String id;
    private String name;

    public SfsEvent(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
