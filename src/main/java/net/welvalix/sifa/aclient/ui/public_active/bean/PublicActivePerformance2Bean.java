/*
 * Plain mutable holder filled through setters, one per field, with no logic of its own. Every
 * field is kept as a String, so the minutes in count stay text until a reader parses them.
 */
package net.welvalix.sifa.aclient.ui.public_active.bean;

/**
 * 考核期内的一次公益活动记录：ID、标题、日期、考评（state："1"合格，"2"基本合格，"3"不合格）与时长（count，分钟）。
 */
public class PublicActivePerformance2Bean {
    private String id;
    private String title;
    private String time;
    private String state;
    /**
     * CommUtils.getHour2Minute takes an int, so this text has to be parsed before it can be shown
     * as hours and minutes.
     */
    private String count;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }
}
