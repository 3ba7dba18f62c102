/*
 * Serializable holder for one production record's defect details: a barcode, goods id and grade
 * type name, the list of ProductDefectInfo entries, a special repair flag, and the procedure id,
 * name, user code and time. Every field is a plain value set and read through getters and setters
 * with no checks between fields.
 */
package com.braritra.model;

import java.io.Serializable;
import java.util.List;

public class DefectDataDetailModel implements Serializable{

	private static final long serialVersionUID = 1L;
	
	private String specialRepairFlag;
	
	private String productionDataId;
	private String goodsId;
	private String goodsLevelTypeName;
	/**
	 * Held by reference: the setter stores the caller's list and the getter hands the same object
	 * back, so later changes to that list show up here.
	 */
	private List<ProductDefectInfo> productDefectList;
	private String barcode;
	/**
	 * This field is capitalised unlike the others, but its accessors still use the usual
	 * getProcedureTime and setProcedureTime names.
	 */
	private String ProcedureTime;
	private String procedureId;
	private String procedureUserCode;
	private String procedureName;
	public String getSpecialRepairFlag() {
		return specialRepairFlag;
	}
	public void setSpecialRepairFlag(String specialRepairFlag) {
		this.specialRepairFlag = specialRepairFlag;
	}
	public String getGoodsId() {
		return goodsId;
	}
	public void setGoodsId(String goodsId) {
		this.goodsId = goodsId;
	}
	public List<ProductDefectInfo> getProductDefectList() {
		return productDefectList;
	}
	public void setProductDefectList(List<ProductDefectInfo> productDefectList) {
		this.productDefectList = productDefectList;
	}
	public String getGoodsLevelTypeName() {
		return goodsLevelTypeName;
	}
	public void setGoodsLevelTypeName(String goodsLevelTypeName) {
		this.goodsLevelTypeName = goodsLevelTypeName;
	}
	public String getBarcode() {
		return barcode;
	}
	public void setBarcode(String barcode) {
		this.barcode = barcode;
	}
	public String getProductionDataId() {
		return productionDataId;
	}
	public void setProductionDataId(String productionDataId) {
		this.productionDataId = productionDataId;
	}
	public String getProcedureId() {
		return procedureId;
	}
	public void setProcedureId(String procedureId) {
		this.procedureId = procedureId;
	}
	public String getProcedureName() {
		return procedureName;
	}
	public void setProcedureName(String procedureName) {
		this.procedureName = procedureName;
	}
	public String getProcedureUserCode() {
		return procedureUserCode;
	}
	public void setProcedureUserCode(String procedureUserCode) {
		this.procedureUserCode = procedureUserCode;
	}
	public String getProcedureTime() {
		return ProcedureTime;
	}
	public void setProcedureTime(String procedureTime) {
		// Because the field starts with a capital P, the lowercase parameter does not shadow it,
		// so plain assignment writes the field without a this. prefix.
		ProcedureTime = procedureTime;
	}
	
	
}
