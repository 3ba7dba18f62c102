/*
 * Mutable holder for one scrap-statistics row: product code, current procedure code and name, and
 * scrap count, all Strings with plain accessors and no validation.
 */
package com.braritra.model;

public class BadStatisticsModel {
	//产品编码
	private String	goodsCode;
	//当前工序
	private String	completeProcedure;
	//工序名称
	private String  procedureName;
	//废品数
	private String badCount;
	
	public String getProcedureName() {
		return procedureName;
	}
	public void setProcedureName(String procedureName) {
		this.procedureName = procedureName;
	}
	public String getCompleteProcedure() {
		return completeProcedure;
	}
	public void setCompleteProcedure(String completeProcedure) {
		this.completeProcedure = completeProcedure;
	}
	public String getGoodsCode() {
		return goodsCode;
	}
	public void setGoodsCode(String goodsCode) {
		this.goodsCode = goodsCode;
	}
	/**
	 * The scrap count is a String, so callers must parse it before doing arithmetic; nothing here
	 * checks that it is numeric or non-null.
	 */
	public String getBadCount() {
		return badCount;
	}
	public void setBadCount(String badCount) {
		this.badCount = badCount;
	}

}
