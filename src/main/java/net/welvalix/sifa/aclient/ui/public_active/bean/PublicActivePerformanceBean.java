/*
 * Mutable holder for one assessment period's activity totals, set and read field by field. The two
 * counts are text, and type is a primitive int.
 */
package net.welvalix.sifa.aclient.ui.public_active.bean;

/**
 * 一个考核期的公益活动完成情况：考核期名称、计划次数（count1）、已完成次数（count2），
 * type 0 为已完成计划，1 为未完成。
 */
public class PublicActivePerformanceBean {
    private String id;
    private String KHQ;
    /**
     * The planned and completed counts are text, so any comparison between them needs parsing
     * first.
     */
    private String count1;
    private String count2;
    /**
     * A bean whose type is never set keeps the int default 0, which the scheme above reads as
     * completed.
     */
    private int type;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getKHQ() {
        return KHQ;
    }

    public void setKHQ(String KHQ) {
        this.KHQ = KHQ;
    }

    public String getCount1() {
        return count1;
    }

    public void setCount1(String count1) {
        this.count1 = count1;
    }

    public String getCount2() {
        return count2;
    }

    public void setCount2(String count2) {
        this.count2 = count2;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
