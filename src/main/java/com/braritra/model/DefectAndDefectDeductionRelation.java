/*
 * Links one defect id to a list of DefectDeduction entries; both are stored and returned as given,
 * with no copying or checks.
 */
package com.braritra.model;

import java.util.List;

/**
 * 缺陷与扣分缺陷对应关系
 */
public class DefectAndDefectDeductionRelation {
	private String defectId;
	
	private List<DefectDeduction> defectDeductionList;

	public String getDefectId() {
		return defectId;
	}

	public void setDefectId(String defectId) {
		this.defectId = defectId;
	}

	/**
	 * Returns the stored list itself, and it is null until a list is set.
	 */
	public List<DefectDeduction> getDefectDeductionList() {
		return defectDeductionList;
	}

	public void setDefectDeductionList(List<DefectDeduction> defectDeductionList) {
		this.defectDeductionList = defectDeductionList;
	}

}
