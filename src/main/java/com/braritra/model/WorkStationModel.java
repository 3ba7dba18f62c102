/*
 * Serializable pair of a work-station id and name. Unlike the models with int ids, the id here is
 * text, and no serialVersionUID is declared.
 */
package com.braritra.model;

import java.io.Serializable;

/**
 * 工位（或工序）：编号与名称
 */
public class WorkStationModel implements Serializable {

	private String workStationId;
	private String workStationName;

	public String getWorkStationId() {
		return workStationId;
	}

	public void setWorkStationId(String workStationId) {
		this.workStationId = workStationId;
	}

	public String getWorkStationName() {
		return workStationName;
	}

	public void setWorkStationName(String workStationName) {
		this.workStationName = workStationName;
	}

}
