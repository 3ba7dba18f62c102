/*
 * Plain record of the id, code and grouted count of a person responsible for grouting, with
 * getters and setters only.
 */
package com.braritra.model;

/**
 * 
 * 灌浆负责人信息类
 */
public class GroutingUser {
	
	//灌浆负责人Id
	private int groutingUserId;
	
	//灌浆负责人编码
	private String groutingUserCode;

	//灌浆负责人灌浆数量
	private int groutingNum;

	public int getGroutingUserId() {
		return groutingUserId;
	}

	public void setGroutingUserId(int groutingUserId) {
		this.groutingUserId = groutingUserId;
	}

	public String getGroutingUserCode() {
		return groutingUserCode;
	}

	public void setGroutingUserCode(String groutingUserCode) {
		this.groutingUserCode = groutingUserCode;
	}

	/**
	 * An int that reads 0 until set; nothing here adds to it or checks that it is not negative.
	 */
	public int getGroutingNum() {
		return groutingNum;
	}

	public void setGroutingNum(int groutingNum) {
		this.groutingNum = groutingNum;
	}


}
