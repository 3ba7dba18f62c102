package com.braritra.model;

import java.io.Serializable;

/**
 *	窑炉Model 
 */
public class KilnModel implements Serializable {

	/**
	 * The fields have no access modifier, so other classes in com.braritra.model can write them
	 * directly without going through the setters.
	 */
	private static final long serialVersionUID = 1L;

	// 窑炉id
	String kilinId;

	// 窑炉编码
	String kilinCode;

	// 当前批次号
	String currentBatchNo;

	public String getCurrentBatchNo() {
		return currentBatchNo;
	}

	public void setCurrentBatchNo(String currentBatchNo) {
		this.currentBatchNo = currentBatchNo;
	}

	// 财务年度
	String fiscalYear;

	public String getFiscalYear() {
		return fiscalYear;
	}

	public void setFiscalYear(String fiscalYear) {
		this.fiscalYear = fiscalYear;
	}


	public String getKilinId() {
		return kilinId;
	}

	public void setKilinId(String kilinId) {
		this.kilinId = kilinId;
	}

	public String getKilinCode() {
		return kilinCode;
	}

	public void setKilinCode(String kilinCode) {
		this.kilinCode = kilinCode;
	}

}
