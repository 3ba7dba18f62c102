/*
 * Key/value pair of strings for a kiln car entry; the value field is declared after its accessors,
 * which still reach it.
 */
package com.braritra.model;

public class KilnLocation   {

	//窑车的键
	private String KilnCarKey;

	public String getKilnCarKey() {
		return KilnCarKey;
	}

	public void setKilnCarKey(String kilnCarKey) {
		KilnCarKey = kilnCarKey;
	}

	public String getKilnCarValue() {
		return KilnCarValue;
	}

	public void setKilnCarValue(String kilnCarValue) {
		KilnCarValue = kilnCarValue;
	}

	//窑车的值
	private String KilnCarValue;

}
