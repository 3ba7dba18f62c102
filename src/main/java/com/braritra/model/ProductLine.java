/*
 * Holds one production line menu entry: a procedure model, a menu code and name, and a model type
 * and procedure id stored as doubles, each with plain accessors.
 */
package com.braritra.model;

/**
 * 生产线Model
 */
public class ProductLine {

	private String procedureModel;
	private String menuCode;
	private String menuName;
	private double  modelType;
	private  double procedureId;
	public double getProcedureId() {
		return procedureId;
	}
	public void setProcedureId(double procedureId) {
		this.procedureId = procedureId;
	}
	
	public double getModelType() {
		return modelType;
	}
	public void setModelType(double modelType) {
		this.modelType = modelType;
	}
	public String getMenuCode() {
		return menuCode;
	}
	public void setMenuCode(String menuCode) {
		this.menuCode = menuCode;
	}
	public String getMenuName() {
		return menuName;
	}
	public void setMenuName(String menuName) {
		this.menuName = menuName;
	}
	/**
	 * Overload that takes an int, which widens to double: setProcedureId(3) stores 3.0, and
	 * getProcedureId returns 3.0. An int argument selects this overload and a double argument
	 * selects the one above.
	 */
	public void setProcedureId(int procedureId) {
		this.procedureId = procedureId;
	}
	public String getProcedureModel() {
		return procedureModel;
	}
	public void setProcedureModel(String procedureModel) {
		this.procedureModel = procedureModel;
	}
}
