/*
 * Holds one operation right, a function code and function name, for grouting-line mould
 * management.
 */
package com.braritra.model;

import java.io.Serializable;

/**
 * 成型线模具管理的操作权限(功能)
 */
public class GroutingLineMouldRightsModel implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized copies readable while compatible fields are added.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 功能编号
	 */
	private String functionCode;

	/**
	 * 功能名称
	 */
	private String functionName;

	public String getFunctionCode() {
		return functionCode;
	}

	public void setFunctionCode(String functionCode) {
		this.functionCode = functionCode;
	}

	public String getFunctionName() {
		return functionName;
	}

	public void setFunctionName(String functionName) {
		this.functionName = functionName;
	}

}
