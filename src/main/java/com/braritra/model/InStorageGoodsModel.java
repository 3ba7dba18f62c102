/*
 * Holds one product for stock movement: id, code, name, and the inventory, in-storage and
 * out-storage quantities. Each quantity is stored as set; nothing here derives the inventory from
 * the in and out counts.
 */
package com.braritra.model;

import java.io.Serializable;

/**
 * 出入库产品（产品、库存数量、入库数量、出库数量）
 *
 */
public class InStorageGoodsModel implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized copies readable while compatible fields are added.
	 */
	private static final long serialVersionUID = 1L;

	//产品编号
	private int goodsId;
	//产品编码
	private String goodsCode;
	//产品名称
	private String goodsName;
	//库存数量
	private int inventoryQuantity;
	//入库数量
	private int inStorageQuantity;
	//出库数量
	private int outStorageQuantity;

	/**
	 * The id and the three quantities are ints and read 0 until set.
	 */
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
	/**
	 * No sign or range check is made, so a negative value is kept as given.
	 */
	public int getInventoryQuantity() {
		return inventoryQuantity;
	}
	public void setInventoryQuantity(int inventoryQuantity) {
		this.inventoryQuantity = inventoryQuantity;
	}
	public int getInStorageQuantity() {
		return inStorageQuantity;
	}
	public void setInStorageQuantity(int inStorageQuantity) {
		this.inStorageQuantity = inStorageQuantity;
	}
	public int getOutStorageQuantity() {
		return outStorageQuantity;
	}
	public void setOutStorageQuantity(int outStorageQuantity) {
		this.outStorageQuantity = outStorageQuantity;
	}
}
