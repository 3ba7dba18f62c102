/*
 * Serializable description of a grouting line: its id, code and name, a mould type id, a batch
 * number, a separate line code field and a detail id, all set and read without validation.
 */
package com.braritra.model;

import java.io.Serializable;

/**
 * 
 * 灌浆线信息类
 *
 */
public class GroutingLine implements Serializable{
	
	private static final long serialVersionUID = 1L;

	//灌浆线id
	private int groutingLineId;
	
	//灌浆线编码
	private String groutingLineCode;
	
	//灌浆线名称
	private String groutingLineName;

	//灌浆线模具类型id
	private int gMouldTypeId;

	//批次号
	private String hBatchNo;

	//灌浆线编号
	private String hLineCode;
	
	//灌浆明细Id
	private int groutingLineDetailId;


	/**
	 * The accessors keep the field's lowercase h prefix, giving gethLineCode and sethLineCode
	 * rather than getHLineCode.
	 */
	public String gethLineCode() {
		return hLineCode;
	}

	public void sethLineCode(String hLineCode) {
		this.hLineCode = hLineCode;
	}

	public String gethBatchNo() {
		return hBatchNo;
	}

	public void sethBatchNo(String hBatchNo) {
		this.hBatchNo = hBatchNo;
	}

	/**
	 * Int ids read 0 until set, so an unset id cannot be told apart from an id of 0.
	 */
	public int getGroutingLineId() {
		return groutingLineId;
	}

	public void setGroutingLineId(int groutingLineId) {
		this.groutingLineId = groutingLineId;
	}

	public String getGroutingLineCode() {
		return groutingLineCode;
	}

	public void setGroutingLineCode(String groutingLineCode) {
		this.groutingLineCode = groutingLineCode;
	}

	public String getGroutingLineName() {
		return groutingLineName;
	}

	public void setGroutingLineName(String groutingLineName) {
		this.groutingLineName = groutingLineName;
	}

	/**
	 * As with the h fields, the lowercase g prefix stays in the accessor names: getgMouldTypeId
	 * and setgMouldTypeId.
	 */
	public int getgMouldTypeId() {
		return gMouldTypeId;
	}

	public void setgMouldTypeId(int gMouldTypeId) {
		this.gMouldTypeId = gMouldTypeId;
	}

	public int getGroutingLineDetailId() {
		return groutingLineDetailId;
	}

	public void setGroutingLineDetailId(int groutingLineDetailId) {
		this.groutingLineDetailId = groutingLineDetailId;
	}



}
