/*
 * Immutable family-member row filled by a nine-argument constructor; every value is a String,
 * birthday included. The id is stored with no getter, so only the eight display fields can be read
 * back.
 */
package net.welvalix.sifa.aclient.ui.check_in.bean;

/**
 * 家庭成员（人员档案 LISTREL 的一行）：ID、关系、姓名、出生日期、政治面貌、工作单位、职务（职业）、地址、电话。
 */
public class FamilyBean {
    private String id;
    private String gx;
    private String name;
    private String birthday;
    private String zzmm;
    private String unit;
    private String job;
    private String address;
    private String mobile;

    /**
     * Parameters are positional and all Strings, so a swapped pair compiles silently; keep the
     * order id, relation, name, birthday, political status, unit, job, address, mobile.
     */
    public FamilyBean(String id, String gx, String name, String birthday, String zzmm, String unit, String job,
                      String address, String mobile) {
        this.id = id;
        this.gx = gx;
        this.name = name;
        this.birthday = birthday;
        this.zzmm = zzmm;
        this.unit = unit;
        this.job = job;
        this.address = address;
        this.mobile = mobile;
    }

    public String getGx() { return gx; }

    public String getName() { return name; }

    public String getBirthday() { return birthday; }

    public String getZzmm() { return zzmm; }

    public String getUnit() { return unit; }

    public String getJob() { return job; }

    public String getAddress() { return address; }

    public String getMobile() { return mobile; }
}
