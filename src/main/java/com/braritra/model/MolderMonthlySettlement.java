/*
 * Holds one row of a monthly settlement: a date, goods code, daily total, out-of-kiln barcode and
 * count, daily pass rate and a set of fee columns. Every value is kept as a String, numeric ones
 * included, behind a plain getter and setter. No arithmetic, rounding or validation happens here,
 * and any field that is never set reads null.
 */
package com.braritra.model;

import java.io.Serializable;

public class MolderMonthlySettlement implements Serializable{
	/**
	 * Fixed at 1, so Java serialization still reads older streams after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;
	/*
	 * 日期
	 */
	private String cDate;
	
	/*
	 * 商品编码
	 */
	private String goodsCode;
	
	/*
	 * 合计
	 */
	private String dateSum;
	
	/*
	 * 出窑编码
	 */
	private String barcodeNum;
	
	/*
	 * 出窑数量
	 */
	private String outKilnNum;

	/*
	 * 日合格率
	 */
	private String grate;
	
	/*
	 * 非标准压费
	 */
	private String nspNum;
	
	/*
	 * 坏坯压费
	 */
	private String badNum;
	
	/*
	 * 首次压费
	 */
	private String scNum;
	
	/*
	 * 500万压费
	 */
	private String k500;
	
	/*
	 * 200万压费
	 */
	private String k200;

	/*
	 * 100万压费
	 */
	private String k100;
	
	/*
	 * 中切100万压费
	 */
	private String zk100;
	
	/*
	 * 50万压费
	 */
	private String k50;

	/*
	 * 免费
	 */
	private String k0;
	
	
	
	public String getOutKilnNum() {
		return outKilnNum;
	}

	public void setOutKilnNum(String outKilnNum) {
		this.outKilnNum = outKilnNum;
	}

	/**
	 * The pass rate is stored as text with no format imposed, so whether it looks like a fraction
	 * or a percentage depends entirely on the caller that sets it.
	 */
	public String getGrate() {
		return grate;
	}

	public void setGrate(String grate) {
		this.grate = grate;
	}

	public String getcDate() {
		return cDate;
	}

	public void setcDate(String cDate) {
		this.cDate = cDate;
	}

	public String getGoodsCode() {
		return goodsCode;
	}

	public void setGoodsCode(String goodsCode) {
		this.goodsCode = goodsCode;
	}

	public String getDateSum() {
		return dateSum;
	}

	public void setDateSum(String dateSum) {
		this.dateSum = dateSum;
	}

	public String getBarcodeNum() {
		return barcodeNum;
	}

	public void setBarcodeNum(String barcodeNum) {
		this.barcodeNum = barcodeNum;
	}

	public String getNspNum() {
		return nspNum;
	}

	public void setNspNum(String nspNum) {
		this.nspNum = nspNum;
	}

	public String getBadNum() {
		return badNum;
	}

	public void setBadNum(String badNum) {
		this.badNum = badNum;
	}

	public String getScNum() {
		return scNum;
	}

	public void setScNum(String scNum) {
		this.scNum = scNum;
	}

	/**
	 * The fee columns are Strings, so callers must convert them before adding: joining "12" and
	 * "3" as Strings gives "123", not 15.
	 */
	public String getK500() {
		return k500;
	}

	public void setK500(String k500) {
		this.k500 = k500;
	}

	public String getK200() {
		return k200;
	}

	public void setK200(String k200) {
		this.k200 = k200;
	}

	public String getK100() {
		return k100;
	}

	public void setK100(String k100) {
		this.k100 = k100;
	}

	public String getZk100() {
		return zk100;
	}

	public void setZk100(String zk100) {
		this.zk100 = zk100;
	}

	public String getK50() {
		return k50;
	}

	public void setK50(String k50) {
		this.k50 = k50;
	}

	public String getK0() {
		return k0;
	}

	public void setK0(String k0) {
		this.k0 = k0;
	}
	
	
}
