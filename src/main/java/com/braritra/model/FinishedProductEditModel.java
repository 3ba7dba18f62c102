/*
 * Holds the product data shown when editing a finished product: barcode, type, code, id, logo,
 * grouting date, user code and grouting mould code. All fields are Strings set and read as they
 * are, with no conversion or checks.
 */
package com.braritra.model;

/**
 * 成品编辑：产品信息Model
 */
public class FinishedProductEditModel {

	private String barcode;
	private String goodsTypeName;
	private String goodsCode;
	/**
	 * The goods id is a String here, unlike the int in Goods, so callers convert it themselves.
	 */
	private String goodsId;
	private String logoName;
	/**
	 * Stored as received text; nothing here parses or formats the date.
	 */
	private String groutingDate;
	private String userCode;
	/**
	 * Null when unset, like every field of this class.
	 */
	private String groutingMouldCode;

	/**
	 * The class does not implement Serializable, so it cannot go into an Intent or Bundle as a
	 * Serializable extra.
	 */
	public String getBarcode() {
		return barcode;
	}
	public void setBarcode(String barcode) {
		this.barcode = barcode;
	}

	public String getGoodsTypeName() {
		return goodsTypeName;
	}
	public void setGoodsTypeName(String goodsTypeName) {
		this.goodsTypeName = goodsTypeName;
	}

	public String getGoodsCode() {
		return goodsCode;
	}
	public void setGoodsCode(String goodsCode) {
		this.goodsCode = goodsCode;
	}

	public String getGoodsId() {
		return goodsId;
	}
	public void setGoodsId(String goodsId) {
		this.goodsId = goodsId;
	}

	public String getLogoName() {
		return logoName;
	}
	public void setLogoName(String logoName) {
		this.logoName = logoName;
	}

	public String getGroutingDate() {
		return groutingDate;
	}
	public void setGroutingDate(String groutingDate) {
		this.groutingDate = groutingDate;
	}

	public String getUserCode() {
		return userCode;
	}
	public void setUserCode(String userCode) {
		this.userCode = userCode;
	}

	public String getGroutingMouldCode() {
		return groutingMouldCode;
	}
	public void setGroutingMouldCode(String groutingMouldCode) {
		this.groutingMouldCode = groutingMouldCode;
	}
}
