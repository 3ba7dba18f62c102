/*
 * Serializable bundle of barcode, external code, goods type and trademark names, goods code, two
 * specification fields, grouting worker and date, deliverer, billet date, package count, outlet
 * distance, print time, and material code and remark. Every field is a String with a plain getter
 * and setter, so counts, distances and dates arrive already formatted and nothing here converts or
 * checks them.
 */
package com.braritra.model;

import java.io.Serializable;

public class BarcodePrintInfoModel implements Serializable{


	/**
	 * Fixed serialization version id; leave it unchanged unless the serialized form changes
	 * incompatibly.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 条码
	 */
	private String barcode;

	/**
	 * 外部清单代码
	 */
	private String outOnlyCode;

	/**
	 * 商标类型名字
	 */
	private String goodsTypeName;

	/**
	 * 商标名字
	 */
	private String logoName;

	/**
	 * 商标编码
	 */
	private String goodsCode;

	/**
	 * 规格
	 */
	private String goodsModel;

	/**
	 * 规格2
	 */
	private String goodsSpecification;

	/**
	 * 注浆工id
	 */
	private String groutingUserCode;

	/**
	 * 注浆日期
	 */
	private String groutingDate;

	/**
	 * 发货人编码
	 */
	private String deliverUserCode;

	/**
	 * 做坯日期
	 */
	private String billetDate;

	/**
	 * 包装个数
	 */
	private String packageNum;

	/**
	 * 水经距离
	 */
	private String outletDistance;
	/**
	 * 打印日期
	 */
	private String printTime;
	/**
	 * 物料编码
	 */
	private String materialCode;
	/**
	 * 物料备注
	 */
	private String materialRemark;

	public String getBarcode() {
		return barcode;
	}

	public void setBarcode(String barcode) {
		this.barcode = barcode;
	}

	public String getOutOnlyCode() {
		return outOnlyCode;
	}

	public void setOutOnlyCode(String outOnlyCode) {
		this.outOnlyCode = outOnlyCode;
	}

	public String getGoodsTypeName() {
		return goodsTypeName;
	}

	public void setGoodsTypeName(String goodsTypeName) {
		this.goodsTypeName = goodsTypeName;
	}

	public String getLogoName() {
		return logoName;
	}

	public void setLogoName(String logoName) {
		this.logoName = logoName;
	}

	public String getGoodsCode() {
		return goodsCode;
	}

	public void setGoodsCode(String goodsCode) {
		this.goodsCode = goodsCode;
	}

	public String getGoodsModel() {
		return goodsModel;
	}

	public void setGoodsModel(String goodsModel) {
		this.goodsModel = goodsModel;
	}

	/**
	 * goodsSpecification and goodsModel are independent fields, and setting one never fills or
	 * clears the other.
	 */
	public String getGoodsSpecification() {
		return goodsSpecification;
	}

	public void setGoodsSpecification(String goodsSpecification) {
		this.goodsSpecification = goodsSpecification;
	}

	public String getGroutingUserCode() {
		return groutingUserCode;
	}

	public void setGroutingUserCode(String groutingUserCode) {
		this.groutingUserCode = groutingUserCode;
	}

	public String getGroutingDate() {
		return groutingDate;
	}

	public void setGroutingDate(String groutingDate) {
		this.groutingDate = groutingDate;
	}

	public String getDeliverUserCode() {
		return deliverUserCode;
	}

	public void setDeliverUserCode(String deliverUserCode) {
		this.deliverUserCode = deliverUserCode;
	}

	public String getBilletDate() {
		return billetDate;
	}

	public void setBilletDate(String billetDate) {
		this.billetDate = billetDate;
	}

	/**
	 * The package count is held as a String, so parse it before arithmetic and expect null when it
	 * has not been set.
	 */
	public String getPackageNum() {
		return packageNum;
	}

	public void setPackageNum(String packageNum) {
		this.packageNum = packageNum;
	}

	/**
	 * The distance is a String with no unit or numeric check applied here.
	 */
	public String getOutletDistance() {
		return outletDistance;
	}

	public void setOutletDistance(String outletDistance) {
		this.outletDistance = outletDistance;
	}

	/**
	 * The print time is whatever String the caller supplies; this class never stamps it
	 * automatically.
	 */
	public String getPrintTime() {
		return printTime;
	}

	public void setPrintTime(String printTime) {
		this.printTime = printTime;
	}

	public String getMaterialCode() {
		return materialCode;
	}

	public void setMaterialCode(String materialCode) {
		this.materialCode = materialCode;
	}

	public String getMaterialRemark() {
		return materialRemark;
	}

	public void setMaterialRemark(String materialRemark) {
		this.materialRemark = materialRemark;
	}

}
