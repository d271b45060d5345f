/*
 * Serializable row for the leave-approval list. Every field is a String, dates, day count and
 * approval level included, so callers compare and parse text. The list adapter reads only the
 * name, state, reason and start and end times, and the other fields ride along inside the
 * serialized object. No serialVersionUID is declared, so Java derives one from the class shape,
 * and adding, removing or retyping a field changes it.
 */
package net.welvalix.sifa.aclient.ui.leave.bean;

import java.io.Serializable;

/**
 * 外出请假审批列表的一行（QUERY_GO_OUT_LIST），整行经 Intent 传给审批详情，故可序列化。
 */
public class LeaveApproveListBean implements Serializable {

    /**
     * Kept as text, like every other field, so any number format the server sends is held without
     * conversion.
     */
    private String id;//编号
    private String name;//申请人
    /**
     * The list adapter matches this text exactly against four states to choose a colour. Any other
     * text, null or empty gets the default colour.
     */
    private String sp_type;//审批状态（CHECKRES 的文字）
    /**
     * Not reformatted by the list adapter, which formats only the start and end times.
     */
    private String applyTime;//申请时间 yyyyMMdd
    private String type;//外出类型
    private String active_scope;//活动范围
    private String leaveAddress;//外出地址
    private String apply_reason;//外出事由
    /**
     * The list adapter adds dashes only when this is exactly 8 characters long. Other values are
     * shown as they are.
     */
    private String startTime;//开始时间 yyyyMMdd
    /**
     * Formatted by the same 8-character rule as the start time.
     */
    private String endTime;//结束时间 yyyyMMdd
    /**
     * Text with no numeric check here, so a caller that needs a number must parse it and handle
     * bad input.
     */
    private String day;//外出天数（整数文字）
    private String name2;//探访对象姓名
    private String familyAddress;//家庭住址
    private String relation;//与本人关系
    private String job;//职业
    private String zzmm;//政治面貌
    private String jobAddress;//工作单位
    private String sfsName;//司法所（负责人）
    private String sfsIdea;//司法所意见
    private String sfjName;//市县司法局（负责人）
    private String sfjIdea;//市县司法局意见
    private String remake;//注意事项
    /**
     * Held as text. This class gives no meaning to values outside the two listed.
     */
    private String qtype;//审批级别：1 市县司法局，2 司法所

    /**
     * Getters and setters below do nothing but read and assign, with no validation, trimming or
     * null handling.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSp_type() {
        return sp_type;
    }

    public void setSp_type(String sp_type) {
        this.sp_type = sp_type;
    }

    public String getApplyTime() {
        return applyTime;
    }

    public void setApplyTime(String applyTime) {
        this.applyTime = applyTime;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getActive_scope() {
        return active_scope;
    }

    public void setActive_scope(String active_scope) {
        this.active_scope = active_scope;
    }

    public String getLeaveAddress() {
        return leaveAddress;
    }

    public void setLeaveAddress(String leaveAddress) {
        this.leaveAddress = leaveAddress;
    }

    public String getApply_reason() {
        return apply_reason;
    }

    public void setApply_reason(String apply_reason) {
        this.apply_reason = apply_reason;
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

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getName2() {
        return name2;
    }

    public void setName2(String name2) {
        this.name2 = name2;
    }

    public String getFamilyAddress() {
        return familyAddress;
    }

    public void setFamilyAddress(String familyAddress) {
        this.familyAddress = familyAddress;
    }

    public String getRelation() {
        return relation;
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }

    public String getJob() {
        return job;
    }

    public void setJob(String job) {
        this.job = job;
    }

    public String getZzmm() {
        return zzmm;
    }

    public void setZzmm(String zzmm) {
        this.zzmm = zzmm;
    }

    public String getJobAddress() {
        return jobAddress;
    }

    public void setJobAddress(String jobAddress) {
        this.jobAddress = jobAddress;
    }

    public String getSfsName() {
        return sfsName;
    }

    public void setSfsName(String sfsName) {
        this.sfsName = sfsName;
    }

    public String getSfsIdea() {
        return sfsIdea;
    }

    public void setSfsIdea(String sfsIdea) {
        this.sfsIdea = sfsIdea;
    }

    public String getSfjName() {
        return sfjName;
    }

    public void setSfjName(String sfjName) {
        this.sfjName = sfjName;
    }

    public String getSfjIdea() {
        return sfjIdea;
    }

    public void setSfjIdea(String sfjIdea) {
        this.sfjIdea = sfjIdea;
    }

    public String getRemake() {
        return remake;
    }

    public void setRemake(String remake) {
        this.remake = remake;
    }

    public String getQtype() {
        return qtype;
    }

    public void setQtype(String qtype) {
        this.qtype = qtype;
    }
}
