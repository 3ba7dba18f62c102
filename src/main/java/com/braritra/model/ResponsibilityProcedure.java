/*
 * Describes a responsible procedure and responsible person tied to one production record through
 * productionDataId. It also holds a shift id and a query type id, in a Serializable bean. Each
 * accessor stores or returns one value unchanged, and unset ints read as 0.
 */
package com.braritra.model;

import java.io.Serializable;

public class ResponsibilityProcedure implements Serializable 
{
	/**
	 * The UID is package-private here rather than private; serialization reads it whatever its
	 * access, so the fixed value 1 still applies.
	 */
	static final long serialVersionUID = 1L;
	private int classSettingId;//班次ID
	private int modelType;//责任部门查询类型
	/**
	 * This id is a double while the other ids are ints, so an int passed in is widened, and
	 * comparing it with an int id elsewhere compares as floating point.
	 */
	private double dutyProcedureId;//责任部门ID
	private String dutyProcedureCode;//责任部门代号
	private String dutyProcedureName;//责任部门名称
	private int productionDataId;
	private String userCode;//责任人代号
	private int userId;
	private String userName;//责任人姓名
	
	public int getUserId() {
		return userId;
	}
	public void setUserId(int userId) {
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
	public int getClassSettingId() {
		return classSettingId;
	}
	public void setClassSettingId(int classSettingId) {
		this.classSettingId = classSettingId;
	}
	public int getModelType() {
		return modelType;
	}
	public void setModelType(int modelType) {
		this.modelType = modelType;
	}
	public double getDutyProcedureId() {
		return dutyProcedureId;
	}
	public void setDutyProcedureId(double dutyProcedureId) {
		this.dutyProcedureId = dutyProcedureId;
	}
	public String getDutyProcedureCode() {
		return dutyProcedureCode;
	}
	public void setDutyProcedureCode(String dutyProcedureCode) {
		this.dutyProcedureCode = dutyProcedureCode;
	}
	public String getDutyProcedureName() {
		return dutyProcedureName;
	}
	public void setDutyProcedureName(String dutyProcedureName) {
		this.dutyProcedureName = dutyProcedureName;
	}
	public int getProductionDataId() {
		return productionDataId;
	}
	public void setProductionDataId(int productionDataId) {
		this.productionDataId = productionDataId;
	}
}
