/*
 * Serializable snapshot of one barcode's production details: molding line, mould number, trademark
 * code, grouting time and batch, billet date, current procedure and its finish time, worker number
 * and scan record. Every value, dates and times included, is a String that the accessors store and
 * return unchanged, so formatting is whatever the producer supplied.
 */
package com.braritra.model;

import java.io.Serializable;

public class BarcodeChangeInfo implements Serializable {
	/**
	 * Fixed serialization version id; keep it unchanged only while the field layout stays
	 * compatible, or stored or transmitted instances will fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Identifies the piece the other fields describe; it stays null until setBarCode is called.
	 */
	private String barCode;
	/**
	 * 成型线代码
	 */
	private String moldingLineCode;
	/**
	 * 模具号
	 */
	private String mouldNumber;
	/**
	 * 商标编码
	 */
	private String productCode;
	/**
	 * 注浆时间
	 */
	private String groutingTime;
	/**
	 * 做坯日期
	 */
	private String makeBilletDate;
	/**
	 * 当前工序完成时间
	 */
	private String currentProcedureFinishedTime;
	/**
	 * 当前工序
	 */
	private String currentProcedureName;
	/**
	 * 工号
	 */
	private String workNo;
	
	/**
	 * 注浆批号
	 */
	private String groutingBatchNo;
	
	/**
	 * 扫码记录
	 */
	private String barcodeRecord;
	
	

	public String getGroutingBatchNo() {
		return groutingBatchNo;
	}

	public void setGroutingBatchNo(String groutingBatchNo) {
		this.groutingBatchNo = groutingBatchNo;
	}

	/**
	 * The scan record is a single String, so any list or separator structure inside it is left to
	 * the caller to build and split.
	 */
	public String getBarcodeRecord() {
		return barcodeRecord;
	}

	public void setBarcodeRecord(String barcodeRecord) {
		this.barcodeRecord = barcodeRecord;
	}

	public String getWorkNo() {
		return workNo;
	}

	public void setWorkNo(String workNo) {
		this.workNo = workNo;
	}

	public String getBarCode() {
		return barCode;
	}

	public void setBarCode(String barCode) {
		this.barCode = barCode;
	}

	public String getMoldingLineCode() {
		return moldingLineCode;
	}

	public void setMoldingLineCode(String moldingLineCode) {
		this.moldingLineCode = moldingLineCode;
	}

	public String getMouldNumber() {
		return mouldNumber;
	}

	public void setMouldNumber(String mouldNumber) {
		this.mouldNumber = mouldNumber;
	}

	public String getProductCode() {
		return productCode;
	}

	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}

	public String getGroutingTime() {
		return groutingTime;
	}

	public void setGroutingTime(String groutingTime) {
		this.groutingTime = groutingTime;
	}

	public String getMakeBilletDate() {
		return makeBilletDate;
	}

	public void setMakeBilletDate(String makeBilletDate) {
		this.makeBilletDate = makeBilletDate;
	}

	/**
	 * The finish time is returned exactly as set, with no parsing, so comparing times means
	 * parsing this String first.
	 */
	public String getCurrentProcedureFinishedTime() {
		return currentProcedureFinishedTime;
	}

	public void setCurrentProcedureFinishedTime(String currentProcedureFinishedTime) {
		this.currentProcedureFinishedTime = currentProcedureFinishedTime;
	}

	public String getCurrentProcedureName() {
		return currentProcedureName;
	}

	public void setCurrentProcedureName(String currentProcedureName) {
		this.currentProcedureName = currentProcedureName;
	}

}
