/*
 * Serializable scrap-reason entry: an integer dictionary id, the reason text and the scrap type it
 * belongs to, also text.
 */
package com.braritra.model;

import java.io.Serializable;

/**
 * A scrap reason (dictionary entry) and the scrap type it belongs to.
 */
public class ScrapReason implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Primitive int, so an unset id reads as 0 and cannot be told apart from a real id of 0.
	 */
	private int dictionaryId;
	private String dictionaryValue;
	private String scrapType;

	public int getDictionaryId() {
		return dictionaryId;
	}

	public void setDictionaryId(int dictionaryId) {
		this.dictionaryId = dictionaryId;
	}

	public String getDictionaryValue() {
		return dictionaryValue;
	}

	public void setDictionaryValue(String dictionaryValue) {
		this.dictionaryValue = dictionaryValue;
	}

	public String getScrapType() {
		return scrapType;
	}

	public void setScrapType(String scrapType) {
		this.scrapType = scrapType;
	}
}
