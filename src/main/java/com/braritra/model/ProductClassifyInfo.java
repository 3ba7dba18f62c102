/*
 * Carries the state behind the inspection and out-of-kiln buttons: an int review-type id, plus a
 * defect flag's int id, name and type String. Each value has a plain getter and setter.
 */
package com.braritra.model;

import java.io.Serializable;

/**
 * 送检，出窑等按钮状态控制
 */
public class ProductClassifyInfo implements Serializable{

	private static final long serialVersionUID = 1L;
	//1.送检状态的按钮:
	//注：审核类型id定义";1.送检瑕疵品，2.送检返工品，3.送检让步",未送检是4.
	private int	 GoodsLevelTypeID;
	private int DefectFlagId;
	private String DefectFlagName;
	private String DefectFlagType;
	public String getDefectFlagType() {
		return DefectFlagType;
	}
	public void setDefectFlagType(String defectFlagType) {
		DefectFlagType = defectFlagType;
	}
	public int getDefectFlagId() {
		return DefectFlagId;
	}
	public void setDefectFlagId(int defectFlagId) {
		DefectFlagId = defectFlagId;
	}
	public String getDefectFlagName() {
		return DefectFlagName;
	}
	public void setDefectFlagName(String defectFlagName) {
		DefectFlagName = defectFlagName;
	}
	/**
	 * Returns the stored code without checking it; a new instance reads 0, which is none of the
	 * codes 1 to 4 listed on the field.
	 */
	public int getGoodsLevelTypeID() {
		return GoodsLevelTypeID;
	}
	public void setGoodsLevelTypeID(int goodsLevelTypeID) {
		GoodsLevelTypeID = goodsLevelTypeID;
	}
	
}
