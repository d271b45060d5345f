/*
 * Mutable holder of five String fields set through setters. The approval state in type is text, so
 * comparisons must use the strings "1", "2" and "3", not numbers. It does not implement
 * Serializable, so unlike the base list bean it cannot go into an Intent as a Serializable extra.
 */
package net.welvalix.sifa.aclient.ui.public_active.bean;

/**
 * 我的公益活动申请中的一行：申请ID、基地名称、起止时间与审批状态（type："1"待审批，"2"已通过，"3"不通过）。
 */
public class PublicActiveApplyBean {
    private String id;
    private String title;
    private String startTime;
    private String endTime;
    private String type;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
