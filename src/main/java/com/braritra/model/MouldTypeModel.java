/*
 * Pairs a mould type's int id with its name; the id defaults to 0 and the name to null until set,
 * and the accessors do no checking.
 */
package com.braritra.model;

import java.io.Serializable;

public class MouldTypeModel implements Serializable{
	private static final long serialVersionUID = 1L;
	private int mouldTypeId;
	private String mouldTypeName;
	public int getMouldTypeId() {
		return mouldTypeId;
	}
	public void setMouldTypeId(int mouldTypeId) {
		this.mouldTypeId = mouldTypeId;
	}
	public String getMouldTypeName() {
		return mouldTypeName;
	}
	public void setMouldTypeName(String mouldTypeName) {
		this.mouldTypeName = mouldTypeName;
	}

}
