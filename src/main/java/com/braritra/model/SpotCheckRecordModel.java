/*
 * Holds one spot-check record row with the piece's bar code, goods code, grouting date, grouting
 * user, mould, procedure, check time, checking user and remarks, all as Strings behind accessor
 * pairs that store values unchanged.
 */
package com.braritra.model;

import java.io.Serializable;

public class SpotCheckRecordModel implements Serializable 
{
	/**
	 * Fixed at 1, so a serialized instance still reads back after fields change, and fields
	 * missing from the stream come back as null.
	 */
	private static final long serialVersionUID = 1L;
	private String barcode; //条码
	private String goodsCode;//款式
	private String groutingDate;//生产日期
	private String groutingUserCode;//注浆人
	private String groutingMouldCode;//模具号
	private String procedureName;//工序
	/**
	 * Unlike SpotCheckModel, this row keeps the grouting user and remarks but no procedure id or
	 * detail id, so those ids cannot be traced from it.
	 */
	private String checkTime;//复检时间
	private String checkUserCode;//复检人
	private String remarks;//备注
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
	public String getGroutingUserCode() {
		return groutingUserCode;
	}
	public void setGroutingUserCode(String groutingUserCode) {
		this.groutingUserCode = groutingUserCode;
	}
	public String getGroutingMouldCode() {
		return groutingMouldCode;
	}
	public void setGroutingMouldCode(String groutingMouldCode) {
		this.groutingMouldCode = groutingMouldCode;
	}
	public String getProcedureName() {
		return procedureName;
	}
	public void setProcedureName(String procedureName) {
		this.procedureName = procedureName;
	}
	public String getCheckTime() {
		return checkTime;
	}
	public void setCheckTime(String checkTime) {
		this.checkTime = checkTime;
	}
	public String getCheckUserCode() {
		return checkUserCode;
	}
	public void setCheckUserCode(String checkUserCode) {
		this.checkUserCode = checkUserCode;
	}
	public String getRemarks() {
		return remarks;
	}
	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}
}
