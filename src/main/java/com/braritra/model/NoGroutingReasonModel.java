package com.braritra.model;

import java.io.Serializable;

/**
 * A reason for not grouting a mould; the id is the server's dictionary id as text.
 */
public class NoGroutingReasonModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private String reasonId;
	private String reasonValue;

	public String getReasonId() {
		return reasonId;
	}

	public void setReasonId(String reasonId) {
		this.reasonId = reasonId;
	}

	public String getReasonValue() {
		return reasonValue;
	}

	public void setReasonValue(String reasonValue) {
		this.reasonValue = reasonValue;
	}
}
