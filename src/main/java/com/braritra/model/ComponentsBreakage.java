/*
 * Mutable row describing one component consumed in a scrap transfer: scrap id, material number,
 * component code, external code and name, unit, actual and maximum consumption, barcode, confirm
 * and check flags, and a selection flag. The quantities are doubles and the rest are Strings, all
 * reached through plain accessors that neither validate nor round values.
 */
package com.braritra.model;

public class ComponentsBreakage {
	private static final long serialVersionUID = 1L;
	/**
	 * cpmmitfalg验证是否提交更新本地
	 */
	private String CHECKFLAG;
	/**
	 * 转移单号（一车转移单号）
	 */
	private String scrapId;
	/**
	 * 物料编号
	 */
	private String matnr;
	
	
	/**
	 * 组件外部代码
	 */
	private String idnrkOnlyCode;
	
	/**
	 * 组件名称
	 */
	private String idnrkName;
	/**
	 * 组件代码
	 */
	private String idnrk;
	
	/**
	 * 单位
	 */
	private String meins;
	/**
	 * 实际消耗量
	 */
	private double mengesum;
	
	/**
	 * 组件 修改最大值 备用
	 */
	private double maxMengesum;
	
	/**
	 * 条码
	 */
	private String barCode;
	
	/**
	 * 是否确认
	 */
	private String ISCONFIRM;
	
	/**
	 * 是否选中
	 */
	private boolean isSelected;

	/**
	 * The accessors are named isSelected and setSelected, so the bean property is selected, even
	 * though the field itself is named isSelected.
	 */
	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	/**
	 * The check and confirm flags are Strings whose allowed values are set by callers, not checked
	 * here.
	 */
	public String getCHECKFLAG() {
		return CHECKFLAG;
	}

	public void setCHECKFLAG(String cHECKFLAG) {
		CHECKFLAG = cHECKFLAG;
	}

	public String getBarCode() {
		return barCode;
	}

	public void setBarCode(String barCode) {
		this.barCode = barCode;
	}

	public String getISCONFIRM() {
		return ISCONFIRM;
	}

	public void setISCONFIRM(String iSCONFIRM) {
		ISCONFIRM = iSCONFIRM;
	}

	public String getMatnr() {
		return matnr;
	}

	public void setMatnr(String matnr) {
		this.matnr = matnr;
	}

	public String getIdnrk() {
		return idnrk;
	}

	public void setIdnrk(String idnrk) {
		this.idnrk = idnrk;
	}

	public String getMeins() {
		return meins;
	}

	public void setMeins(String meins) {
		this.meins = meins;
	}

	public String getIdnrkName() {
		return idnrkName;
	}

	public void setIdnrkName(String idnrkName) {
		this.idnrkName = idnrkName;
	}

	public String getIdnrkOnlyCode() {
		return idnrkOnlyCode;
	}

	public void setIdnrkOnlyCode(String idnrkOnlyCode) {
		this.idnrkOnlyCode = idnrkOnlyCode;
	}

	/**
	 * The actual consumption is a plain double, and nothing here compares it with maxMengesum or
	 * rejects negative values.
	 */
	public double getMengesum() {
		return mengesum;
	}

	public void setMengesum(double mengesum) {
		this.mengesum = mengesum;
	}

	public String getScrapId() {
		return scrapId;
	}

	public void setScrapId(String scrapId) {
		this.scrapId = scrapId;
	}

	/**
	 * Defaults to 0.0 until set.
	 */
	public double getMaxMengesum() {
		return maxMengesum;
	}

	public void setMaxMengesum(double maxMengesum) {
		this.maxMengesum = maxMengesum;
	}

	
}
