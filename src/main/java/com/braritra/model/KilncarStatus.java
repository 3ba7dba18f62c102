/*
 * Carries one kiln-car status record as five Strings, each with a plain getter and setter; nothing
 * is parsed or checked, so a field that is never set stays null.
 */
package com.braritra.model;

import java.io.Serializable;

/**
 * 窑车状态
 */
public class KilncarStatus implements Serializable{
	/**
	 * Fixed at 1 so Java serialization keeps reading streams written before compatible field
	 * changes; change it only to refuse older streams.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 工序名称
	 */
	private String procedureName;
	/**
	 * 工序时间
	 */
	private String procedureTime;
	/**
	 * 操作人工号
	 */
	private String userCode;
	/**
	 * 操作人姓名
	 */
	private String createUserName;
	/**
	 * 备注
	 */
	private String memo;
	
	public String getProcedureName() {
		return procedureName;
	}
	public void setProcedureName(String procedureName) {
		this.procedureName = procedureName;
	}
	public String getProcedureTime() {
		return procedureTime;
	}
	public void setProcedureTime(String procedureTime) {
		this.procedureTime = procedureTime;
	}
	public String getUserCode() {
		return userCode;
	}
	public void setUserCode(String userCode) {
		this.userCode = userCode;
	}
	public String getCreateUserName() {
		return createUserName;
	}
	public void setCreateUserName(String createUserName) {
		this.createUserName = createUserName;
	}
	public String getMemo() {
		return memo;
	}
	public void setMemo(String memo) {
		this.memo = memo;
	}
	
}
