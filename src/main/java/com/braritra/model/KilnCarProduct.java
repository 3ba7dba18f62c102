/*
 * Holds one product on a kiln car: barcode, goods code, trademark, position on the car, user code,
 * creator and creation time, all as Strings.
 */
package com.braritra.model;

import java.io.Serializable;

/**
 * One product on a kiln car, as the kiln car status query lists it.
 */
public class KilnCarProduct implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized copies readable while compatible fields are added.
	 */
	private static final long serialVersionUID = 1L;
	private String barcode;
	/**
	 * The accessors keep the lower-case spelling, getGoodscode and getKilncarPosition, so
	 * name-based lookups must match it.
	 */
	private String goodscode;
	private String trademark;
	private String kilncarPosition;
	private String userCode;
	/**
	 * The accessor keeps this spelling as getCreater.
	 */
	private String creater;
	/**
	 * Kept as text; nothing here parses the time.
	 */
	private String createTime;

	public String getBarcode() {
		return barcode;
	}

	public void setBarcode(String barcode) {
		this.barcode = barcode;
	}

	public String getGoodscode() {
		return goodscode;
	}

	public void setGoodscode(String goodscode) {
		this.goodscode = goodscode;
	}

	public String getTrademark() {
		return trademark;
	}

	public void setTrademark(String trademark) {
		this.trademark = trademark;
	}

	public String getKilncarPosition() {
		return kilncarPosition;
	}

	public void setKilncarPosition(String kilncarPosition) {
		this.kilncarPosition = kilncarPosition;
	}

	public String getUserCode() {
		return userCode;
	}

	public void setUserCode(String userCode) {
		this.userCode = userCode;
	}

	public String getCreater() {
		return creater;
	}

	public void setCreater(String creater) {
		this.creater = creater;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
}
