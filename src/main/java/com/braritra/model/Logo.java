/*
 * Holds a logo's id, code and name as Strings; each setter writes straight to its capitalised
 * field, and any field left unset reads null.
 */
package com.braritra.model;

public class Logo {
	private  String LogoId;
	private  String LogoCode;
	private  String LogoName;
	public String getLogoId() {
		return LogoId;
	}
	public void setLogoId(String logoId) {
		LogoId = logoId;
	}
	public String getLogoCode() {
		return LogoCode;
	}
	public void setLogoCode(String logoCode) {
		LogoCode = logoCode;
	}
	public String getLogoName() {
		return LogoName;
	}
	public void setLogoName(String logoName) {
		LogoName = logoName;
	}
	
}
