/*
 * Serializable pairing of one ClassConfigInfo with a list of DutyPerson entries; the setters store
 * the given references and the getters return them unchanged.
 */
package com.braritra.model;

import java.io.Serializable;
import java.util.List;

public class ClassSetDetailInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	
	private ClassConfigInfo classConfigInfo;
	
	private List<DutyPerson> dutyPersonList;

	public ClassConfigInfo getClassConfigInfo() {
		return classConfigInfo;
	}

	public void setClassConfigInfo(ClassConfigInfo classConfigInfo) {
		this.classConfigInfo = classConfigInfo;
	}

	/**
	 * Returns the stored list itself, so a caller's changes to it show up here; it is null until a
	 * list is set.
	 */
	public List<DutyPerson> getDutyPersonList() {
		return dutyPersonList;
	}

	public void setDutyPersonList(List<DutyPerson> dutyPersonList) {
		this.dutyPersonList = dutyPersonList;
	}

}
