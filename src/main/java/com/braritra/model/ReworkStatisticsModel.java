/*
 * Holds one row of rework counts per goods code, procedure and completing procedure, kept in plain
 * fields behind accessor pairs.
 */
package com.braritra.model;

public class ReworkStatisticsModel
{
	private String completeProcedureName;//完成复检工序
	private String procedureName;        //复检工序名称
	private String goodsCode;            //复检款式
	/**
	 * An int that reads 0 until set, so an unset row and a row with no rework look the same to
	 * callers.
	 */
	private int reworkQuantity;      //返工数量
	
	public String getCompleteProcedureName() {
		return completeProcedureName;
	}
	public void setCompleteProcedureName(String completeProcedureName) {
		this.completeProcedureName = completeProcedureName;
	}
	public String getProcedureName() {
		return procedureName;
	}
	public void setProcedureName(String procedureName) {
		this.procedureName = procedureName;
	}
	public String getGoodsCode() {
		return goodsCode;
	}
	public void setGoodsCode(String goodsCode) {
		this.goodsCode = goodsCode;
	}
	public int getReworkQuantity() {
		return reworkQuantity;
	}
	public void setReworkQuantity(int reworkQuantity) {
		this.reworkQuantity = reworkQuantity;
	}
}
