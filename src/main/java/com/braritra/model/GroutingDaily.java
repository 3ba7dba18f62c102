/*
 * Plain record of a grouting daily report id, one of its detail ids and the grouting date, with
 * getters and setters and no checks.
 */
package com.braritra.model;

/**
 * 
 * 灌浆日报记录类
 */
public class GroutingDaily {
	
	//灌浆日报Id
	private int groutingDailyId;
	
	//灌浆日报明细Id
	private int groutingDailyDetailId;
	
	//灌浆日期
	private String groutingDate;

	public int getGroutingDailyId() {
		return groutingDailyId;
	}

	public void setGroutingDailyId(int groutingDailyId) {
		this.groutingDailyId = groutingDailyId;
	}

	public int getGroutingDailyDetailId() {
		return groutingDailyDetailId;
	}

	public void setGroutingDailyDetailId(int groutingDailyDetailId) {
		this.groutingDailyDetailId = groutingDailyDetailId;
	}

	/**
	 * The date is kept as text, in whatever form the caller set.
	 */
	public String getGroutingDate() {
		return groutingDate;
	}

	public void setGroutingDate(String groutingDate) {
		this.groutingDate = groutingDate;
	}
	

}
