package com.braritra.model;

import java.io.Serializable;

/**
 * One row of the kiln car statistics: a kiln car, the time of the procedure, a product code and
 * how many pieces of it.
 */
public class KilnCarStatisticsModel implements Serializable {

	private static final long serialVersionUID = 1L;
	private String kilncarCode;
	private String createTime;
	private String goodsCode;
	private int count;

	public String getKilncarCode() {
		return kilncarCode;
	}

	public void setKilncarCode(String kilncarCode) {
		this.kilncarCode = kilncarCode;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getGoodsCode() {
		return goodsCode;
	}

	public void setGoodsCode(String goodsCode) {
		this.goodsCode = goodsCode;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
