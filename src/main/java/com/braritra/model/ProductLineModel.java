/*
 * Groups one production line's menu code and name with its list of ProcedureModel entries, each
 * behind a plain getter and setter.
 */
package com.braritra.model;

import java.io.Serializable;
import java.util.List;

public class ProductLineModel implements Serializable{
	private static final long serialVersionUID = 1L;
  private String productLineMenuCode;
  private String productionMenuName ;
  private List<ProcedureModel> procedureList;
public String getProductLineMenuCode() {
	return productLineMenuCode;
}
public void setProductLineMenuCode(String productLineMenuCode) {
	this.productLineMenuCode = productLineMenuCode;
}
public String getProductionMenuName() {
	return productionMenuName;
}
public void setProductionMenuName(String productionMenuName) {
	this.productionMenuName = productionMenuName;
}
/**
 * Returns the stored list itself, which is null until setProcedureList is called; changes made
 * through it reach this object.
 */
public List<ProcedureModel> getProcedureList() {
	return procedureList;
}
public void setProcedureList(List<ProcedureModel> procedureList) {
	this.procedureList = procedureList;
}
  
}
