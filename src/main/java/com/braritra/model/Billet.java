/*
 * Serializable, mutable record of one billet identified by its barcode. It carries String flags
 * for billet and grouting state, a production code, a selection flag, the handling user, the
 * grouting worker, the grouting count and date, a mould code and a trademark name. The accessors
 * only read and write fields. No equals or hashCode is defined, so two instances with the same
 * barcode remain distinct elements in sets and maps.
 */
package com.braritra.model;

import java.io.Serializable;

public class Billet implements Serializable {

	private static final long serialVersionUID = 1L;
	private String barcode;
	/**
	 * Both flags are Strings, not booleans, so their allowed values are decided by whoever fills
	 * them; nothing here restricts them.
	 */
	private String billetflag;
	private String groutflag;
	private String productionCode;
	/**
	 * Selection state, false for a new instance.
	 */
	private boolean checkstate;

	/**
	 * An int, so it reads as 0 when unset; userCode and userName are separate Strings that are set
	 * independently.
	 */
	private int userId;
	
	private String userName;
	
	private String userCode;
	
	/**
	 * The grouting count is stored as a String despite being numeric; the capitalised field is
	 * exposed as the property groutingNum through its accessors.
	 */
	private String GroutingNum;
	
	/**
	 * Capitalised field; its accessors expose it as the property mouldCode.
	 */
	private String MouldCode;

	private String groutingUserCode;
	
	private String groutingDate;
	
	/**
	 * 商标名称
	 */
	private String trademarkName;

	public String getTrademarkName() {
		return trademarkName;
	}

	public void setTrademarkName(String trademarkName) {
		this.trademarkName = trademarkName;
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

	public String getMouldCode() {
		return MouldCode;
	}

	public void setMouldCode(String mouldCode) {
		MouldCode = mouldCode;
	}

	public String getGroutingNum() {
		return GroutingNum;
	}

	public void setGroutingNum(String groutingNum) {
		GroutingNum = groutingNum;
	}

	public String getUserCode() {
		return userCode;
	}

	public void setUserCode(String userCode) {
		this.userCode = userCode;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public boolean isCheckstate() {
		return checkstate;
	}

	public void setCheckstate(boolean checkstate) {
		this.checkstate = checkstate;
	}

	public String getBarcode() {
		return barcode;
	}

	public void setBarcode(String barcode) {
		this.barcode = barcode;
	}

	public String getBilletflag() {
		return billetflag;
	}

	public void setBilletflag(String billetflag) {
		this.billetflag = billetflag;
	}

	public String getGroutflag() {
		return groutflag;
	}

	public void setGroutflag(String groutflag) {
		this.groutflag = groutflag;
	}

	public String getProductionCode() {
		return productionCode;
	}

	public void setProductionCode(String productionCode) {
		this.productionCode = productionCode;
	}

}
