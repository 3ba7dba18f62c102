/*
 * Groups one defect record of a semi-check rework: its ids and remarks as text, a delete flag and
 * a value flag, and references to a defect number, a defect location, a rework item, a responsible
 * procedure and a list of responsible people. The accessors hand out and take the referenced
 * objects themselves, with no copying, so a change made through a returned object also appears in
 * this record.
 */
package com.braritra.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SemiCheckDefectInfo implements Serializable 
{
	private static final long serialVersionUID = 1L;
	private String semiReworkDefectID	;//Id
	private String semiReworkID;//半复检码Id
	private String Remarks;//备注
	/**
	 * deleteFlag is text while valueFlag is an int; neither is limited to particular values here.
	 */
	private String deleteFlag;
	private int valueFlag;
	private DefectNo defectNo;//缺陷码
	private DefectLocation defectLocation;//缺陷位置
	private WorkNo workno;//返工窑具
	/**
	 * Starts as an empty ArrayList, so a fresh instance returns a usable list; setDutyPersonList
	 * replaces it with the caller's list, which may be null, and later changes to that list are
	 * seen here.
	 */
	private List<DutyPerson> dutyPersonList = new ArrayList<DutyPerson>();//责任人
	private ReworkProcedureInfo responsibilityProcedure;//责任工序
	public int getValueFlag() {
		return valueFlag;
	}
	public void setValueFlag(int valueFlag) {
		this.valueFlag = valueFlag;
	}
	public String getSemiReworkDefectID() {
		return semiReworkDefectID;
	}
	public void setSemiReworkDefectID(String semiReworkDefectID) {
		this.semiReworkDefectID = semiReworkDefectID;
	}
	public String getSemiReworkID() {
		return semiReworkID;
	}
	public void setSemiReworkID(String semiReworkID) {
		this.semiReworkID = semiReworkID;
	}
	public String getRemarks() {
		return Remarks;
	}
	public void setRemarks(String remarks) {
		Remarks = remarks;
	}
	public String getDeleteFlag() {
		return deleteFlag;
	}
	public void setDeleteFlag(String deleteFlag) {
		this.deleteFlag = deleteFlag;
	}
	public DefectNo getDefectNo() {
		return defectNo;
	}
	public void setDefectNo(DefectNo defectNo) {
		this.defectNo = defectNo;
	}
	public DefectLocation getDefectLocation() {
		return defectLocation;
	}
	public void setDefectLocation(DefectLocation defectLocation) {
		this.defectLocation = defectLocation;
	}
	public WorkNo getWorkno() {
		return workno;
	}
	public void setWorkno(WorkNo workno) {
		this.workno = workno;
	}
	public List<DutyPerson> getDutyPersonList() {
		return dutyPersonList;
	}
	public void setDutyPersonList(List<DutyPerson> dutyPersonList) {
		this.dutyPersonList = dutyPersonList;
	}
	public ReworkProcedureInfo getResponsibilityProcedure() {
		return responsibilityProcedure;
	}
	public void setResponsibilityProcedure(ReworkProcedureInfo responsibilityProcedure) {
		this.responsibilityProcedure = responsibilityProcedure;
	}
}
