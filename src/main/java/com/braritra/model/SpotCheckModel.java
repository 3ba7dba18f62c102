/*
 * Carries one spot-check entry: goods code, grouting date and mould, bar code, procedure id and
 * name, check time, checking user and a grouting daily detail id. Every value is a String that is
 * stored and returned as given, so ids and dates reach callers unparsed and unvalidated.
 */
package com.braritra.model;

import java.io.Serializable;

public class SpotCheckModel implements Serializable {
	/**
	 * Fixed at 1, so serialized instances keep deserializing after fields change, with missing
	 * fields read back as null.
	 */
	private static final long serialVersionUID = 1L;
	private String goodsCode;
	private String groutingDate;
	private String groutingMouldCode;
	private String barcode;
	/**
	 * The procedure id and the procedure name are separate fields, so setting one does not fill in
	 * the other.
	 */
	private String procedureId;
	/**
	 * The check time and grouting date are free text; ordering them as Strings only gives a
	 * meaningful result when every writer uses one format.
	 */
	private String checkTime;
	private String userCode;
	private String procedureName;
	private String groutingDailyDetailId;
	
	public String getGroutingDailyDetailId() {
		return groutingDailyDetailId;
	}
	public void setGroutingDailyDetailId(String groutingDailyDetailId) {
		this.groutingDailyDetailId = groutingDailyDetailId;
	}
	public String getProcedureId() {
		return procedureId;
	}
	public void setProcedureId(String procedureId) {
		this.procedureId = procedureId;
	}
	public String getCheckTime() {
		return checkTime;
	}
	public void setCheckTime(String checkTime) {
		this.checkTime = checkTime;
	}
	public String getBarcode() {
		return barcode;
	}
	public void setBarcode(String barcode) {
		this.barcode = barcode;
	}
	public String getGoodsCode() {
		return goodsCode;
	}
	public void setGoodsCode(String goodsCode) {
		this.goodsCode = goodsCode;
	}
	public String getGroutingDate() {
		return groutingDate;
	}
	public void setGroutingDate(String groutingDate) {
		this.groutingDate = groutingDate;
	}
	public String getGroutingMouldCode() {
		return groutingMouldCode;
	}
	public void setGroutingMouldCode(String groutingMouldCode) {
		this.groutingMouldCode = groutingMouldCode;
	}
	public String getUserCode() {
		return userCode;
	}
	public void setUserCode(String userCode) {
		this.userCode = userCode;
	}
	public String getProcedureName() {
		return procedureName;
	}
	public void setProcedureName(String procedureName) {
		this.procedureName = procedureName;
	}
}
