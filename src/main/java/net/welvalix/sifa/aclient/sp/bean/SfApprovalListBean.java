/*
 * Holds one approval-list record as twenty-four String properties. They are filled either all at
 * once by the full constructor, or one by one through the setters after the empty constructor.
 * Nothing is parsed, checked or converted: dates, times and type values stay raw text. Each getter
 * returns exactly what was last stored, including null.
 */
package net.welvalix.sifa.aclient.sp.bean;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the serialization runtime derives one from the class shape.
 * Adding, removing or renaming a field changes it, and data serialized before the change will no
 * longer read back.
 */
public class SfApprovalListBean implements Serializable {
    /**
     * Only a stored string; nothing in this class makes it unique or non-null.
     */
    private String id;

    private String name;

    private String name2;

    private String sex;

    /**
     * Kept as text, so its format is whatever the caller supplied, and any comparison on it is a
     * string comparison, not a date comparison.
     */
    private String birthday;

    private String jg;

    private String familyAddress;

    private String zm;

    private String ypqx;

    /**
     * Stored independently of xqEndTime: nothing here checks that both are set or that one comes
     * before the other.
     */
    private String xqStarTime;

    private String xqEndTime;

    private String jzType;

    /**
     * Like the xq pair, jzStartTime and jzEndTime are two unrelated strings as far as this class
     * is concerned.
     */
    private String jzStartTime;

    private String jzEndTime;

    private String jcType;

    private String jcyj;

    private String ss;

    /**
     * sfsIdea/sfsLead, sfjIdea/sfjLead and jzIdea/jzLead form three parallel pairs with no
     * coupling in code; setting one value leaves its partner unchanged.
     */
    private String sfsIdea;

    private String sfsLead;

    private String sfjIdea;

    private String sfjLead;

    private String jzIdea;

    private String jzLead;

    /**
     * Any string is accepted; no set of allowed values is enforced here.
     */
    private String spType;

    /**
     * All twenty-four parameters are String and purely positional, so the compiler cannot catch
     * swapped arguments. For example, passing sfsLead where sfsIdea belongs compiles and silently
     * stores each value in the other field. Callers must follow this exact order.
     */
    public SfApprovalListBean(String id, String name, String name2, String sex, String birthday, String jg, String familyAddress, String zm, String ypqx, String xqStarTime, String xqEndTime, String jzType, String jzStartTime, String jzEndTime, String jcType, String jcyj, String ss, String sfsIdea,
                              String sfsLead, String sfjIdea, String sfjLead, String jzIdea, String jzLead, String spType) {
        this.id = id;
        this.name = name;
        this.name2 = name2;
        this.sex = sex;
        this.birthday = birthday;
        this.jg = jg;
        this.familyAddress = familyAddress;
        this.zm = zm;
        this.ypqx = ypqx;
        this.xqStarTime = xqStarTime;
        this.xqEndTime = xqEndTime;
        this.jzType = jzType;
        this.jzStartTime = jzStartTime;
        this.jzEndTime = jzEndTime;
        this.jcType = jcType;
        this.jcyj = jcyj;
        this.ss = ss;
        this.sfsIdea = sfsIdea;
        this.sfsLead = sfsLead;
        this.sfjIdea = sfjIdea;
        this.sfjLead = sfjLead;
        this.jzIdea = jzIdea;
        this.jzLead = jzLead;
        this.spType = spType;
    }

    /**
     * Leaves every field null until its setter runs, so a getter called first returns null.
     */
    public SfApprovalListBean() {
    }

    public String getId() {
        return id;
    }

    /**
     * Setters store the argument as given, null or empty included, with no side effects on other
     * fields.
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

    public String getName2() {
        return name2;
    }

    public void setName2(String name2) {
        this.name2 = name2;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getJg() {
        return jg;
    }

    public void setJg(String jg) {
        this.jg = jg;
    }

    public String getFamilyAddress() {
        return familyAddress;
    }

    public void setFamilyAddress(String familyAddress) {
        this.familyAddress = familyAddress;
    }

    public String getZm() {
        return zm;
    }

    public void setZm(String zm) {
        this.zm = zm;
    }

    public String getYpqx() {
        return ypqx;
    }

    public void setYpqx(String ypqx) {
        this.ypqx = ypqx;
    }

    public String getXqStarTime() {
        return xqStarTime;
    }

    public void setXqStarTime(String xqStarTime) {
        this.xqStarTime = xqStarTime;
    }

    public String getXqEndTime() {
        return xqEndTime;
    }

    public void setXqEndTime(String xqEndTime) {
        this.xqEndTime = xqEndTime;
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

    public String getSs() {
        return ss;
    }

    public void setSs(String ss) {
        this.ss = ss;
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
