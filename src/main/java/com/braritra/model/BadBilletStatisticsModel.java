/*
 * Holds one bad-billet statistics row, the procedure, responsible procedure, product code and
 * count, as plain fields.
 */
package com.braritra.model;

/**
 * 损坯数据统计（损坯工序、责任工序、产品编码、数量）
 *
 */
public class BadBilletStatisticsModel {

	//损坯工序
	private String badBilletProcName;
	//责任工序
	private String dutyProcedure;
	//产品编码
	private String goodsCode;
	//数量
	private int count;

	public String getBadBilletProcName() {
		return badBilletProcName;
	}
	public void setBadBilletProcName(String badBilletProcName) {
		this.badBilletProcName = badBilletProcName;
	}
	public String getDutyProcedure() {
		return dutyProcedure;
	}
	public void setDutyProcedure(String dutyProcedure) {
		this.dutyProcedure = dutyProcedure;
	}
	public String getGoodsCode() {
		return goodsCode;
	}
	public void setGoodsCode(String goodsCode) {
		this.goodsCode = goodsCode;
	}
	/**
	 * The count is stored as set; nothing here sums or checks it, and it reads 0 until set.
	 */
	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count = count;
	}
}
