/*
 * Describes one procedure with an int id, a menu code and name, a procedure model String, an int
 * model type and an int glaze-change marker, each behind a plain getter and setter.
 */
package com.braritra.model;

public class ProcedureModel {
	private int  procedureId;
	private String procedureMenuCode;
	private String procedureMenuName;
	private String  procedureModel;
	private int  modelType;
	private int  isGlazeChange;
	
	
	
	public String getProcedureMenuCode() {
		return procedureMenuCode;
	}
	public void setProcedureMenuCode(String procedureMenuCode) {
		this.procedureMenuCode = procedureMenuCode;
	}
	public String getProcedureMenuName() {
		return procedureMenuName;
	}
	public void setProcedureMenuName(String procedureMenuName) {
		this.procedureMenuName = procedureMenuName;
	}
	public int getProcedureId() {
		return procedureId;
	}
	public void setProcedureId(int procedureId) {
		this.procedureId = procedureId;
	}
	public String getProcedureModel() {
		return procedureModel;
	}
	public void setProcedureModel(String procedureModel) {
		this.procedureModel = procedureModel;
	}
	public int getModelType() {
		return modelType;
	}
	public void setModelType(int modelType) {
		this.modelType = modelType;
	}
	/**
	 * Held as an int rather than a boolean, so any value can be stored. Callers decide which
	 * values mean change or no change, and an unset instance reads 0.
	 */
	public int getIsGlazeChange() {
		return isGlazeChange;
	}
	public void setIsGlazeChange(int isGlazeChange) {
		this.isGlazeChange = isGlazeChange;
	}
	
	
}
