/*
 * Holds an audit status as a numeric id and a display name, with plain getters and setters.
 */
package com.braritra.model;

import java.io.Serializable;

/**
 * 审核状态：编号与名称
 */
public class AuditStatus implements Serializable {

	/**
	 * Reads 0 until set.
	 */
	private int auditStatusId;
	private String auditStatusName;

	public int getAuditStatusId() {
		return auditStatusId;
	}

	public void setAuditStatusId(int auditStatusId) {
		this.auditStatusId = auditStatusId;
	}

	public String getAuditStatusName() {
		return auditStatusName;
	}

	public void setAuditStatusName(String auditStatusName) {
		this.auditStatusName = auditStatusName;
	}

}
