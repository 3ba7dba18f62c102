package com.braritra.model;

import java.io.Serializable;

/**
 * A work number (worker) and the production record he made; the server sends the ids as numbers
 * that callers read with optDouble, so they are kept as double.
 */
public class WorkNo implements Serializable {

	private static final long serialVersionUID = 1L;

	private double userId;
	private String userCode;
	private String userName;
	private double productionDataId;

	public double getUserId() {
		return userId;
	}

	public void setUserId(double userId) {
		this.userId = userId;
	}

	public String getUserCode() {
		return userCode;
	}

	public void setUserCode(String userCode) {
		this.userCode = userCode;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public double getProductionDataId() {
		return productionDataId;
	}

	public void setProductionDataId(double productionDataId) {
		this.productionDataId = productionDataId;
	}
}
