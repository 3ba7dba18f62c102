/*
 * Serializable record of one defect found at the production check: the barcode and goods, the
 * grade, the procedure, the defect's code, name and position, the fine and deduction, the worker
 * code and the creation time. Every field is a String, so nothing is validated or converted on the
 * way in or out. A new instance has all fields null and is filled one setter at a time. No field
 * depends on another, so a partly filled record stays valid as far as this class is concerned.
 */
package com.braritra.model;

import java.io.Serializable;

/**
 * 成检缺陷(成型月度结算明细：成检)
 */
public class ProductionCheckDefectModel implements Serializable {

	/**
	 * Fixed serialization version; serialized records stay readable only while this value and the
	 * field layout match.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 条形码
	 */
	private String barcode;

	/**
	 * 商品编号
	 */
	private String goodsCode;

	/**
	 * 商品等级
	 */
	private String goodsLevelName;

	/**
	 * 工序名称
	 */
	private String procedureName;

	/**
	 * 缺陷编号
	 */
	private String defectCode;

	/**
	 * 缺陷名称
	 */
	private String defectName;

	/**
	 * 缺陷位置
	 */
	private String defectPositionName;

	/**
	 * 缺陷罚款
	 */
	private String defectFine;

	/**
	 * 缺陷扣除数
	 */
	private String defectDeductionNum;

	/**
	 * 工号
	 */
	private String userCode;

	/**
	 * 创建时间
	 */
	private String createTime;

	public String getBarcode() {
		return barcode;
	}

	public void setBarcode(String barcode) {
		this.barcode = barcode;
	}

	public String getGoodsCode() {
		return goodsCode;
	}

	public void setGoodsCode(String goodsCode) {
		this.goodsCode = goodsCode;
	}

	public String getGoodsLevelName() {
		return goodsLevelName;
	}

	public void setGoodsLevelName(String goodsLevelName) {
		this.goodsLevelName = goodsLevelName;
	}

	public String getProcedureName() {
		return procedureName;
	}

	public void setProcedureName(String procedureName) {
		this.procedureName = procedureName;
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

	public String getDefectPositionName() {
		return defectPositionName;
	}

	public void setDefectPositionName(String defectPositionName) {
		this.defectPositionName = defectPositionName;
	}

	/**
	 * Returns the fine as the stored text; nothing is parsed or rounded, so code that adds fines
	 * must parse them and handle null or non-numeric values itself.
	 */
	public String getDefectFine() {
		return defectFine;
	}

	public void setDefectFine(String defectFine) {
		this.defectFine = defectFine;
	}

	public String getDefectDeductionNum() {
		return defectDeductionNum;
	}

	public void setDefectDeductionNum(String defectDeductionNum) {
		this.defectDeductionNum = defectDeductionNum;
	}

	public String getUserCode() {
		return userCode;
	}

	public void setUserCode(String userCode) {
		this.userCode = userCode;
	}

	/**
	 * Returns the creation time as stored text; this class enforces no date format.
	 */
	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

}
