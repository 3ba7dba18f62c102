/*
 * Holds one stocktake sheet: numeric id, sheet number, name, account date and remarks, as plain
 * fields.
 */
package com.braritra.model;

import java.io.Serializable;

/**
 * 盘点单（在产、成型、模具盘点共用）
 */
public class InventoryInfo implements Serializable {

	/**
	 * Reads 0 until set; the other fields read null.
	 */
	private int inventoryId;
	private String inventoryNo;
	private String inventoryName;
	/**
	 * Kept as text exactly as received; no date parsing happens here.
	 */
	private String accountDate;
	private String remarks;

	public int getInventoryId() {
		return inventoryId;
	}

	public void setInventoryId(int inventoryId) {
		this.inventoryId = inventoryId;
	}

	public String getInventoryNo() {
		return inventoryNo;
	}

	public void setInventoryNo(String inventoryNo) {
		this.inventoryNo = inventoryNo;
	}

	public String getInventoryName() {
		return inventoryName;
	}

	public void setInventoryName(String inventoryName) {
		this.inventoryName = inventoryName;
	}

	public String getAccountDate() {
		return accountDate;
	}

	public void setAccountDate(String accountDate) {
		this.accountDate = accountDate;
	}

	public String getRemarks() {
		return remarks;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}

}
