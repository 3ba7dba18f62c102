/*
 * Links a procedure id to a job id, both ints that default to 0; a procedure with several jobs
 * needs one instance for each pair.
 */
package com.braritra.model;

/**
 * 某个工序有哪些岗位
 */
public class ProcedureJobs {

	private int procedureId;
	private int jobsId;
	public int getProcedureId() {
		return procedureId;
	}
	public void setProcedureId(int procedureId) {
		this.procedureId = procedureId;
	}
	public int getJobsId() {
		return jobsId;
	}
	public void setJobsId(int jobsId) {
		this.jobsId = jobsId;
	}
	
	
}
