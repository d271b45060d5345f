/*
 * Holds three strings (a time, a current type and a change type) as a plain mutable record with a
 * getter and setter for each. The three-argument constructor sets all three, while the no-argument
 * one leaves each null until its setter runs.
 */
package net.welvalix.sifa.aclient.entity;

public class TypeAdjustInfo {

    private String time;
    private String currentType;
    private String changeType;

    public TypeAdjustInfo(String time, String currentType, String changeType) {
        this.time = time;
        this.currentType = currentType;
        this.changeType = changeType;
    }

    public TypeAdjustInfo() {

    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getCurrentType() {
        return currentType;
    }

    public void setCurrentType(String currentType) {
        this.currentType = currentType;
    }

    public String getChangeType() {
        return changeType;
    }

    public void setChangeType(String changeType) {
        this.changeType = changeType;
    }
}
