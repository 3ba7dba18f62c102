/*
 * Holds one product defect entry: work order number, defect number and name, defect location,
 * image path, procedure type, a boolean flag, and the worker name and work type. Values are stored
 * exactly as given; the boolean starts false and every String starts null until set.
 */
package com.braritra.model;

import java.io.Serializable;

public class ProductBugInfo implements Serializable{
	private static final long serialVersionUID = 1L;
	/**
	 * 瑕疵工单号
	 */
	private String workNo;
	/**
	 * 瑕疵状态
	 */
	private String productBugNo;
	/**
	 * 缺陷名称
	 */
	private String productBugName;
	/**
	 * 缺陷位置
	 */
	private String productBugLoc;
	/**
	 * 图片路径
	 */
	private String BugImgPath;
	/**
	 * 工序类型
	 */
	private String procedure;
	private boolean bugproductflag;
	
	private String workername;
	private String worktype;
    
	public String getWorktype() {
		return worktype;
	}
	public void setWorktype(String worktype) {
		this.worktype = worktype;
	}
	public String getWorkername() {
		return workername;
	}
	public void setWorkername(String workername) {
		this.workername = workername;
	}
	
	/**
	 * The boolean getter uses the is prefix, so code that matches accessors by bean naming sees a
	 * property named bugproductflag.
	 */
	public boolean isBugproductflag() {
		return bugproductflag;
	}
	public void setBugproductflag(boolean bugproductflag) {
		this.bugproductflag = bugproductflag;
	}
	public String getBugImgPath() {
		return BugImgPath;
	}
	/**
	 * Assigns the capitalised field BugImgPath directly; the parameter's name differs in case, so
	 * no this prefix is needed.
	 */
	public void setBugImgPath(String bugImgPath) {
		BugImgPath = bugImgPath;
	}
	public String getProductBugNo() {
		return productBugNo;
	}
	public void setProductBugNo(String productBugNo) {
		this.productBugNo = productBugNo;
	}
	public String getProductBugName() {
		return productBugName;
	}
	public void setProductBugName(String productBugName) {
		this.productBugName = productBugName;
	}
	public String getProductBugLoc() {
		return productBugLoc;
	}
	public void setProductBugLoc(String productBugLoc) {
		this.productBugLoc = productBugLoc;
	}
	public String getProcedure() {
		return procedure;
	}
	public void setProcedure(String procedure) {
		this.procedure = procedure;
	}
	public String getWorkNo() {
		return workNo;
	}
	public void setWorkNo(String workNo) {
		this.workNo = workNo;
	}
}
