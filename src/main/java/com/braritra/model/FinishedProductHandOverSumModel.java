package com.braritra.model;

/**
 * One row of the finished-product hand-over summary: order (invoice) number, product model and
 * the formatted quantity.
 */
public class FinishedProductHandOverSumModel {
	//单号
	private String invoiceNo;
	//型号
	private String model;
	//数量
	private String quantity;

	public String getInvoiceNo() {
		return invoiceNo;
	}
	public void setInvoiceNo(String invoiceNo) {
		this.invoiceNo = invoiceNo;
	}
	public String getModel() {
		return model;
	}
	public void setModel(String model) {
		this.model = model;
	}
	public String getQuantity() {
		return quantity;
	}
	public void setQuantity(String quantity) {
		this.quantity = quantity;
	}
}
