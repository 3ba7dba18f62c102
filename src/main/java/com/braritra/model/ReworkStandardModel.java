/*
 * Serializable record of one re-check (rework) result: the barcode and goods, the semi-check type,
 * the defect's code, name and position, the procedure, and the re-check worker code and time.
 * Every field is a String, so no value is validated or converted. A new instance has all fields
 * null until each setter is called. Its fields match SemiCheckDefectModel one for one, except that
 * the worker code and time are the re-check ones.
 */
package com.braritra.model;

import java.io.Serializable;

/**
 * 返工达标(成型月度结算明细：复检)
 */
public class ReworkStandardModel implements Serializable {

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
	 * 半检类型
	 */
	private String semiCheckTypeName;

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
	 * 工序名称
	 */
	private String procedureName;

	/**
	 * 复检工号
	 */
	private String reSemiCheckUserCode;

	/**
	 * 复检时间
	 */
	private String reSemiCheckTime;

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

	public String getSemiCheckTypeName() {
		return semiCheckTypeName;
	}

	public void setSemiCheckTypeName(String semiCheckTypeName) {
		this.semiCheckTypeName = semiCheckTypeName;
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

	public String getProcedureName() {
		return procedureName;
	}

	public void setProcedureName(String procedureName) {
		this.procedureName = procedureName;
	}

	/**
	 * Returns the code of the worker who did the re-check, as stored text; nothing links it to the
	 * procedure field.
	 */
	public String getReSemiCheckUserCode() {
		return reSemiCheckUserCode;
	}

	public void setReSemiCheckUserCode(String reSemiCheckUserCode) {
		this.reSemiCheckUserCode = reSemiCheckUserCode;
	}

	/**
	 * Returns the re-check time as stored text; this class enforces no date format, so callers
	 * must not assume one when parsing.
	 */
	public String getReSemiCheckTime() {
		return reSemiCheckTime;
	}

	public void setReSemiCheckTime(String reSemiCheckTime) {
		this.reSemiCheckTime = reSemiCheckTime;
	}

}
