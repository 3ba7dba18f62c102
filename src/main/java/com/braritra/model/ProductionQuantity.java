/*
 * Plain holder for one production-quantity row: procedure name, product type and quantity, all
 * unparsed text. It is not Serializable, unlike most model classes here.
 */
package com.braritra.model;

/**
 * 产量统计（工序、品类、产量）
 *
 */
public class ProductionQuantity {

	//工序名称
	private String procedureName;
	//品类
	private String productType;
	//产量
	private String productQuantity;

	public String getProcedureName() {
		return procedureName;
	}
	public void setProcedureName(String procedureName) {
		this.procedureName = procedureName;
	}
	public String getProductType() {
		return productType;
	}
	public void setProductType(String productType) {
		this.productType = productType;
	}
	public String getProductQuantity() {
		return productQuantity;
	}
	public void setProductQuantity(String productQuantity) {
		this.productQuantity = productQuantity;
	}
}
