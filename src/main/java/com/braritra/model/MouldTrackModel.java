/*
 * Holds one entry of a mould's tracking history as seven Strings: grouting line code, mould-line
 * code, mould code, operation time, operator, operation type name and remarks. Accessors only pass
 * references in and out, with no parsing of the time and no checking of codes, so any unset field
 * reads null.
 */
package com.braritra.model;

import java.io.Serializable;

/**
 * 模具追踪
 *
 */
public class MouldTrackModel implements Serializable{
	
	/**
	 * 序列ID
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * 灌浆线编码
	 */
	private String groutingLineCode;
	/**
	 * 模线编码
	 */
	private String groutingNumber;
	/**
	 * 模具编码
	 */
	private String mouldCode;
	/**
	 * 操作时间
	 */
	private String operationTime;
	/**
	 * 操作人
	 */
	private String userCode;
	/**
	 * 操作类型
	 */
	private String operationTypeName;
	/**
	 * 操作备注
	 */
	private String operationRemarks;
	/**
	 * The time is kept as text, so sorting entries by it compares characters. That sort matches
	 * time order only if every value uses the same zero-padded format.
	 */
	public String getOperationTime() {
		return operationTime;
	}
	public void setOperationTime(String operationTime) {
		this.operationTime = operationTime;
	}
	public String getUserCode() {
		return userCode;
	}
	public void setUserCode(String userCode) {
		this.userCode = userCode;
	}
	public String getOperationTypeName() {
		return operationTypeName;
	}
	public void setOperationTypeName(String operationTypeName) {
		this.operationTypeName = operationTypeName;
	}
	public String getGroutingNumber() {
		return groutingNumber;
	}
	public void setGroutingNumber(String groutingNumber) {
		this.groutingNumber = groutingNumber;
	}
	public String getGroutingLineCode() {
		return groutingLineCode;
	}
	public void setGroutingLineCode(String groutingLineCode) {
		this.groutingLineCode = groutingLineCode;
	}
	public String getMouldCode() {
		return mouldCode;
	}
	public void setMouldCode(String mouldCode) {
		this.mouldCode = mouldCode;
	}
	public String getOperationRemarks() {
		return operationRemarks;
	}
	public void setOperationRemarks(String operationRemarks) {
		this.operationRemarks = operationRemarks;
	}
	
}
