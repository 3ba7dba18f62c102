package com.braritra.model;

import java.io.Serializable;

/**
 * A piece taken off its kiln car by the cancel-loading screen: its product and the kiln car.
 */
public class CancelLoadKilnCarBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String goodsCode;
	private String goodsName;
	private String kilnCarCode;

	public String getGoodsCode() {
		return goodsCode;
	}

	public void setGoodsCode(String goodsCode) {
		this.goodsCode = goodsCode;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}

	public String getKilnCarCode() {
		return kilnCarCode;
	}

	public void setKilnCarCode(String kilnCarCode) {
		this.kilnCarCode = kilnCarCode;
	}
}
