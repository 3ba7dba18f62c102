package com.braritra.model;

/**
 * One row of the semi-check rework statistics: a product's code, name and count, all as the
 * server sends them (text).
 */
public class SemiCheckReworkStatisticsModel {
	//产品编码
	private String goodsCode;
	//产品名称
	private String goodsName;
	//数量
	private String goodsCount;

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
	public String getGoodsCount() {
		return goodsCount;
	}
	public void setGoodsCount(String goodsCount) {
		this.goodsCount = goodsCount;
	}
}
