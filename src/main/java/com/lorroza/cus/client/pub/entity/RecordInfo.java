/*
 * Plain bean for one recording row, with an integer id, the stored picture name and a time string,
 * and only getters and setters.
 */
package com.lorroza.cus.client.pub.entity;

/** A recording kept in the table picname. */
public class RecordInfo {
    private int id;
    private String picName;
    private String time;

    public int getId() { return id; }

    public void setId(int id) { this.id = id; }

    public String getPicName() { return picName; }

    public void setPicName(String picName) { this.picName = picName; }

    public String getTime() { return time; }

    public void setTime(String time) { this.time = time; }

}
