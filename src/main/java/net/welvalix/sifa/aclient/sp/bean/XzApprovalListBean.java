/*
 * Holds one approval-list record as twenty-two String properties, built either through the full
 * constructor or through the empty constructor plus setters. Its field set differs from the other
 * approval-list bean: it has rjTime, ypxq, jcss and jcId and lacks name2, birthday, jg and
 * familyAddress. No value is validated or converted, and getters return what was last stored.
 */
package net.welvalix.sifa.aclient.sp.bean;

import java.io.Serializable;

/**
 * Without a declared serialVersionUID, any change to the field list alters the derived serial
 * identity and breaks reading of previously serialized instances.
 */
public class XzApprovalListBean implements Serializable {
    private String id;

    private String name;

    private String sex;

    /**
     * Plain text; no date format is imposed or checked.
     */
    private String rjTime;

    private String zm;

    private String ypxq;

    /**
     * xqStartTime and xqEndtTime are set separately; their order and presence are not checked, and
     * the getter and setter names follow the field spelling exactly.
     */
    private String xqStartTime;

    private String xqEndtTime;

    private String jzType;

    private String jzStartTime;

    private String jzEndTime;

    /**
     * Any string is accepted for jcType, jzType and spType; no allowed values are enforced.
     */
    private String jcType;

    private String jcyj;

    private String jcss;

    private String sfsIdea;

    private String sfsLead;

    private String sfjIdea;

    private String sfjLead;

    /**
     * In the constructor, jcId sits between sfjLead and jzIdea rather than beside the other jc
     * fields. Callers building this bean positionally must place it there.
     */
    private String jcId;

    private String jzIdea;

    private String jzLead;

    private String spType;

    /**
     * All twenty-two parameters are Strings taken by position, so a swapped pair compiles and
     * stores each value in the wrong field; for instance, jzStartTime and jzEndTime passed in
     * reverse are accepted as is.
     */
    public XzApprovalListBean(String id, String name, String sex, String rjTime, String zm, String ypxq, String xqStartTime, String xqEndtTime, String jzType, String jzStartTime, String jzEndTime, String jcType, String jcyj, String jcss, String sfsIdea, String sfsLead, String sfjIdea, String sfjLead, String jcId, String jzIdea, String jzLead, String spType) {
        this.id = id;
        this.name = name;
        this.sex = sex;
        this.rjTime = rjTime;
        this.zm = zm;
        this.ypxq = ypxq;
        this.xqStartTime = xqStartTime;
        this.xqEndtTime = xqEndtTime;
        this.jzType = jzType;
        this.jzStartTime = jzStartTime;
        this.jzEndTime = jzEndTime;
        this.jcType = jcType;
        this.jcyj = jcyj;
        this.jcss = jcss;
        this.sfsIdea = sfsIdea;
        this.sfsLead = sfsLead;
        this.sfjIdea = sfjIdea;
        this.sfjLead = sfjLead;
        this.jcId = jcId;
        this.jzIdea = jzIdea;
        this.jzLead = jzLead;
        this.spType = spType;
    }

    /**
     * Every field starts as null until its setter runs.
     */
    public XzApprovalListBean() {
    }

    public String getId() {
        return id;
    }

    /**
     * Each setter overwrites only its own field and accepts null.
     */
    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getRjTime() {
        return rjTime;
    }

    public void setRjTime(String rjTime) {
        this.rjTime = rjTime;
    }

    public String getZm() {
        return zm;
    }

    public void setZm(String zm) {
        this.zm = zm;
    }

    public String getYpxq() {
        return ypxq;
    }

    public void setYpxq(String ypxq) {
        this.ypxq = ypxq;
    }

    public String getXqStartTime() {
        return xqStartTime;
    }

    public void setXqStartTime(String xqStartTime) {
        this.xqStartTime = xqStartTime;
    }

    public String getXqEndtTime() {
        return xqEndtTime;
    }

    public void setXqEndtTime(String xqEndtTime) {
        this.xqEndtTime = xqEndtTime;
    }

    public String getJzType() {
        return jzType;
    }

    public void setJzType(String jzType) {
        this.jzType = jzType;
    }

    public String getJzStartTime() {
        return jzStartTime;
    }

    public void setJzStartTime(String jzStartTime) {
        this.jzStartTime = jzStartTime;
    }

    public String getJzEndTime() {
        return jzEndTime;
    }

    public void setJzEndTime(String jzEndTime) {
        this.jzEndTime = jzEndTime;
    }

    public String getJcType() {
        return jcType;
    }

    public void setJcType(String jcType) {
        this.jcType = jcType;
    }

    public String getJcyj() {
        return jcyj;
    }

    public void setJcyj(String jcyj) {
        this.jcyj = jcyj;
    }

    public String getJcss() {
        return jcss;
    }

    public void setJcss(String jcss) {
        this.jcss = jcss;
    }

    public String getSfsIdea() {
        return sfsIdea;
    }

    public void setSfsIdea(String sfsIdea) {
        this.sfsIdea = sfsIdea;
    }

    public String getSfsLead() {
        return sfsLead;
    }

    public void setSfsLead(String sfsLead) {
        this.sfsLead = sfsLead;
    }

    public String getSfjIdea() {
        return sfjIdea;
    }

    public void setSfjIdea(String sfjIdea) {
        this.sfjIdea = sfjIdea;
    }

    public String getSfjLead() {
        return sfjLead;
    }

    public void setSfjLead(String sfjLead) {
        this.sfjLead = sfjLead;
    }

    public String getJcId() {
        return jcId;
    }

    public void setJcId(String jcId) {
        this.jcId = jcId;
    }

    public String getJzIdea() {
        return jzIdea;
    }

    public void setJzIdea(String jzIdea) {
        this.jzIdea = jzIdea;
    }

    public String getJzLead() {
        return jzLead;
    }

    public void setJzLead(String jzLead) {
        this.jzLead = jzLead;
    }

    public String getSpType() {
        return spType;
    }

    public void setSpType(String spType) {
        this.spType = spType;
    }
}
