/*
 * Collects everything recorded about one product defect. It holds plain String fields for the
 * reason, names, several upper-case code fields, check values and creation time; an array of
 * content Strings with a title; object references for the work order, the missing-inspection work
 * order, deduction, fine, defect number, location, responsible procedure and work type; and lists
 * of duty persons, missing-inspection duty persons and image paths. Accessors store and return the
 * same references, so changing a list or array obtained from a getter changes this object too.
 */
package com.braritra.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ProductDefectInfo implements Serializable{
	private static final long serialVersionUID = 1L;
	/**
	 * The int ids here (relation and the two spinner ids) default to 0, so an unset id cannot be
	 * told apart from id 0.
	 */
	private int relationid;
	private String reason;
	public String getReason() {
		return reason;
	}
	public void setReason(String reason) {
		this.reason = reason;
	}
	public int getRelationid() {
		return relationid;
	}
	public void setRelationid(int relationid) {
		this.relationid = relationid;
	}
	private String ContentName;
	public String getContentName() {
		return ContentName;
	}
	public void setContentName(String contentName) {
		ContentName = contentName;
	}
	private int spinnerar2id; 
	private int spinnerid; 
	public int getSpinnerar2id() {
		return spinnerar2id;
	}
	public void setSpinnerar2id(int spinnerar2id) {
		this.spinnerar2id = spinnerar2id;
	}
	public int getSpinnerid() {
		return spinnerid;
	}
	public void setSpinnerid(int spinnerid) {
		this.spinnerid = spinnerid;
	}
	//不良名称
	private String DetailName;
	
	/**
	 * Each setter for these upper-case fields takes a parameter whose case differs from the field
	 * (cHARG for CHARG) and assigns it without this. Renaming a field means renaming its accessors
	 * to match.
	 */
	private String CHARG;
	private String LGORT;
	/**
	 * The check values are Strings, not booleans, so callers must agree on the text for checked
	 * and unchecked; null means never set.
	 */
	private String FrmLossCheck;
	private String RecoverCheck;
	private String NewCheck;
	
	private String NEWIDNRKONLYCODE;
	private String MATNR;
	private String idnrk;
	private String IDNRKONLYCODE;
	private String menge;
	private String meins;
	
	public String getIDNRKONLYCODE() {
		return IDNRKONLYCODE;
	}
	public void setIDNRKONLYCODE(String iDNRKONLYCODE) {
		IDNRKONLYCODE = iDNRKONLYCODE;
	}
	public String getIdnrk() {
		return idnrk;
	}
	public void setIdnrk(String idnrk) {
		this.idnrk = idnrk;
	}
	public String getMenge() {
		return menge;
	}
	public void setMenge(String menge) {
		this.menge = menge;
	}
	public String getMeins() {
		return meins;
	}
	public void setMeins(String meins) {
		this.meins = meins;
	}
	public String getDetailName() {
		return DetailName;
	}
	public void setDetailName(String detailName) {
		DetailName = detailName;
	}
	public String getMATNR() {
		return MATNR;
	}
	public void setMATNR(String mATNR) {
		MATNR = mATNR;
	}
	public String getNewCheck() {
		return NewCheck;
	}
	public void setNewCheck(String newCheck) {
		NewCheck = newCheck;
	}
	public String getNEWIDNRKONLYCODE() {
		return NEWIDNRKONLYCODE;
	}
	public void setNEWIDNRKONLYCODE(String nEWIDNRKONLYCODE) {
		NEWIDNRKONLYCODE = nEWIDNRKONLYCODE;
	}
	public String getRecoverCheck() {
		return RecoverCheck;
	}
	public void setRecoverCheck(String recoverCheck) {
		RecoverCheck = recoverCheck;
	}
	/**
	 * getContent returns this array itself and setContent keeps the caller's array, so writing an
	 * element from either side changes what this object holds.
	 */
	private String[] content;
	private String title;
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String[] getContent() {
		return content;
	}
	public void setContent(String[] content) {
		this.content = content;
	}
	public String getFrmLossCheck() {
		return FrmLossCheck;
	}
	public void setFrmLossCheck(String frmLossCheck) {
		FrmLossCheck = frmLossCheck;
	}
	public String getCHARG() {
		return CHARG;
	}
	public void setCHARG(String cHARG) {
		CHARG = cHARG;
	}
	public String getLGORT() {
		return LGORT;
	}
	public void setLGORT(String lGORT) {
		LGORT = lGORT;
	}
	/**
	 * Static, so it is called on the class; it only returns the fixed serialization id 1.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	/**
	 * The defect id, edit flag and delete flag are Strings, unlike the int relationid. The
	 * special-defect flag is a boolean that defaults to false.
	 */
	private   String productionDefectId;
	private   String  editFlag;
	private    boolean  specialDefectFlag;
	private    String createTime;
	private    String  deleteFlag;
	public String getProductionDefectId() {
		return productionDefectId;
	}
	public void setProductionDefectId(String productionDefectId) {
		this.productionDefectId = productionDefectId;
	}
	public String getEditFlag() {
		return editFlag;
	}
	public void setEditFlag(String editFlag) {
		this.editFlag = editFlag;
	}
	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	public boolean isSpecialDefectFlag() {
		return specialDefectFlag;
	}
	public void setSpecialDefectFlag(boolean specialDefectFlag) {
		this.specialDefectFlag = specialDefectFlag;
	}
	
	/**
	 * 实物工单号（条形码）
	 */
	private WorkNo workno;
	/**
	 * 扣款代码
	 */
	private  DefectDeduction defectDeduction;
	/**
	 * Stored by reference without copying, like the other object fields below.
	 */
	public DefectDeduction getDefectDeduction() {
		return defectDeduction;
	}
	public void setDefectDeduction(DefectDeduction defectDeduction) {
		this.defectDeduction = defectDeduction;
	}
	public String getDeleteFlag() {
		return deleteFlag;
	}
	public void setDeleteFlag(String deleteFlag) {
		this.deleteFlag = deleteFlag;
	}
	/**
	 * 责任罚款
	 */
	private DefectFines defectFines;
	public DefectFines getDefectFines() {
		return defectFines;
	}
	public void setDefectFines(DefectFines defectFines) {
		this.defectFines = defectFines;
	}
	/**
	 * 产品缺陷编号信息
	 */
	private DefectNo defectNo;
	/**
	 * 漏检工单
	 */
	private WorkNo missingDefectWorkNo;
	
	
	/**
	 * A second WorkNo reference, separate from workno; both start null.
	 */
	public WorkNo getMissingDefectWorkNo() {
		return missingDefectWorkNo;
	}
	public void setMissingDefectWorkNo(WorkNo missingDefectWorkNo) {
		this.missingDefectWorkNo = missingDefectWorkNo;
	}
	public DefectNo getDefectNo() {
		return defectNo;
	}
	public void setDefectNo(DefectNo defectNo) {
		this.defectNo = defectNo;
	}
	/**
	 * 产品缺陷位置
	 */
	private DefectLocation defectLocation;
	public DefectLocation getDefectLocation() {
		return defectLocation;
	}
	public void setDefectLocation(DefectLocation defectLocation) {
		this.defectLocation = defectLocation;
	}
	/**
	 * 责任工序
	 */
	private ResponsibilityProcedure responsibilityProcedure;
	public ResponsibilityProcedure getResponsibilityProcedure() {
		return responsibilityProcedure;
	}
	public void setResponsibilityProcedure(ResponsibilityProcedure responsibilityProcedure) {
		this.responsibilityProcedure = responsibilityProcedure;
	}
	public WorkNo getWorkno() {
		return workno;
	}
	public void setWorkno(WorkNo workno) {
		this.workno = workno;
	}
	private WorkType workType;
	public WorkType getWorkType() {
		return workType;
	}
	public void setWorkType(WorkType workType) {
		this.workType = workType;
	}
	/**
	 * Starts as an empty ArrayList, so getDutyPersonList returns a list, not null, on a new
	 * instance. setDutyPersonList replaces it with any reference, null included.
	 */
	private List<DutyPerson> dutyPersonList=new ArrayList<DutyPerson>();
	public List<DutyPerson> getDutyPersonList() {
		return dutyPersonList;
	}
	public void setDutyPersonList(List<DutyPerson> dutyPersonList) {
		this.dutyPersonList = dutyPersonList;
	}
	/**
	 * 瑕疵品误提交漏检依据
	 */
	private  boolean defectflag;
	/**
	 * Independent of specialDefectFlag; both booleans read false until set, so false also stands
	 * for never set.
	 */
	public boolean isDefectflag() {
		return defectflag;
	}
	public void setDefectflag(boolean defectflag) {
		this.defectflag = defectflag;
	}
	/**
	 * 图片，多张
	 */
	private  List<ImagePath> defectImgPath;
	/**
	 * Unlike the two duty-person lists, this list is not initialised, so a new instance returns
	 * null here; check for null before iterating or adding.
	 */
	public List<ImagePath> getDefectImgPath() {
		return defectImgPath;
	}
	public void setDefectImgPath(List<ImagePath> defectImgPath) {
		this.defectImgPath = defectImgPath;
	}
	/**
	 * 漏检责任人
	 */
	private List<DutyPerson> missingDefectDutyPersonList=new ArrayList<DutyPerson>();
	/**
	 * Starts as its own empty ArrayList, separate from dutyPersonList, so the two kinds of duty
	 * person stay apart unless a caller passes the same list to both setters.
	 */
	public List<DutyPerson> getMissingDefectDutyPersonList() {
		return missingDefectDutyPersonList;
	}
	public void setMissingDefectDutyPersonList(List<DutyPerson> missingDefectDutyPersonList) {
		this.missingDefectDutyPersonList = missingDefectDutyPersonList;
	}
	
	
	
}
