/*
 * Stores the details returned by login: employee, company and role identifiers, display size,
 * compression level, update and version data, login time, selected project and session id. Every
 * field except Qupdate is a String and reads null until it is set. Each accessor simply reads or
 * writes its field with no checks or conversion, so any parsing or validation of these values
 * happens outside this class. The class does not override equals or hashCode, so two instances are
 * equal only if they are the same object. toString gives a one-line dump for inspection.
 */
package com.lorroza.cus.client.pub.entity;

public class Logininfo {

    private String QCode;// 编码

    private String QempId; // 员工id

    private String QcompId; // 公司id

    private String Qname; // 名称

    private String QroleType; // 权限标识

    private String QlocType; // 位置标识

    /**
     * Width and height are kept as strings, in whatever form they were set.
     */
    private String Qwidth;

    private String Qheight;

    private String Qziplevel; // 客户端压缩比例

    /**
     * As a primitive int this reads 0 until it is set, unlike the String fields, which read null.
     */
    private int Qupdate; // 是否升级

    private String Qfilepath; // 文件地址

    private String Qflag;

    private String Qverson_code; // 当前版本

    private String Qverson_desc; // 版本描述

    private String logintime;//登录时间

    private String Qvalid;

    private String PROJECTID; //选择项目id
    private String EMPLOYEEFILE_ID; //员工资料id
    private String uniqueCode; //该员工的唯一标识值


    /**
     * sessionId is one of the fields that toString prints.
     */
    private String sessionId;//sessionId的存储

    /**
     * uniqueCode, EMPLOYEEFILE_ID and roleCode have accessors like the other fields but do not
     * appear in toString.
     */
    public String getUniqueCode() {
        return uniqueCode;
    }

    public void setUniqueCode(String uniqueCode) {
        this.uniqueCode = uniqueCode;
    }

    public String getEMPLOYEEFILE_ID() {
        return EMPLOYEEFILE_ID;
    }

    public void setEMPLOYEEFILE_ID(String EMPLOYEEFILE_ID) {
        this.EMPLOYEEFILE_ID = EMPLOYEEFILE_ID;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getQCode() {
        return QCode;
    }

    public void setQCode(String qCode) {
        QCode = qCode;
    }

    public String getQempId() {
        return QempId;
    }

    public void setQempId(String qempId) {
        QempId = qempId;
    }

    public String getQcompId() {
        return QcompId;
    }

    public void setQcompId(String qcompId) {
        QcompId = qcompId;
    }

    public String getQname() {
        return Qname;
    }

    public void setQname(String qname) {
        Qname = qname;
    }

    public String getQroleType() {
        return QroleType;
    }

    public void setQroleType(String qroleType) {
        QroleType = qroleType;
    }

    public String getQlocType() {
        return QlocType;
    }

    public void setQlocType(String qlocType) {
        QlocType = qlocType;
    }

    public String getQwidth() {
        return Qwidth;
    }

    public void setQwidth(String qwidth) {
        Qwidth = qwidth;
    }

    public String getQheight() {
        return Qheight;
    }

    public void setQheight(String qheight) {
        Qheight = qheight;
    }

    public String getQziplevel() {
        return Qziplevel;
    }

    public void setQziplevel(String qziplevel) {
        Qziplevel = qziplevel;
    }

    public int getQupdate() {
        return Qupdate;
    }

    public void setQupdate(int qupdate) {
        Qupdate = qupdate;
    }

    public String getQfilepath() {
        return Qfilepath;
    }

    public void setQfilepath(String qfilepath) {
        Qfilepath = qfilepath;
    }

    public String getQflag() {
        return Qflag;
    }

    public void setQflag(String qflag) {
        Qflag = qflag;
    }

    public String getQverson_code() {
        return Qverson_code;
    }

    public void setQverson_code(String qverson_code) {
        Qverson_code = qverson_code;
    }

    public String getQverson_desc() {
        return Qverson_desc;
    }

    public void setQverson_desc(String qverson_desc) {
        Qverson_desc = qverson_desc;
    }

    public String getLogintime() {
        return logintime;
    }

    public void setLogintime(String logintime) {
        this.logintime = logintime;
    }

    public String getPROJECTID() {
        return PROJECTID;
    }

    public void setPROJECTID(String PROJECTID) {
        this.PROJECTID = PROJECTID;
    }

    public String getQvalid() {
        return Qvalid;
    }

    public void setQvalid(String qvalid) {
        Qvalid = qvalid;
    }

    /**
     * roleCode is declared among the methods, but it is an ordinary field and starts as null like
     * the other strings.
     */
    private String roleCode;//权限编码表示

    public String getRoleCode() {
        return roleCode;
    }

    public void setRoleCode(String roleCode) {
        this.roleCode = roleCode;
    }

    /**
     * Prints every field except EMPLOYEEFILE_ID, uniqueCode and roleCode. String values are
     * wrapped in single quotes, and a null one appears as 'null'. Qupdate is printed bare because
     * it is an int.
     */
    @Override
    public String toString() {
        return "Logininfo{" +
                "QCode='" + QCode + '\'' +
                ", QempId='" + QempId + '\'' +
                ", QcompId='" + QcompId + '\'' +
                ", Qname='" + Qname + '\'' +
                ", QroleType='" + QroleType + '\'' +
                ", QlocType='" + QlocType + '\'' +
                ", Qwidth='" + Qwidth + '\'' +
                ", Qheight='" + Qheight + '\'' +
                ", Qziplevel='" + Qziplevel + '\'' +
                ", Qupdate=" + Qupdate +
                ", Qfilepath='" + Qfilepath + '\'' +
                ", Qflag='" + Qflag + '\'' +
                ", Qverson_code='" + Qverson_code + '\'' +
                ", Qverson_desc='" + Qverson_desc + '\'' +
                ", logintime='" + logintime + '\'' +
                ", Qvalid='" + Qvalid + '\'' +
                ", PROJECTID='" + PROJECTID + '\'' +
                ", sessionId='" + sessionId + '\'' +
                '}';
    }
}
