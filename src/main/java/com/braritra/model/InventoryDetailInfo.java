/*
 * Holds one counted line of a stocktake, a product code and its quantity as text.
 */
package com.braritra.model;

import java.io.Serializable;

/**
 * 盘点明细：产品编码与盘点数量
 */
public class InventoryDetailInfo implements Serializable {

	private String goodsCode;
	/**
	 * Stored as a String, so any conversion or numeric check happens outside.
	 */
	private String goodsQuantity;

	public String getGoodsCode() {
		return goodsCode;
	}

	public void setGoodsCode(String goodsCode) {
		this.goodsCode = goodsCode;
	}

	public String getGoodsQuantity() {
		return goodsQuantity;
	}

	public void setGoodsQuantity(String goodsQuantity) {
		this.goodsQuantity = goodsQuantity;
	}

}
