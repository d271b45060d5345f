/*
 * Plain data holder for an attachment's string fields, with a getter and setter for each field and
 * no other logic.
 */
package com.lorroza.cus.client.pub.entity;

public class Attachment {

	private String IMAGEFLAG;// 附件标记

	private String IN_UNIONID;

	private String TASKID;// 任务ID

	private String EMPID;// 员工ID

	private String sqlType;

	private String LOADID;

	private String TASKTYPE;// 任务类型

	private String sqlKey;

	/**
	 * Setters store the argument as given, with no checks, and a field that was never set reads as
	 * null.
	 */
	public String getIMAGEFLAG() {
		return IMAGEFLAG;
	}

	public void setIMAGEFLAG(String iMAGEFLAG) {
		IMAGEFLAG = iMAGEFLAG;
	}

	public String getIN_UNIONID() {
		return IN_UNIONID;
	}

	public void setIN_UNIONID(String iN_UNIONID) {
		IN_UNIONID = iN_UNIONID;
	}

	public String getTASKID() {
		return TASKID;
	}

	public void setTASKID(String tASKID) {
		TASKID = tASKID;
	}

	public String getEMPID() {
		return EMPID;
	}

	public void setEMPID(String eMPID) {
		EMPID = eMPID;
	}

	public String getSqlType() {
		return sqlType;
	}

	public void setSqlType(String sqlType) {
		this.sqlType = sqlType;
	}

	public String getLOADID() {
		return LOADID;
	}

	public void setLOADID(String lOADID) {
		LOADID = lOADID;
	}

	public String getTASKTYPE() {
		return TASKTYPE;
	}

	public void setTASKTYPE(String tASKTYPE) {
		TASKTYPE = tASKTYPE;
	}

	public String getSqlKey() {
		return sqlKey;
	}

	public void setSqlKey(String sqlKey) {
		this.sqlKey = sqlKey;
	}

}
