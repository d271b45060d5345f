/*
 * Holds the user's columns as plain properties with getters and setters and no checks. Every field
 * is a String, so values that look numeric, such as width and heigth, and flag values such as
 * autoLogin and updateTag, must be converted by the callers that read them. A field that was never
 * set reads as null.
 */
package com.lorroza.cus.client.pub.entity;

/** The logged-in user, one row of the SQLite table userlogin. */
public class UserInfo {
    private String userId;
    private String userName;
    private String compId;
    private String telphone;
    /**
     * Stored in whatever form the caller passes to setUserpwd; this class neither encodes nor
     * checks it.
     */
    private String userpwd;
    private String roletype;
    private String width;
    private String heigth;
    private String ziplevel;
    private String loctype;
    /**
     * The value is kept exactly as set; nothing here checks whether it is still valid.
     */
    private String sessionId;
    private String autoLogin;
    private String updateTag;
    private String remind;
    private String employeeFileId;

    public String getUserId() { return userId; }

    public void setUserId(String userId) { this.userId = userId; }

    public String getUserName() { return userName; }

    public void setUserName(String userName) { this.userName = userName; }

    public String getCompId() { return compId; }

    public void setCompId(String compId) { this.compId = compId; }

    public String getTelphone() { return telphone; }

    public void setTelphone(String telphone) { this.telphone = telphone; }

    public String getUserpwd() { return userpwd; }

    public void setUserpwd(String userpwd) { this.userpwd = userpwd; }

    public String getRoletype() { return roletype; }

    public void setRoletype(String roletype) { this.roletype = roletype; }

    public String getWidth() { return width; }

    public void setWidth(String width) { this.width = width; }

    public String getHeigth() { return heigth; }

    public void setHeigth(String heigth) { this.heigth = heigth; }

    public String getZiplevel() { return ziplevel; }

    public void setZiplevel(String ziplevel) { this.ziplevel = ziplevel; }

    public String getLoctype() { return loctype; }

    public void setLoctype(String loctype) { this.loctype = loctype; }

    public String getSessionId() { return sessionId; }

    public void setSessionId(String sessionId) { this.sessionId = sessionId; }

    public String getAutoLogin() { return autoLogin; }

    public void setAutoLogin(String autoLogin) { this.autoLogin = autoLogin; }

    public String getUpdateTag() { return updateTag; }

    public void setUpdateTag(String updateTag) { this.updateTag = updateTag; }

    public String getRemind() { return remind; }

    public void setRemind(String remind) { this.remind = remind; }

    public String getEmployeeFileId() { return employeeFileId; }

    public void setEmployeeFileId(String employeeFileId) { this.employeeFileId = employeeFileId; }

}
