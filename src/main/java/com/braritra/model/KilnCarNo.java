/*
 * Plain record of a kiln car code, a kiln code and a dictionary value string, exposed only through
 * getters and setters.
 */
package com.braritra.model;

public class KilnCarNo {
	//窑车编码
	private String  kilncarCode;
	//窑炉编码
	private String kilnCode;
	/**
	 * Nothing here ties this value to either code.
	 */
	private String dictionaryValue;

	public String getKilncarCode() {
		return kilncarCode;
	}
	public void setKilncarCode(String kilncarCode) {
		this.kilncarCode = kilncarCode;
	}
	public String getKilnCode() {
		return kilnCode;
	}
	public void setKilnCode(String kilnCode) {
		this.kilnCode = kilnCode;
	}
	public String getDictionaryValue() {
		return dictionaryValue;
	}
	public void setDictionaryValue(String dictionaryValue) {
		this.dictionaryValue = dictionaryValue;
	}
}
