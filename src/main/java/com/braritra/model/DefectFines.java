/*
 * Serializable defect fine entry made of an int id and a name, whose equality and hash code depend
 * only on the id.
 */
package com.braritra.model;

import java.io.Serializable;

/**
 * 缺陷罚款
 */
public class DefectFines implements Serializable{

	private static final long serialVersionUID = 1L;
	private int DefectFinesId;
	private String  DefectFinesName;
	public int getDefectFinesId() {
		return DefectFinesId;
	}
	public void setDefectFinesId(int defectFinesId) {
		DefectFinesId = defectFinesId;
	}
	public String getDefectFinesName() {
		return DefectFinesName;
	}
	public void setDefectFinesName(String defectFinesName) {
		DefectFinesName = defectFinesName;
	}

	/**
	 * 重写该类的equals方法，用于判断两个缺陷罚款对象是否相等
	 * 
	 */
	@Override
	public boolean equals(Object obj) {
		boolean isEqual = false;
		if(obj instanceof DefectFines){
			DefectFines other = (DefectFines) obj;
			// Names are ignored here, so two entries with id 5 but different names are equal.
			if (this.DefectFinesId == other.getDefectFinesId()) { // 若缺陷罚款Id相等，则表示这两个对象是同一个
				isEqual = true;
			}
		}
		return isEqual;
	}

	@Override
	public int hashCode() {
		// Returning the id keeps the hash consistent with equals, which compares nothing else.
		return DefectFinesId;
	}
}
