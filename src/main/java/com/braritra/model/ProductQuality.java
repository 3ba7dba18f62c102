/*
 * Holds one row of kiln output quality figures as plain text values that the setters store and the
 * getters return, with no checks or conversions in between.
 */
package com.braritra.model;

public class ProductQuality 
{
	private String procedureName;//工序名称
	private String kilnCode;//窑号
	private String goodsType;//瓷种
	/**
	 * Count and rate are Strings, so a caller that sums or compares them must parse them first;
	 * null or non-numeric text is stored unchanged.
	 */
	private String outKilnCount;//出窑数量
	private String goodsPercent;//良品率
	public String getProcedureName() {
		return procedureName;
	}
	public void setProcedureName(String procedureName) {
		this.procedureName = procedureName;
	}
	public String getKilnCode() {
		return kilnCode;
	}
	public void setKilnCode(String kilnCode) {
		this.kilnCode = kilnCode;
	}
	public String getGoodsType() {
		return goodsType;
	}
	public void setGoodsType(String goodsType) {
		this.goodsType = goodsType;
	}
	public String getOutKilnCount() {
		return outKilnCount;
	}
	public void setOutKilnCount(String outKilnCount) {
		this.outKilnCount = outKilnCount;
	}
	public String getGoodsPercent() {
		return goodsPercent;
	}
	public void setGoodsPercent(String goodsPercent) {
		this.goodsPercent = goodsPercent;
	}
	
	
}
