/*
 * Serializable row of a goods code, a user code and a count, all held as text. The count is never
 * parsed or checked here, so any string, null included, passes through unchanged.
 */
package com.braritra.model;

import java.io.Serializable;

/**
 * 计件统计的一行：产品编码、工号、数量
 */
public class ProductBean implements Serializable {

	private String GOODSCODE;
	private String USERCODE;
	private String COUNT;

	public String getGOODSCODE() {
		return GOODSCODE;
	}

	public void setGOODSCODE(String GOODSCODE) {
		this.GOODSCODE = GOODSCODE;
	}

	public String getUSERCODE() {
		return USERCODE;
	}

	public void setUSERCODE(String USERCODE) {
		this.USERCODE = USERCODE;
	}

	public String getCOUNT() {
		return COUNT;
	}

	public void setCOUNT(String COUNT) {
		this.COUNT = COUNT;
	}

}
