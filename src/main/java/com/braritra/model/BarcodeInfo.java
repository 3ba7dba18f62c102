/*
 * Serializable record of one scanned barcode with its goods, trademark (logo), grouting, mould,
 * order, procedure and suspension details, plus inspection remarks, a water-efficiency label and a
 * tick flag for inspection. Fields are read and written only through plain getters and setters,
 * none of which validate or convert values. The user id, logo id and barcode limit are ints that
 * default to 0. Dates and the remaining ids are Strings that default to null.
 */
package com.braritra.model;

import java.io.Serializable;

public class BarcodeInfo implements Serializable {
	/**
	 * Fixed serialization version id; changing it makes previously serialized instances
	 * unreadable.
	 */
	private static final long serialVersionUID = 1L;

	private String barcode;
	
	/**
	 * An int, so an unset user reads as 0 rather than null and cannot be told apart from a real id
	 * of 0.
	 */
	private int userId;
	
	/**
	 * Delivery time kept as an unparsed String.
	 */
	private String deliverTime;
	
	/**
	 * Also an int that defaults to 0; logoCode and logoName are separate Strings that are set
	 * independently.
	 */
	private int logoId;
	
	private String logoCode;
	
	private String logoName;
	
	private String goodsCode;
	
	private String userCode;
	
	private String groutingDate;
	
	private String mouldCode;

	/**
	 * Only stores the limit; no code in this class compares any count against it.
	 */
	private int barcodeLimitNum;

	private String orderNo;
	
	/**
	 * The field name starts with a capital letter, but its accessors are getGoodsTypeName and
	 * setGoodsTypeName, so code that goes through bean accessors sees the property goodsTypeName.
	 */
	private String GoodsTypeName;
	
	private String finishedBarCode;
	
	private String goodsModel;
	
	private String procedureName;
	
	private String groutingDailyDetailId;

	/**
	 * The suspended procedure's name and id are set by separate setters, and nothing keeps the two
	 * in step.
	 */
	private String suspendProcedureName;

	private String suspendProcedureId;

	/**
	 * Capitalised field exposed through getCertificatecode and setCertificatecode, so its bean
	 * property is certificatecode.
	 */
	private String Certificatecode;

	//检验备注
	private String remarks;

	//上架人班码
	private String BanMa;

	//水效标贴
	private String waterEfficiencyLabel;

	//用于检验勾选
	private boolean checkedFlag;


	public String getBanMa() {
		return BanMa;
	}

	/**
	 * The parameter differs from the field only in case, so the assignment needs no this
	 * qualifier.
	 */
	public void setBanMa(String banMa) {
		BanMa = banMa;
	}

	public String getRemarks() {
		return remarks;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}

	public String getWaterEfficiencyLabel() {
		return waterEfficiencyLabel;
	}

	public void setWaterEfficiencyLabel(String waterEfficiencyLabel) {
		this.waterEfficiencyLabel = waterEfficiencyLabel;
	}

	/**
	 * Not transient, so the tick state is serialized along with the data; a new instance starts
	 * unticked (false).
	 */
	public boolean isCheckedFlag() {
		return checkedFlag;
	}

	public void setCheckedFlag(boolean checkedFlag) {
		this.checkedFlag = checkedFlag;
	}

	public String getSuspendProcedureId() {
		return suspendProcedureId;
	}

	public void setSuspendProcedureId(String suspendProcedureId) {
		this.suspendProcedureId = suspendProcedureId;
	}

	public String getSuspendProcedureName() {
		return suspendProcedureName;
	}

	public String getCertificatecode() {
		return Certificatecode;
	}

	public void setCertificatecode(String certificatecode) {
		Certificatecode = certificatecode;
	}

	public void setSuspendProcedureName(String suspendProcedureName) {
		this.suspendProcedureName = suspendProcedureName;
	}

	public String getGroutingDailyDetailId() {
		return groutingDailyDetailId;
	}

	public void setGroutingDailyDetailId(String groutingDailyDetailId) {
		this.groutingDailyDetailId = groutingDailyDetailId;
	}

	public String getProcedureName() {
		return procedureName;
	}

	public void setProcedureName(String procedureName) {
		this.procedureName = procedureName;
	}

	public String getGoodsModel() {
		return goodsModel;
	}

	public void setGoodsModel(String goodsModel) {
		this.goodsModel = goodsModel;
	}

	public String getFinishedBarCode() {
		return finishedBarCode;
	}

	public void setFinishedBarCode(String finishedBarCode) {
		this.finishedBarCode = finishedBarCode;
	}

	public String getGoodsTypeName() {
		return GoodsTypeName;
	}

	public void setGoodsTypeName(String goodsTypeName) {
		GoodsTypeName = goodsTypeName;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public int getBarcodeLimitNum() {
		return barcodeLimitNum;
	}

	public void setBarcodeLimitNum(int barcodeLimitNum) {
		this.barcodeLimitNum = barcodeLimitNum;
	}

	public String getBarcode() {
		return barcode;
	}

	public void setBarcode(String barcode) {
		this.barcode = barcode;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getDeliverTime() {
		return deliverTime;
	}

	public void setDeliverTime(String deliverTime) {
		this.deliverTime = deliverTime;
	}

	public int getLogoId() {
		return logoId;
	}

	public void setLogoId(int logoId) {
		this.logoId = logoId;
	}

	public String getLogoCode() {
		return logoCode;
	}

	public void setLogoCode(String logoCode) {
		this.logoCode = logoCode;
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

	public String getUserCode() {
		return userCode;
	}

	public void setUserCode(String userCode) {
		this.userCode = userCode;
	}

	public String getGroutingDate() {
		return groutingDate;
	}

	public void setGroutingDate(String groutingDate) {
		this.groutingDate = groutingDate;
	}

	public String getMouldCode() {
		return mouldCode;
	}

	public void setMouldCode(String mouldCode) {
		this.mouldCode = mouldCode;
	}
	
}
