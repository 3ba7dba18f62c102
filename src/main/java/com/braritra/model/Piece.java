/*
 * Holds one scanned piece: the worker it is counted for, the product and trademark reported for
 * its barcode, and its grouting data. Every member is a plain field with a getter and setter, and
 * nothing here validates or links them.
 */
package com.braritra.model;

import java.io.Serializable;

/**
 * One scanned piece of a piecework, dry-repair or recycling list: the worker it is counted for, the
 * product and trademark the server reported for its barcode, and its grouting data.
 */
public class Piece implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized copies readable while compatible fields are added.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Ids are Strings here, unlike the int ids of Goods, and read null when unset.
	 */
	private String userId;
	private String userCode;
	private String userName;
	private String goodsId;
	private String goodsCode;
	private String goodsName;
	private String goodsModel;
	private String barCode;
	private String logoId;
	private String logoCode;
	private String logoName;
	/**
	 * Held as text, so any numeric limit check must parse it first.
	 */
	private String plateLimitNum;
	private String outMaterialCode;
	/**
	 * The trademark name is stored apart from the logo fields above; nothing here keeps the two in
	 * step.
	 */
	private String trademarkName;
	private String groutingUserCode;
	private String mouldNo;
	/**
	 * The only int field; it reads 0 until set, unlike the String fields, which read null.
	 */
	private int groutingNum;
	/**
	 * Kept as received text; nothing here parses the date.
	 */
	private String groutingDate;
	/**
	 * Stored as a String, not a boolean, so callers compare its text.
	 */
	private String publicBilletFlag;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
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

	public String getGoodsId() {
		return goodsId;
	}

	public void setGoodsId(String goodsId) {
		this.goodsId = goodsId;
	}

	public String getGoodsCode() {
		return goodsCode;
	}

	public void setGoodsCode(String goodsCode) {
		this.goodsCode = goodsCode;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}

	public String getGoodsModel() {
		return goodsModel;
	}

	public void setGoodsModel(String goodsModel) {
		this.goodsModel = goodsModel;
	}

	public String getBarCode() {
		return barCode;
	}

	public void setBarCode(String barCode) {
		this.barCode = barCode;
	}

	public String getLogoId() {
		return logoId;
	}

	public void setLogoId(String logoId) {
		this.logoId = logoId;
	}

	public String getLogoCode() {
		return logoCode;
	}

	public void setLogoCode(String logoCode) {
		this.logoCode = logoCode;
	}

	public String getLogoName() {
		return logoName;
	}

	public void setLogoName(String logoName) {
		this.logoName = logoName;
	}

	public String getPlateLimitNum() {
		return plateLimitNum;
	}

	public void setPlateLimitNum(String plateLimitNum) {
		this.plateLimitNum = plateLimitNum;
	}

	public String getOutMaterialCode() {
		return outMaterialCode;
	}

	public void setOutMaterialCode(String outMaterialCode) {
		this.outMaterialCode = outMaterialCode;
	}

	public String getTrademarkName() {
		return trademarkName;
	}

	public void setTrademarkName(String trademarkName) {
		this.trademarkName = trademarkName;
	}

	public String getGroutingUserCode() {
		return groutingUserCode;
	}

	public void setGroutingUserCode(String groutingUserCode) {
		this.groutingUserCode = groutingUserCode;
	}

	public String getMouldNo() {
		return mouldNo;
	}

	public void setMouldNo(String mouldNo) {
		this.mouldNo = mouldNo;
	}

	/**
	 * Returns 0 when the grouting count was never set.
	 */
	public int getGroutingNum() {
		return groutingNum;
	}

	public void setGroutingNum(int groutingNum) {
		this.groutingNum = groutingNum;
	}

	public String getGroutingDate() {
		return groutingDate;
	}

	public void setGroutingDate(String groutingDate) {
		this.groutingDate = groutingDate;
	}

	public String getPublicBilletFlag() {
		return publicBilletFlag;
	}

	public void setPublicBilletFlag(String publicBilletFlag) {
		this.publicBilletFlag = publicBilletFlag;
	}
}
