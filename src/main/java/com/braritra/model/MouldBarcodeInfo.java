/*
 * Holds one mould's barcode record: barcode, status name, goods code, grouting line and mould-line
 * codes, operator number and production date, plus three ints for the id, the grouting total and
 * the standard use count. Getters and setters pass values through unchanged; the String fields
 * default to null and the ints to 0.
 */
package com.braritra.model;

import java.io.Serializable;

public class MouldBarcodeInfo implements Serializable{
	private static final long serialVersionUID = 1L;
	//模具编码
	private String mouldBarcode;
	/**
	 * 状态名称
	 */
	private String mouldStatusName;
	/**
	 * 产品编码
	 */
	private String goodsCode;
	/**
	 * 灌浆总数
	 */
	private int groutingNum;
	/**
	 * 标准使用次数
	 */
	private int standardGroutingNum;
	/**
	 * 灌浆线编号
	 */
	private String groutingLineCode;
	/**
	 * 灌浆模线编号
	 */
	private String groutingMouldCode;
	/**
	 * 操作人工号
	 */
	private String userCode;
	/**
	 * 模具Id
	 */
	private int mouldId;
	/**
	 * 生产日期
	 */
	private String productionDate;
	
	public String getProductionDate() {
		return productionDate;
	}
	public void setProductionDate(String productionDate) {
		this.productionDate = productionDate;
	}
	/**
	 * The id is an int that defaults to 0, so an instance whose id was never set cannot be told
	 * apart from one set to id 0.
	 */
	public int getMouldId() {
		return mouldId;
	}
	public void setMouldId(int mouldId) {
		this.mouldId = mouldId;
	}
	public String getMouldBarcode() {
		return mouldBarcode;
	}
	public void setMouldBarcode(String mouldBarcode) {
		this.mouldBarcode = mouldBarcode;
	}
	public String getMouldStatusName() {
		return mouldStatusName;
	}
	public void setMouldStatusName(String mouldStatusName) {
		this.mouldStatusName = mouldStatusName;
	}
	public String getGoodsCode() {
		return goodsCode;
	}
	public void setGoodsCode(String goodsCode) {
		this.goodsCode = goodsCode;
	}
	/**
	 * Both counts are plain ints with no bounds. Comparing them, for example a grouting total of
	 * 1000 against a standard count of 1200, is left to callers.
	 */
	public int getStandardGroutingNum() {
		return standardGroutingNum;
	}
	public void setStandardGroutingNum(int standardGroutingNum) {
		this.standardGroutingNum = standardGroutingNum;
	}
	public int getGroutingNum() {
		return groutingNum;
	}
	public void setGroutingNum(int groutingNum) {
		this.groutingNum = groutingNum;
	}
	public String getGroutingLineCode() {
		return groutingLineCode;
	}
	public void setGroutingLineCode(String groutingLineCode) {
		this.groutingLineCode = groutingLineCode;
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
	
}
