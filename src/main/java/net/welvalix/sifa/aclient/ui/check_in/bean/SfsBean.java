/*
 * Immutable department row; rating has no getter, so other code can use only id, name and
 * parentId, for example to link a row to its parent.
 */
package net.welvalix.sifa.aclient.ui.check_in.bean;

/**
 * 部门列表中的一行：级别（RATING "1"/"2"/"3"）、ID、名称与上级ID。
 */
public class SfsBean {
    private String rating;
    private String id;
    private String name;
    private String parentId;

    public SfsBean(String rating, String id, String name, String parentId) {
        this.rating = rating;
        this.id = id;
        this.name = name;
        this.parentId = parentId;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getParentId() {
        return parentId;
    }
}
