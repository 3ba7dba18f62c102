/*
 * Holds one defect entry, a numeric id with its code and name, as plain fields that can be
 * serialized.
 */
package com.braritra.model;

import java.io.Serializable;

/**
 * A defect (id, code and name) as the server lists it.
 */
public class DefectNo implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized copies readable while compatible fields are added.
	 */
	private static final long serialVersionUID = 1L;

	private int defectId;
	private String defectCode;
	private String defectName;

	public int getDefectId() {
		return defectId;
	}

	public void setDefectId(int defectId) {
		this.defectId = defectId;
	}

	public String getDefectCode() {
		return defectCode;
	}

	public void setDefectCode(String defectCode) {
		this.defectCode = defectCode;
	}

	public String getDefectName() {
		return defectName;
	}

	public void setDefectName(String defectName) {
		this.defectName = defectName;
	}
}
