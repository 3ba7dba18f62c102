package com.braritra.model;

import java.io.Serializable;

/**
 * A grouting batch number, one entry of the batch-number drop-down.
 */
public class BatchNoModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private String batchNo;

	public String getBatchNo() {
		return batchNo;
	}

	public void setBatchNo(String batchNo) {
		this.batchNo = batchNo;
	}
}
