/*
 * Plain mutable holder for one reward record: string fields with getters and setters that pass
 * values straight through. It shares field names with the quarterly assessment holder, such as
 * status, applicat, checkPerson, applicatTime, checkTime, reason, judicialView and
 * townCorrLeaderView. It adds cityCorrLeaderView, classes, according and typeString, and nothing
 * converts between the two types.
 */
package net.welvalix.sifa.aclient.entity;

public class RewardAssessInfo {
    private String id;
    private String classes;
    /**
     * Three review opinions, each a separate string with no signature-name partner, unlike the
     * quarterly holder, where every view has a name field.
     */
    private String judicialView;
    private String townCorrLeaderView;
    private String cityCorrLeaderView;
    private String according;
    /**
     * status is free text; no method checks it or moves it between values, so callers make any
     * change of state.
     */
    private String status;
    private String applicat;
    private String checkPerson;
    private String applicatTime;
    private String checkTime;
    private String reason;
    /**
     * typeString is independent of classes: setting one does not update the other.
     */
    private String typeString;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getClasses() {
        return classes;
    }

    public void setClasses(String classes) {
        this.classes = classes;
    }

    public String getJudicialView() {
        return judicialView;
    }

    public void setJudicialView(String judicialView) {
        this.judicialView = judicialView;
    }

    public String getTownCorrLeaderView() {
        return townCorrLeaderView;
    }

    public void setTownCorrLeaderView(String townCorrLeaderView) {
        this.townCorrLeaderView = townCorrLeaderView;
    }

    public String getCityCorrLeaderView() {
        return cityCorrLeaderView;
    }

    public void setCityCorrLeaderView(String cityCorrLeaderView) {
        this.cityCorrLeaderView = cityCorrLeaderView;
    }

    public String getAccording() {
        return according;
    }

    public void setAccording(String according) {
        this.according = according;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getApplicat() {
        return applicat;
    }

    public void setApplicat(String applicat) {
        this.applicat = applicat;
    }

    public String getApplicatTime() {
        return applicatTime;
    }

    public void setApplicatTime(String applicatTime) {
        this.applicatTime = applicatTime;
    }

    public String getCheckPerson() {
        return checkPerson;
    }

    public void setCheckPerson(String checkPerson) {
        this.checkPerson = checkPerson;
    }

    public String getCheckTime() {
        return checkTime;
    }

    public void setCheckTime(String checkTime) {
        this.checkTime = checkTime;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getTypeString() {
        return typeString;
    }

    public void setTypeString(String typeString) {
        this.typeString = typeString;
    }
}
