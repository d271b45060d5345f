/*
 * Serializable row of the public-activity approval list, filled field by field through a no-arg
 * constructor and setters. Being Serializable lets the whole row travel as an Intent extra. state,
 * mobile, time and index have setters but no getters, so from outside they show up only in
 * toString.
 */
package net.welvalix.sifa.aclient.sp.bean;

import java.io.Serializable;

/**
 * 公益活动审批列表的一行，整行作为 Serializable 传给详情页（PublicActiveInfoActivity）。
 */
public class PublicActiveApprovalListBean implements Serializable {
    private String id;
    private String spState;   // 审批状态文字
    private String state;     // 审批状态码
    private String mobile;
    private String baseName;  // 活动基地
    private String name;      // 申请人
    private String startTime;
    private String endTime;
    private String time;      // 申请时间
    /**
     * Row number; set but never returned by a getter.
     */
    private int index;        // 行号

    public PublicActiveApprovalListBean() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSpState() {
        return spState;
    }

    public void setSpState(String spState) {
        this.spState = spState;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getBaseName() {
        return baseName;
    }

    public void setBaseName(String baseName) {
        this.baseName = baseName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public void setTime(String time) {
        this.time = time;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    @Override
    public String toString() {
        // Prints every field, including the four with no getter, which makes it the one method
        // here that exposes state, mobile, time and index.
        return "PublicActiveApprovalListBean{id=" + id + ", name=" + name + ", baseName=" + baseName
                + ", spState=" + spState + ", state=" + state + ", mobile=" + mobile + ", startTime=" + startTime
                + ", endTime=" + endTime + ", time=" + time + ", index=" + index + "}";
    }
}
