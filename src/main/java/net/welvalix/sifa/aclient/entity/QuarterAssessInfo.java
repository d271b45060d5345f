/*
 * Plain mutable holder for one quarterly assessment record, in which every field is a String with
 * a matching getter and setter that copy the value straight through. Scores, year, quarter and
 * dates are all stored as text. No method computes one field from another, so totals and averages
 * hold only what a caller set. Unlike the City entities, it has no @SerializedName annotations and
 * does not implement Serializable.
 */
package net.welvalix.sifa.aclient.entity;

public class QuarterAssessInfo {

    /**
     * Identifiers for the record and for the company, employee and department it belongs to; all
     * are strings, so compare them with equals.
     */
    private String id;
    private String companyId;
    private String employeeId;
    private String departmentId;
    /**
     * Year and quarter are separate strings with no range check, so a value such as quarter "5" is
     * stored exactly as given.
     */
    private String qyear;
    private String quarter;
    /**
     * Current and adjusted management level are independent fields; setting the adjusted level
     * does not change the current one, so a caller that wants the adjustment applied must copy it
     * over itself.
     */
    private String currManageLevel;
    private String adjustManageLevel;
    private String terminalCode;
    private String employeeName;
    private String departmentName;
    /**
     * assessScore, baseScore, middleScore, totalScore and avgScore are separate text values and
     * none is derived here. For example, setting baseScore to "80" and otherScore to "5" leaves
     * totalScore null until it is set directly.
     */
    private String assessScore;
    private String status;
    /**
     * applicat and applicatPerson are separate fields with their own accessors; setting one leaves
     * the other unchanged.
     */
    private String applicat;
    private String checkPerson;
    private String applicatTime;
    private String checkTime;
    private String reason;
    private String createTime;
    private String baseScore;
    private String totalScore;
    private String middleScore;
    private String applicatPerson;
    private String avgScore;
    /**
     * Direction and the date range are free text; nothing checks that startDate comes before
     * endDate or that either follows a date format.
     */
    private String direction;//方向
    private String startDate;//开始日期
    private String endDate;//结束日期
    /**
     * These four score fields match item24, item18, item36 and item12 below. item10 has no score
     * partner, and the pairs are not kept in step, so updating an item leaves its score as it was.
     */
    private String item24score;
    private String item18score;
    private String item36score;
    private String item12score;
    private String otherScore;            //其他加分
    private String otherScoreReason;      //其他加分原因
    private String item10;
    private String item24;
    private String item18;
    private String item36;
    private String item12;
    /**
     * Each opinion field here has a signature-name field, but the two are set independently, so
     * clearing a view does not clear the name that goes with it.
     */
    private String judicialView;          //司法所意见
    private String judicialName;          //签名名称
    private String corrWorkerView;        //社区意见
    private String corrWorkerName;        //签名名称
    private String townLeaderView;        //街道队领导意见
    private String townCorrLeaderView;    //街道司法科领导意见
    private String townLeaderName;        //签名名称
    private String townCorrLeaderName;    //签名名称
    private String infoType;
    /**
     * otherScore and otherScoreString are not linked: setting one does not fill the other, so code
     * that shows the extra score must choose which field it reads.
     */
    private String otherScoreString;

    /**
     * Accessors store and return the reference unchanged; a null that is set stays null, and
     * nothing is trimmed or parsed on the way in or out.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public String getEmployeeId() {
        return employeeId;
    }

    public void setEmployeeId(String employeeId) {
        this.employeeId = employeeId;
    }

    public String getDepartmentId() {
        return departmentId;
    }

    public void setDepartmentId(String departmentId) {
        this.departmentId = departmentId;
    }

    public String getQyear() {
        return qyear;
    }

    public void setQyear(String qyear) {
        this.qyear = qyear;
    }

    public String getQuarter() {
        return quarter;
    }

    public void setQuarter(String quarter) {
        this.quarter = quarter;
    }

    public String getCurrManageLevel() {
        return currManageLevel;
    }

    public void setCurrManageLevel(String currManageLevel) {
        this.currManageLevel = currManageLevel;
    }

    public String getAdjustManageLevel() {
        return adjustManageLevel;
    }

    public void setAdjustManageLevel(String adjustManageLevel) {
        this.adjustManageLevel = adjustManageLevel;
    }

    public String getTerminalCode() {
        return terminalCode;
    }

    public void setTerminalCode(String terminalCode) {
        this.terminalCode = terminalCode;
    }

    public String getEmployeeName() {
        return employeeName;
    }

    public void setEmployeeName(String employeeName) {
        this.employeeName = employeeName;
    }

    public String getDepartmentName() {
        return departmentName;
    }

    public void setDepartmentName(String departmentName) {
        this.departmentName = departmentName;
    }

    public String getAssessScore() {
        return assessScore;
    }

    public void setAssessScore(String assessScore) {
        this.assessScore = assessScore;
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

    public String getCheckPerson() {
        return checkPerson;
    }

    public void setCheckPerson(String checkPerson) {
        this.checkPerson = checkPerson;
    }

    public String getApplicatTime() {
        return applicatTime;
    }

    public void setApplicatTime(String applicatTime) {
        this.applicatTime = applicatTime;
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

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getBaseScore() {
        return baseScore;
    }

    public void setBaseScore(String baseScore) {
        this.baseScore = baseScore;
    }

    /**
     * Returns the stored text, not a sum of the base or item scores; callers doing arithmetic must
     * parse it and handle null or non-numeric values themselves.
     */
    public String getTotalScore() {
        return totalScore;
    }

