/*
 * Serializable bean holding one staff record: code, name, process type, department, status and
 * memo, plus a separate worknoWorkType string. Every field is a String with a plain getter and
 * setter that does no checking, so any field may be null or empty until set.
 */
package com.braritra.model;

import java.io.Serializable;

public class WorkNoRelation implements Serializable {

    /**
     * Fixed at 1, so changing it makes previously serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    private String staffCode; //工号	
    private String staffName; //姓名
    private String staffWorkType; //工序类型
    private String organization; //部门
    private String staffStatus; //状态
    private String memo; //备注
    /**
     * Kept apart from staffWorkType; neither setter copies its value into the other field.
     */
    private String  worknoWorkType;

    public String getWorknoWorkType() {
        return worknoWorkType;
    }

    public void setWorknoWorkType(String worknoWorkType) {
        this.worknoWorkType = worknoWorkType;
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

    public String getStaffWorkType() {
        return staffWorkType;
    }

    public void setStaffWorkType(String staffWorkType) {
        this.staffWorkType = staffWorkType;
    }

    public String getOrganization() {
        return organization;
    }

    public void setOrganization(String organization) {
        this.organization = organization;
    }

    public String getStaffStatus() {
        return staffStatus;
    }

    public void setStaffStatus(String staffStatus) {
        this.staffStatus = staffStatus;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }
}
