/*
 * Holds one staff record with its jobs, user, organisation and post data. It also carries the ids
 * tying it to a defect, scrap or rework record, a check flag for lists and a nested WorkType.
 * Every member is a plain field with a getter and setter, and nothing here checks or links the
 * values.
 */
package com.braritra.model;

import java.io.Serializable;

/**
 * A staff member responsible for a defect or working a shift (staff, jobs, user and organisation),
 * with the ids of the defect, scrap or rework record it is attached to and whether it is checked in a list.
 */
public class DutyPerson implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized copies readable while compatible fields are added.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The int ids here read 0 until set, so an unset id cannot be told apart from an id of 0.
	 */
	private int staffId;
	private String staffCode;
	private String staffName;
	private int staffStatus;
	private String statusName;
	private int jobsId;
	private String jobsName;
	/**
	 * The accessors for these keep the lower-case first letter, as getsJobsId and getuJobsId; code
	 * that finds members by name must use these spellings.
	 */
	private int sJobsId;
	private int uJobsId;
	private String uJobsName;
	private int userId;
	private String userCode;
	private String userName;
	private int organizationId;
	private String organizationName;
	private String organizationFullName;
	private int postId;
	private String postName;
	private int classSetId;
	private String memo;
	/**
	 * False until set.
	 */
	private boolean checkStatus;
	/**
	 * Serializing a DutyPerson also serializes this object, so its class must implement
	 * Serializable whenever the field is non-null.
	 */
	private WorkType workType;
	/**
	 * The ids linking the person to a defect, scrap or responsibility record are ints and read 0
	 * when unset.
	 */
	private int productDefectId;
	private int responsibleId;
	private int responseType;
	private int responsibilityProcedureId;
	private int scrapProductID;
	private String barCode;
	/**
	 * These two rework ids are Strings, unlike the other ids, and read null rather than 0 when
	 * unset.
	 */
	private String semiReworkDefectID;
	private String semiReworkId;

	public int getStaffId() {
		return staffId;
	}

	public void setStaffId(int staffId) {
		this.staffId = staffId;
	}

	public String getStaffCode() {
		return staffCode;
	}

	public void setStaffCode(String staffCode) {
		this.staffCode = staffCode;
	}

	public String getStaffName() {
		return staffName;
	}

	public void setStaffName(String staffName) {
		this.staffName = staffName;
	}

	public int getStaffStatus() {
		return staffStatus;
	}

	public void setStaffStatus(int staffStatus) {
		this.staffStatus = staffStatus;
	}

	public String getStatusName() {
		return statusName;
	}

	public void setStatusName(String statusName) {
		this.statusName = statusName;
	}

	public int getJobsId() {
		return jobsId;
	}

	public void setJobsId(int jobsId) {
		this.jobsId = jobsId;
	}

	public String getJobsName() {
		return jobsName;
	}

	public void setJobsName(String jobsName) {
		this.jobsName = jobsName;
	}

	/**
	 * The accessor name follows the field's lower-case prefix, so a bean lookup expecting
	 * getSJobsId will not find it.
	 */
	public int getsJobsId() {
		return sJobsId;
	}

	public void setsJobsId(int sJobsId) {
		this.sJobsId = sJobsId;
	}

	public int getuJobsId() {
		return uJobsId;
	}

	public void setuJobsId(int uJobsId) {
		this.uJobsId = uJobsId;
	}

	public String getuJobsName() {
		return uJobsName;
	}

	public void setuJobsName(String uJobsName) {
		this.uJobsName = uJobsName;
	}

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

	public int getOrganizationId() {
		return organizationId;
	}

	public void setOrganizationId(int organizationId) {
		this.organizationId = organizationId;
	}

	public String getOrganizationName() {
		return organizationName;
	}

	public void setOrganizationName(String organizationName) {
		this.organizationName = organizationName;
	}

	public String getOrganizationFullName() {
		return organizationFullName;
	}

	public void setOrganizationFullName(String organizationFullName) {
		this.organizationFullName = organizationFullName;
	}

	public int getPostId() {
		return postId;
	}

	public void setPostId(int postId) {
		this.postId = postId;
	}

	public String getPostName() {
		return postName;
	}

	public void setPostName(String postName) {
		this.postName = postName;
	}

	public int getClassSetId() {
		return classSetId;
	}

	public void setClassSetId(int classSetId) {
		this.classSetId = classSetId;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	/**
	 * A boolean getter uses the is prefix, so the property appears as checkStatus.
	 */
	public boolean isCheckStatus() {
		return checkStatus;
	}

	public void setCheckStatus(boolean checkStatus) {
		this.checkStatus = checkStatus;
	}

	public WorkType getWorkType() {
		return workType;
	}

	public void setWorkType(WorkType workType) {
		this.workType = workType;
	}

	public int getProductDefectId() {
		return productDefectId;
	}

	public void setProductDefectId(int productDefectId) {
		this.productDefectId = productDefectId;
	}

	public int getResponsibleId() {
		return responsibleId;
	}

	public void setResponsibleId(int responsibleId) {
		this.responsibleId = responsibleId;
	}

	public int getResponseType() {
		return responseType;
	}

	public void setResponseType(int responseType) {
		this.responseType = responseType;
	}

	public int getResponsibilityProcedureId() {
		return responsibilityProcedureId;
	}

	public void setResponsibilityProcedureId(int responsibilityProcedureId) {
		this.responsibilityProcedureId = responsibilityProcedureId;
	}

	/**
	 * The accessor keeps the upper-case ID spelling of the field.
	 */
	public int getScrapProductID() {
		return scrapProductID;
	}

	public void setScrapProductID(int scrapProductID) {
		this.scrapProductID = scrapProductID;
	}

	public String getBarCode() {
		return barCode;
	}

	public void setBarCode(String barCode) {
		this.barCode = barCode;
	}

	/**
	 * Null when unset; no parsing into a number happens here.
	 */
	public String getSemiReworkDefectID() {
		return semiReworkDefectID;
	}

	public void setSemiReworkDefectID(String semiReworkDefectID) {
		this.semiReworkDefectID = semiReworkDefectID;
	}

	public String getSemiReworkId() {
		return semiReworkId;
	}

	public void setSemiReworkId(String semiReworkId) {
		this.semiReworkId = semiReworkId;
	}
}
