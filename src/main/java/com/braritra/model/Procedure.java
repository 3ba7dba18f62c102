/*
 * Serializable pair of an integer procedure id and its name; with no declared serialVersionUID,
 * the JVM derives one from the class shape.
 */
package com.braritra.model;

import java.io.Serializable;

/**
 * 工序：编号与名称
 */
public class Procedure implements Serializable {

	private int procedureId;
	private String procedureName;

	public int getProcedureId() {
		return procedureId;
	}

	public void setProcedureId(int procedureId) {
		this.procedureId = procedureId;
	}

	public String getProcedureName() {
		return procedureName;
	}

	public void setProcedureName(String procedureName) {
		this.procedureName = procedureName;
	}

}
