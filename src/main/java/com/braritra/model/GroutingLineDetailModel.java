/*
 * Serializable row for one grouting line detail: daily id, line and mould codes, goods code, logo
 * name, a grouting flag, a scrap flag and a barcode, plus the reason a mould was not grouted, held
 * three ways. The reason text, the reason list and the chosen reason model are separate fields,
 * and no setter updates the others.
 */
package com.braritra.model;

import java.io.Serializable;
import java.util.List;

public class GroutingLineDetailModel implements Serializable{

	private static final long serialVersionUID = 1L;
	/**
	 * A String here, while GroutingDaily keeps its daily id as an int.
	 */
	private String groutingDailyId;
	private String groutingLineCode;
	private String groutingMouldCode;
	private String goodsCode;
	private String logoName;
	/**
	 * Kept as a String, whereas GroutingRegisterModel holds its grouting flag as a boolean.
	 */
	private String groutingFlag;
	/**
	 * Free text that is stored apart from noGroutingReasonModel and is not filled in from it.
	 */
	private String noGroutingReason;
	/**
	 * Held by reference: the setter keeps the caller's list and the getter returns the same
	 * object.
	 */
	private List<NoGroutingReasonModel> noGroutingReasonList;
	/**
	 * Not checked against noGroutingReasonList; it may hold a model that is not in that list.
	 */
	private NoGroutingReasonModel noGroutingReasonModel;
	/**
	 * An int that reads 0 until set; this class gives its values no meaning.
	 */
	private int scrapFlag;
	private String barcode;
	
	
	public String getBarcode() {
		return barcode;
	}
	public void setBarcode(String barcode) {
		this.barcode = barcode;
	}
	public int getScrapFlag() {
		return scrapFlag;
	}
	public void setScrapFlag(int scrapFlag) {
		this.scrapFlag = scrapFlag;
	}
	public NoGroutingReasonModel getNoGroutingReasonModel() {
		return noGroutingReasonModel;
	}
	public void setNoGroutingReasonModel(NoGroutingReasonModel noGroutingReasonModel) {
		this.noGroutingReasonModel = noGroutingReasonModel;
	}
	public List<NoGroutingReasonModel> getNoGroutingReasonList() {
		return noGroutingReasonList;
	}
	public void setNoGroutingReasonList(List<NoGroutingReasonModel> noGroutingReasonList) {
		this.noGroutingReasonList = noGroutingReasonList;
	}
	public String getGroutingDailyId() {
		return groutingDailyId;
	}
	public void setGroutingDailyId(String groutingDailyId) {
		this.groutingDailyId = groutingDailyId;
	}
	public String getGroutingLineCode() {
		return groutingLineCode;
	}
	public void setGroutingLineCode(String groutingLineCode) {
		this.groutingLineCode = groutingLineCode;
	}
	public String getGroutingMouldCode() {
		return groutingMouldCode;
	}
	public void setGroutingMouldCode(String groutingMouldCode) {
		this.groutingMouldCode = groutingMouldCode;
	}
	public String getGoodsCode() {
		return goodsCode;
	}
	public void setGoodsCode(String goodsCode) {
		this.goodsCode = goodsCode;
	}
	public String getLogoName() {
		return logoName;
	}
	public void setLogoName(String logoName) {
		this.logoName = logoName;
	}
	public String getGroutingFlag() {
		return groutingFlag;
	}
	public void setGroutingFlag(String groutingFlag) {
		this.groutingFlag = groutingFlag;
	}
	
	
}
