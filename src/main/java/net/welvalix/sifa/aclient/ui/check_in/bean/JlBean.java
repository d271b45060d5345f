/*
 * Immutable resume segment set once in the constructor; the dates stay Strings, and id has no
 * getter, so only start, end, unit and job are readable.
 */
package net.welvalix.sifa.aclient.ui.check_in.bean;

/**
 * 个人简历的一段（人员档案 LISTRESUME 的一行）：ID、起止日期、所在单位、职务（职业）。
 */
public class JlBean {
    private String id;
    private String startTime;
    private String endTime;
    private String unit;
    private String job;

    public JlBean(String id, String startTime, String endTime, String unit, String job) {
        this.id = id;
        this.startTime = startTime;
        this.endTime = endTime;
        this.unit = unit;
        this.job = job;
    }

    public String getStartTime() { return startTime; }

    public String getEndTime() { return endTime; }

    public String getUnit() { return unit; }

    public String getJob() { return job; }
}
