/*
 * Holds a report source's int id, its code and name, and a related procedure id, each stored and
 * returned as given by its accessor pair.
 */
package com.braritra.model;

public class ReportSource 
{
	private int reportSourceId;
	private String reportSourceCode;
	private String sProcedureId;
	
	/**
	 * The accessors keep the field's lowercase s, giving getsProcedureId rather than
	 * getSProcedureId; this id is a String, unlike the int reportSourceId.
	 */
	public String getsProcedureId() {
		return sProcedureId;
	}
	public void setsProcedureId(String sProcedureId) {
		this.sProcedureId = sProcedureId;
	}
	private String reportSourceName;
	
	public int getReportSourceId() {
		return reportSourceId;
	}
	public void setReportSourceId(int reportSourceId) {
		this.reportSourceId = reportSourceId;
	}
	public String getReportSourceCode() {
		return reportSourceCode;
	}
	public void setReportSourceCode(String reportSourceCode) {
		this.reportSourceCode = reportSourceCode;
	}
	public String getReportSourceName() {
		return reportSourceName;
	}
	public void setReportSourceName(String reportSourceName) {
		this.reportSourceName = reportSourceName;
	}
	
}