    public void setTotalScore(String totalScore) {
        this.totalScore = totalScore;
    }

    public String getMiddleScore() {
        return middleScore;
    }

    public void setMiddleScore(String middleScore) {
        this.middleScore = middleScore;
    }

    public String getApplicatPerson() {
        return applicatPerson;
    }

    public void setApplicatPerson(String applicatPerson) {
        this.applicatPerson = applicatPerson;
    }

    public String getAvgScore() {
        return avgScore;
    }

    public void setAvgScore(String avgScore) {
        this.avgScore = avgScore;
    }

    public String getDirection()
    {
        return direction;
    }

    public void setDirection(String direction)
    {
        this.direction = direction;
    }

    public String getStartDate()
    {
        return startDate;
    }

    public void setStartDate(String startDate)
    {
        this.startDate = startDate;
    }

    public String getEndDate()
    {
        return endDate;
    }

    public void setEndDate(String endDate)
    {
        this.endDate = endDate;
    }

    /**
     * Item score getters can return null even when the matching item field, such as item24, has
     * been set.
     */
    public String getItem24score()
    {
        return item24score;
    }

    public void setItem24score(String item24score)
    {
        this.item24score = item24score;
    }

    public String getItem18score()
    {
        return item18score;
    }

    public void setItem18score(String item18score)
    {
        this.item18score = item18score;
    }

    public String getItem36score()
    {
        return item36score;
    }

    public void setItem36score(String item36score)
    {
        this.item36score = item36score;
    }

    public String getItem12score()
    {
        return item12score;
    }

    public void setItem12score(String item12score)
    {
        this.item12score = item12score;
    }

    public String getOtherScore() {
        return otherScore;
    }

    public void setOtherScore(String otherScore) {
        this.otherScore = otherScore;
    }

    public String getOtherScoreReason() {
        return otherScoreReason;
    }

    public void setOtherScoreReason(String otherScoreReason) {
        this.otherScoreReason = otherScoreReason;
    }

    public String getItem10() {
        return item10;
    }

    public void setItem10(String item10) {
        this.item10 = item10;
    }

    public String getItem24() {
        return item24;
    }

    public void setItem24(String item24) {
        this.item24 = item24;
    }

    public String getItem18() {
        return item18;
    }

    public void setItem18(String item18) {
        this.item18 = item18;
    }

    public String getItem36() {
        return item36;
    }

    public void setItem36(String item36) {
        this.item36 = item36;
    }

    public String getItem12() {
        return item12;
    }

    public void setItem12(String item12) {
        this.item12 = item12;
    }

    public String getJudicialView() {
        return judicialView;
    }

    public void setJudicialView(String judicialView) {
        this.judicialView = judicialView;
    }

    public String getJudicialName() {
        return judicialName;
    }

    public void setJudicialName(String judicialName) {
        this.judicialName = judicialName;
    }

    public String getCorrWorkerView() {
        return corrWorkerView;
    }

    public void setCorrWorkerView(String corrWorkerView) {
        this.corrWorkerView = corrWorkerView;
    }

    public String getCorrWorkerName() {
        return corrWorkerName;
    }

    public void setCorrWorkerName(String corrWorkerName) {
        this.corrWorkerName = corrWorkerName;
    }

    public String getTownLeaderView() {
        return townLeaderView;
    }

    public void setTownLeaderView(String townLeaderView) {
        this.townLeaderView = townLeaderView;
    }

    public String getTownCorrLeaderView() {
        return townCorrLeaderView;
    }

    public void setTownCorrLeaderView(String townCorrLeaderView) {
        this.townCorrLeaderView = townCorrLeaderView;
    }

    public String getTownLeaderName() {
        return townLeaderName;
    }

    public void setTownLeaderName(String townLeaderName) {
        this.townLeaderName = townLeaderName;
    }

    public String getTownCorrLeaderName() {
        return townCorrLeaderName;
    }

    public void setTownCorrLeaderName(String townCorrLeaderName) {
        this.townCorrLeaderName = townCorrLeaderName;
    }

    /**
     * No method here reads infoType, so the class stores the same fields whatever type a record
     * carries.
     */
    public String getInfoType() {
        return infoType;
    }

    public void setInfoType(String infoType) {
        this.infoType = infoType;
    }

    public String getOtherScoreString() {
        return otherScoreString;
    }

    public void setOtherScoreString(String otherScoreString) {
        this.otherScoreString = otherScoreString;
    }
}
