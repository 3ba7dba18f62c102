/*
 * Serializable record of one semi-check defect: the barcode and goods, the semi-check type, the
 * defect's code, name and position, the procedure, and the semi-check worker code and time. Every
 * field is a String and starts null, and nothing checks the values. Its fields match
 * ReworkStandardModel one for one, except that the worker code and time are those of the first
 * semi-check, not the re-check.
 */
package com.braritra.model;

import java.io.Serializable;

/**
 * 半检缺陷(成型月度结算明细：半检)
 */
public class SemiCheckDefectModel implements Serializable {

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
	 * 半检工号
	 */
	private String semiCheckUserCode;

	/**
	 * 半检时间
	 */
	private String semiCheckTime;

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

	public String getSemiCheckUserCode() {
		return semiCheckUserCode;
	}

	public void setSemiCheckUserCode(String semiCheckUserCode) {
		this.semiCheckUserCode = semiCheckUserCode;
	}

	/**
	 * Returns the semi-check time as stored text; no date format is enforced here.
	 */
	public String getSemiCheckTime() {
		return semiCheckTime;
	}

	public void setSemiCheckTime(String semiCheckTime) {
		this.semiCheckTime = semiCheckTime;
	}

}
