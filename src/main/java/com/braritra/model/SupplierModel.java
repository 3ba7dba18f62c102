/*
 * Serializable supplier with an integer id and a name; an unset id reads as 0.
 */
package com.braritra.model;

import java.io.Serializable;

/**
 * 材料供应商
 */
public class SupplierModel implements Serializable {

	/**
	 * Fixed serialization version; serialized records stay readable only while this value and the
	 * field layout match.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 供应商ID
	 */
	private int supplierId;

	/**
	 * 供应商名称
	 */
	private String supplierName;

	public int getSupplierId() {
		return supplierId;
	}

	public void setSupplierId(int supplierId) {
		this.supplierId = supplierId;
	}

	public String getSupplierName() {
		return supplierName;
	}

	public void setSupplierName(String supplierName) {
		this.supplierName = supplierName;
	}

}
