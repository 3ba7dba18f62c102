/*
 * Row for a finished-product good-rate query that holds a kiln code, goods type, good rate and
 * out-of-kiln total, all as strings set and read without checks.
 */
package com.braritra.model;

/**
 *  成品佳品率查询
 *
 */
public class FinishedProductReport {

	//窑车号
	   private String kilnCode;
	 //品类
	   private String goodsType;
	 //佳品率
	   private String GoodPercent;
	//出窑总数
	   private String outKilnCount;
	public String getOutKilnCount() {
		return outKilnCount;
	}
	public void setOutKilnCount(String outKilnCount) {
		this.outKilnCount = outKilnCount;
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
	/**
	 * The rate is returned exactly as it was set; no number format or percent sign is enforced.
	 */
	public String getGoodPercent() {
		return GoodPercent;
	}
	public void setGoodPercent(String goodPercent) {
		GoodPercent = goodPercent;
	}
}
