/*
 * Holds a product's numeric id, code and name as plain fields.
 */
package com.braritra.model;

import java.io.Serializable;

/**
 * 产品：编号、编码与名称
 */
public class Goods implements Serializable {

	/**
	 * Reads 0 until set.
	 */
	private int goodsId;
	private String goodsCode;
	private String goodsName;

	public int getGoodsId() {
		return goodsId;
	}

	public void setGoodsId(int goodsId) {
		this.goodsId = goodsId;
	}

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

}
