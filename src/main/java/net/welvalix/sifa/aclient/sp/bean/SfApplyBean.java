/*
 * Immutable row for apply and approval lists, built by one seven-argument constructor.
 * employeeFileId is stored but has no getter, so only this class can read it.
 */
package net.welvalix.sifa.aclient.sp.bean;

/**
 * 报批/审批列表的一行：状态文字与状态码、申请表 ID、人员档案 ID、提交时间、人员姓名，
 * 以及一个类型（审批列表中是 QTYPE，人员档案中是奖惩类别名称，申请列表中为空）。
 */
public class SfApplyBean {
    private String status;
    private String statusCode;
    private String id;
    private String employeeFileId;
    private String time;
    private String name;
    private String type;

    /**
     * All seven arguments are positional Strings, so swapping two neighbours such as id and
     * employeeFileId compiles but shows the wrong data.
     */
    public SfApplyBean(String status, String statusCode, String id, String employeeFileId, String time, String name, String type) {
        this.status = status;
        this.statusCode = statusCode;
        this.id = id;
        this.employeeFileId = employeeFileId;
        this.time = time;
        this.name = name;
        this.type = type;
    }

    public String getStatus() {
        return status;
    }

    public String getStatusCode() {
        return statusCode;
    }

    public String getId() {
        return id;
    }

    public String getTime() {
        return time;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }
}
