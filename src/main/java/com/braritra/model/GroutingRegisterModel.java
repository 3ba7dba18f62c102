/*
 * Serializable record of one grouting registration: daily report id, worker number and monitor,
 * barcode, loss-billet flag, mould and goods codes, trademark, whether grouting took place and, if
 * not, the reason, all held without checks.
 */
package com.braritra.model;

import java.io.Serializable;

/**
 * 灌浆登记Model类
 *
 */
public class GroutingRegisterModel implements Serializable{

	private static final long serialVersionUID = 1L;

	// 灌浆登记报表id
	private String groutingDailyId;

	// 灌浆挂职编码
	private String groutingWorkNo;

	// 灌浆旁站监督人
	private String groutingMonitor;

	private String barcode;

	// 是否废坯
	private String lossBilletFlag;
	
	private String mouldCode;
	
	private String goodsCode;
	
	private String trademark;
	
	//是否灌浆
	private boolean groutingFlag;
	//不灌浆原因
	private String noGroutingReason;
	
	

	/**
	 * A String here, unlike the int groutingDailyId in GroutingDaily.
	 */
	public String getGroutingDailyId() {
		return groutingDailyId;
	}

	public void setGroutingDailyId(String groutingDailyId) {
		this.groutingDailyId = groutingDailyId;
	}

	public String getGroutingWorkNo() {
		return groutingWorkNo;
	}

	public void setGroutingWorkNo(String groutingWorkNo) {
		this.groutingWorkNo = groutingWorkNo;
	}

	public String getGroutingMonitor() {
		return groutingMonitor;
	}

	public void setGroutingMonitor(String groutingMonitor) {
		this.groutingMonitor = groutingMonitor;
	}

	public String getBarcode() {
		return barcode;
	}

	public void setBarcode(String barcode) {
		this.barcode = barcode;
	}

	/**
	 * Text, not a boolean; this class places no limit on its values.
	 */
	public String getLossBilletFlag() {
		return lossBilletFlag;
	}

	public void setLossBilletFlag(String lossBilletFlag) {
		this.lossBilletFlag = lossBilletFlag;
	}

	public String getMouldCode() {
		return mouldCode;
	}

	public void setMouldCode(String mouldCode) {
		this.mouldCode = mouldCode;
	}

	public String getGoodsCode() {
		return goodsCode;
	}

	public void setGoodsCode(String goodsCode) {
		this.goodsCode = goodsCode;
	}

	public String getTrademark() {
		return trademark;
	}

	public void setTrademark(String trademark) {
		this.trademark = trademark;
	}

	/**
	 * A boolean here, while GroutingLineDetailModel keeps its grouting flag as a String, so a
	 * value moving between the two has to change type.
	 */
	public boolean isGroutingFlag() {
		return groutingFlag;
	}

	public void setGroutingFlag(boolean groutingFlag) {
		this.groutingFlag = groutingFlag;
	}

	/**
	 * Set separately from groutingFlag; nothing clears the reason when the flag is true.
	 */
	public String getNoGroutingReason() {
		return noGroutingReason;
	}

	public void setNoGroutingReason(String noGroutingReason) {
		this.noGroutingReason = noGroutingReason;
	}

	
	

}
