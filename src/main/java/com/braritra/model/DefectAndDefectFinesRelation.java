/*
 * Links one defect id to a list of DefectFines entries, which the plain accessors store and return
 * by reference.
 */
package com.braritra.model;

import java.util.List;

/**
 * 缺陷表与缺陷罚款关系
 */
public class DefectAndDefectFinesRelation {
	
	private String defectId;
	
	private List<DefectFines> defectFinesList;

	/**
	 * Callers get the same list instance that was set, so edits through it change this object; it
	 * is null until a list is set.
	 */
	public List<DefectFines> getDefectFinesList() {
		return defectFinesList;
	}

	public void setDefectFinesList(List<DefectFines> defectFinesList) {
		this.defectFinesList = defectFinesList;
	}

	
	public String getDefectId() {
		return defectId;
	}

	public void setDefectId(String defectId) {
		this.defectId = defectId;
	}
	

}
