/*
 * Serializable record tying a rework procedure (id, code, name) to a worker (id, code, name) and
 * to a defect's production-data id. Every value is text and is set on its own, and nothing checks
 * that the procedure, worker and production record belong together.
 */
package com.braritra.model;

import java.io.Serializable;

/**
 * A rework procedure and the worker responsible for it; ids are kept as text as the callers set them.
 */
public class ReworkProcedureInfo implements Serializable {

	/**
	 * Fixed serialization version; serialized records stay readable only while this value and the
	 * field layout match.
	 */
	private static final long serialVersionUID = 1L;

	private String reworkProcedureID;
	private String reworkProcedureCode;
	private String reworkProcedureName;
	/**
	 * The worker's id, code and name are three separate texts; setting one does not update the
	 * others.
	 */
	private String userId;
	private String userCode;
	private String userName;
	/**
	 * The production-data id is stored apart from the procedure and worker fields, and no check
	 * links them.
	 */
	private String defectProductionDataId;

	public String getReworkProcedureID() {
		return reworkProcedureID;
	}

	public void setReworkProcedureID(String reworkProcedureID) {
		this.reworkProcedureID = reworkProcedureID;
	}

	public String getReworkProcedureCode() {
		return reworkProcedureCode;
	}

	public void setReworkProcedureCode(String reworkProcedureCode) {
		this.reworkProcedureCode = reworkProcedureCode;
	}

	public String getReworkProcedureName() {
		return reworkProcedureName;
	}

	public void setReworkProcedureName(String reworkProcedureName) {
		this.reworkProcedureName = reworkProcedureName;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserCode() {
		return userCode;
	}

	public void setUserCode(String userCode) {
		this.userCode = userCode;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getDefectProductionDataId() {
		return defectProductionDataId;
	}

	public void setDefectProductionDataId(String defectProductionDataId) {
		this.defectProductionDataId = defectProductionDataId;
	}
}
