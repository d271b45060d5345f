/*
 * Immutable row object built by one constructor and read through getters only. All fields are
 * Strings, so default Java serialization covers the whole object when it is put into an Intent.
 */
package net.welvalix.sifa.aclient.ui.survey_assess.bean;

import java.io.Serializable;

/**
 * 调查评估审批列表的一行（DCPG_LIST），整行经 Intent 传给详情，故可序列化。
 */
public class SurveyAssessBean implements Serializable {

    private String id;//审批记录编号，审批时作为 IAPPLYID
    private String depId;//司法所编号
    private String empId;//被调查人档案编号，查询详情用
    private String name;//被调查人
    private String zm;//罪名
    private String time;//委托时间
    private String statusName;//审批状态名称
    private String status;//审批状态 01..05
    private String qType;//审批级别：0 局长，1 司法局，2 司法所

    /**
     * All nine parameters are Strings, and their order must match the field order. Swapped
     * arguments compile without complaint.
     */
    public SurveyAssessBean(String id, String depId, String empId, String name, String zm, String time, String statusName,
                            String status, String qType) {
        this.id = id;
        this.depId = depId;
        this.empId = empId;
        this.name = name;
        this.zm = zm;
        this.time = time;
        this.statusName = statusName;
        this.status = status;
        this.qType = qType;
    }

    public String getId() {
        return id;
    }

    public String getDepId() {
        return depId;
    }

    public String getEmpId() {
        return empId;
    }

    public String getName() {
        return name;
    }

    public String getZm() {
        return zm;
    }

    public String getTime() {
        return time;
    }

    public String getStatusName() {
        return statusName;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Returns qType as stored; "0", "1" and "2" select the approval level described on the field.
     */
    public String getqType() {
        return qType;
    }
}
