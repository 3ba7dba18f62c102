/*
 * Serializable holder for a defect position's int id, code and name, with plain accessors and no
 * equals override, so two instances are equal only if they are the same object.
 */
package com.braritra.model;

import java.io.Serializable;

public class DefectLocation implements Serializable{

	private static final long serialVersionUID = 1L;
	/**
	 * An int, so it reads 0 until set.
	 */
	private int defectPositionId;
	private String defectPositionCode;
	private String defectPositionName;
	public int getDefectPositionId() {
		return defectPositionId;
	}
	public void setDefectPositionId(int defectPositionId) {
		this.defectPositionId = defectPositionId;
	}
	public String getDefectPositionCode() {
		return defectPositionCode;
	}
	public void setDefectPositionCode(String defectPositionCode) {
		this.defectPositionCode = defectPositionCode;
	}
	public String getDefectPositionName() {
		return defectPositionName;
	}
	public void setDefectPositionName(String defectPositionName) {
		this.defectPositionName = defectPositionName;
	}
	
}
