/*
 * Serializable holder for one printer's integer id and display name, filled and read only through
 * the plain accessors below.
 */
package com.braritra.model;

import java.io.Serializable;

/**
 * A barcode printer the server lists.
 */
public class PrinterModel implements Serializable {

	/**
	 * Fixed serialization version; changing it makes previously serialized instances unreadable.
	 */
	private static final long serialVersionUID = 1L;

	private int printerId;
	private String printerName;

	public int getPrinterId() {
		return printerId;
	}

	public void setPrinterId(int printerId) {
		this.printerId = printerId;
	}

	public String getPrinterName() {
		return printerName;
	}

	public void setPrinterName(String printerName) {
		this.printerName = printerName;
	}
}
