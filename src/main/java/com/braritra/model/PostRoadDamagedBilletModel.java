/*
 * Holds one scrapped-blank record: barcode, goods code, the procedure, type and reason of
 * scrapping, the responsible procedure, the responsible person's number, and the date it was
 * submitted for audit. All eight values are Strings passed through plain getters and setters, with
 * no check that they agree with each other.
 */
package com.braritra.model;

import java.io.Serializable;

public class PostRoadDamagedBilletModel implements Serializable {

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
	 * 报废工序
	 */
	private String scrapProcedureName;

	/**
	 * 报废类型
	 */
	private String scrapTypeName;

	/**
	 * 报废原因
	 */
	private String scrapReason;

	/**
	 * 责任工序
	 */
	private String dutyProcedureName;

	/**
	 * 责任人工号
	 */
	private String dutyUserCode;

	/**
	 * 提交审核日期
	 */
	private String auditDate;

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

	public String getScrapProcedureName() {
		return scrapProcedureName;
	}

	public void setScrapProcedureName(String scrapProcedureName) {
		this.scrapProcedureName = scrapProcedureName;
	}

	public String getScrapTypeName() {
		return scrapTypeName;
	}

	public void setScrapTypeName(String scrapTypeName) {
		this.scrapTypeName = scrapTypeName;
	}

	public String getScrapReason() {
		return scrapReason;
	}

	public void setScrapReason(String scrapReason) {
		this.scrapReason = scrapReason;
	}

	/**
	 * Kept separate from the scrap procedure, so one record can name the procedure where scrapping
	 * happened and a different procedure held responsible.
	 */
	public String getDutyProcedureName() {
		return dutyProcedureName;
	}

	public void setDutyProcedureName(String dutyProcedureName) {
		this.dutyProcedureName = dutyProcedureName;
	}

	public String getDutyUserCode() {
		return dutyUserCode;
	}

	public void setDutyUserCode(String dutyUserCode) {
		this.dutyUserCode = dutyUserCode;
	}

	/**
	 * Stored as whatever date text the caller gives, with no format imposed; parse it before
	 * comparing dates.
	 */
	public String getAuditDate() {
		return auditDate;
	}

	public void setAuditDate(String auditDate) {
		this.auditDate = auditDate;
	}
}
