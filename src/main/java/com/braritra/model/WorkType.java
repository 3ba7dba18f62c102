package com.braritra.model;

import java.io.Serializable;

public class WorkType implements Serializable {

    private static final long serialVersionUID = 1L;

    
    /**
     * Fields start with capitals, but bean tools name properties from the accessors: jobsID,
     * jobsCode and jobsName.
     */
    private int JobsID;
    private String JobsCode;
    private String JobsName;
   
    
    /**
     * @return the userId
     */
    public int getUserId() {
        return userId;
    }
    /**
     * @param userId the userId to set
     */
    public void setUserId(int userId) {
        this.userId = userId;
    }
    /**
     * Declared after its accessors. Field order does not matter in Java, so this is an ordinary
     * instance field.
     */
    private int userId;
    
    /**
     * @return the jobsID
     */
    public int getJobsID() {
        return JobsID;
    }
    /**
     * @param jobsID the jobsID to set
     */
    public void setJobsID(int jobsID) {
        JobsID = jobsID;
    }
    /**
     * @return the jobsCode
     */
    public String getJobsCode() {
        return JobsCode;
    }
    /**
     * @param jobsCode the jobsCode to set
     */
    public void setJobsCode(String jobsCode) {
        JobsCode = jobsCode;
    }
    /**
     * @return the jobsName
     */
    public String getJobsName() {
        return JobsName;
    }
    /**
     * @param jobsName the jobsName to set
     */
    public void setJobsName(String jobsName) {
        JobsName = jobsName;
    }
}
