/*
 * Serializable warehouse with an integer id and a name; an unset id reads as 0.
 */
package com.braritra.model;

import java.io.Serializable;

/**
 * 仓库（编号、名称）
 *
 */
public class WarehouseModel implements Serializable {

	/**
	 * Fixed serialization version; it must stay in step with the field layout.
	 */
	private static final long serialVersionUID = 1L;

	//仓库编号
	private int warehouseId;
	//仓库名称
	private String warehouseName;

	public int getWarehouseId() {
		return warehouseId;
	}
	public void setWarehouseId(int warehouseId) {
		this.warehouseId = warehouseId;
	}
	public String getWarehouseName() {
		return warehouseName;
	}
	public void setWarehouseName(String warehouseName) {
		this.warehouseName = warehouseName;
	}
}
