/*
 * Serializable holder of four String fields named in upper case, each with a plain getter and
 * setter and no validation.
 */
package com.braritra.model;

import java.io.Serializable;

public class CancelFinishedProductInspectionInfo implements Serializable {
	private String  INPROCEDURENAME;
	private String GOODSTYPENAME;
	private String GOODSLEVELTYPE;
	private String  BARUSERNAME;

	public String getBARUSERNAME() {
		return BARUSERNAME;
	}

	/**
	 * The setter parameters use an odd capitalisation only so they differ from the field names,
	 * which lets each assignment omit the this qualifier.
	 */
	public void setBARUSERNAME(String bARUSERNAME) {
		BARUSERNAME = bARUSERNAME;
	}

	public String getGOODSLEVELTYPE() {
		return GOODSLEVELTYPE;
	}

	public void setGOODSLEVELTYPE(String gOODSLEVELTYPE) {
		GOODSLEVELTYPE = gOODSLEVELTYPE;
	}

	public String getINPROCEDURENAME() {
		return INPROCEDURENAME;
	}

	public void setINPROCEDURENAME(String iNPROCEDURENAME) {
		INPROCEDURENAME = iNPROCEDURENAME;
	}

	public String getGOODSTYPENAME() {
		return GOODSTYPENAME;
	}

	public void setGOODSTYPENAME(String gOODSTYPENAME) {
		GOODSTYPENAME = gOODSTYPENAME;
	}
}
