/*
 * Holds one count of pieces not yet rechecked for a goods model, a recheck procedure and a
 * completing procedure, in plain fields behind accessor pairs.
 */
package com.braritra.model;

public class UnRecheckStatisticsModel 
{
	private String   goodsModel;// 款式代码
	private String  reworkProcedure;//复检工序
	private String  completeProcedure;//完成复检工序
	/**
	 * Unset, the quantity reads 0, the same as a real zero count, and nothing here prevents a
	 * negative value.
	 */
	private int  unRecheckQuantity;
	public String getReworkProcedure() {
		return reworkProcedure;
	}
	public void setReworkProcedure(String reworkProcedure) {
		this.reworkProcedure = reworkProcedure;
	}
	public String getCompleteProcedure() {
		return completeProcedure;
	}
	public void setCompleteProcedure(String completeProcedure) {
		this.completeProcedure = completeProcedure;
	}
	public String getGoodsModel() {
		return goodsModel;
	}
	public void setGoodsModel(String goodsModel) {
		this.goodsModel = goodsModel;
	}
	public int getUnRecheckQuantity() {
		return unRecheckQuantity;
	}
	public void setUnRecheckQuantity(int unRecheckQuantity) {
		this.unRecheckQuantity = unRecheckQuantity;
	}
}
