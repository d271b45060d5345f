/*
 * Holds a person's name and id exactly as given to the constructor; neither value has a setter, so
 * both stay fixed afterwards.
 */
package net.welvalix.sifa.aclient.event;

/**
 * 选中的人员（姓名与档案ID）：SelectPersonActivity 选中后发出，心理咨询与个案矫治表单收到后填入对象。
 */
public class ObjectEvent {
    private String name;
    private String id;

    public ObjectEvent(String name, String id) {
        this.name = name;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }
}
