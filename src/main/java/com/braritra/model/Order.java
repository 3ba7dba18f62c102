/*
 * Holds an order or trial order as a numeric id and an order number.
 */
package com.braritra.model;

import java.io.Serializable;

/**
 * 订单（或实验单）：编号与单号
 */
public class Order implements Serializable {

	private int orderId;
	private String orderNo;

	public int getOrderId() {
		return orderId;
	}

	public void setOrderId(int orderId) {
		this.orderId = orderId;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

}
