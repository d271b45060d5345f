/*
 * Plain mutable holder for one punishment record: four string fields with direct getters and
 * setters, no annotations and no checks. The time is kept as whatever text was set, and each field
 * stays null until its setter runs.
 */
package net.welvalix.sifa.aclient.entity;

public class PunishAssessInfo {
    private String userName;
    private String punishType;
    private String punishTime;
    private String punishCause;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPunishType() {
        return punishType;
    }

    public void setPunishType(String punishType) {
        this.punishType = punishType;
    }

    public String getPunishTime() {
        return punishTime;
    }

    public void setPunishTime(String punishTime) {
        this.punishTime = punishTime;
    }

    public String getPunishCause() {
        return punishCause;
    }

    public void setPunishCause(String punishCause) {
        this.punishCause = punishCause;
    }
}
