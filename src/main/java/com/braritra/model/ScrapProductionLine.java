/*
 * Plain holder for the production line a scrapped product is on: an integer id, which is 0 until
 * set, plus a code and a name as text. It is not Serializable.
 */
package com.braritra.model;

/**
 * 报损产品所在的生产线Model
 */
public class ScrapProductionLine {

	private int productLineId;
	private String productLineCode;
	private String productLineName;

	public int getProductLineId() {
		return productLineId;
	}
	public void setProductLineId(int productLineId) {
		this.productLineId = productLineId;
	}
	public String getProductLineCode() {
		return productLineCode;
	}
	public void setProductLineCode(String productLineCode) {
		this.productLineCode = productLineCode;
	}
	public String getProductLineName() {
		return productLineName;
	}
	public void setProductLineName(String productLineName) {
		this.productLineName = productLineName;
	}
}
