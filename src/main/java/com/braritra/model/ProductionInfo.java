/*
 * Carries the data gathered for one production piece as a Serializable bean: bar code, goods,
 * defect, grade, leak, rework, semi-check, recheck and grouting details. Each member is a private
 * field reached only through its getter and setter, which store and return the value as given,
 * with no validation or derived values. Each setter writes exactly one field, so callers fill only
 * the subset they need. Fields left unset keep Java defaults: null for String, 0 for int.
 * Identifiers are held partly as int and partly as String, so the same kind of id may need parsing
 * on one field and not on another.
 */
package com.braritra.model;

import java.io.Serializable;

public class ProductionInfo implements Serializable 
{
	/**
	 * Fixed at 1 so that a stream written before a field was added or removed still deserializes
	 * into this class; fields absent from the stream come back as null or 0.
	 */
	private static final long serialVersionUID = 1L;
	private String BarCode;
	/**
	 * Unset int ids such as this one read back as 0, so a 0 cannot be told apart from an id that
	 * was never filled.
	 */
	private int GoodsId;
	private String GoodsCode;
	private String GoodsName;
	private int DefectFlagId;
	private int GoodsLevelTypeId;
	private int ReworkProcedureId;
	private int UserId;
	private String UserCode;
	private String UserName;
	private String out_LeakFlag7Name;//漏气（重）
	private String out_LeakFlag5Name;//漏气（轻）
	private String out_LeakFlag4Name;//内漏
	/**
	 * The grade is an int with no range check, so any value a caller stores is kept, and an unset
	 * grade reads as 0.
	 */
	private int out_Grade;//等级
	/**
	 * The position fields are free-text Strings set independently of the leak name fields above;
	 * nothing here keeps a position and its leak name in step.
	 */
	private String leakFlag6TablePOSITION;//重漏气位置
	private String leakFlag5TablePOSITION;//中漏气位置
	private String leakFlag4TablePOSITION;//轻漏气位置
	private String ReworkWorkNoCode;//窑具接口
	/**
	 * The id and the code are separate fields, one an int and the other a String, and setting one
	 * does not change the other.
	 */
	private int ReworkWorkNoId;//窑具Id
	private String ReworkProcedureCode;
	private String procedureName;//施釉工序名称
	public String getProcedureName() {
		return procedureName;
	}
	public void setProcedureName(String procedureName) {
		this.procedureName = procedureName;
	}
	/**
	 * Returns the weight field declared further down; Java allows the accessor before the
	 * declaration, so moving either one does not change behaviour.
	 */
	public String getWeight() {
		return weight;
	}
	public void setWeight(String weight) {
		this.weight = weight;
	}
	/**
	 * Stored as text rather than a boolean, so any String, including null, is accepted, and
	 * callers decide what counts as set.
	 */
	private String offlineFlag;
	private int SemiCheckStatusId;
	private int SemiCheckId;
	private String ReworkPocedureName;
	private String SemiCheckUserCode;
	/**
	 * UserId above is an int, but the semi-check and recheck user ids are Strings, so comparing
	 * ids across these fields needs a conversion.
	 */
	private String SemiCheckUserId;
	private String RecheckTypeId;
	private String RecheckTypeName;
	private String RecheckUserCode;
	private String RecheckUserId;
	/**
	 * The grouting date and check time are kept as unparsed text with no enforced format, so
	 * sorting or comparing them as Strings only works if every writer uses the same format.
	 */
	private String groutingDate;
	private String groutingNum;
	private String mouldCode;
	private String groutingCode;
	private String remarks;
	private String checkTime;
	private String weight;
	/**
	 * Distinct from semiReworkID declared below: the two fields differ only in the case of their
	 * first letter, each has its own getter and setter, and setting one leaves the other as it
	 * was.
	 */
	private String SemiReworkId;//半成品复检ID
	private String internalLeak;//内漏
	private String leak;//重漏气
	private String passBall;//过球
	private String out_LeakFlag1Name;
	/**
	 * These flags are ints with no check, so any value is stored, and an unset flag reads as 0.
	 */
	private int specialDryRepairFlag;//特修烧
	private int refireFlag;//返修烧
	private int productionDataId;
	private String trademarkName;//商标名称
	private String groutingUserCode;//注浆人编码
	/**
	 * getSemiReworkID returns this field, while getSemiReworkId returns SemiReworkId above, so the
	 * two getters can return different values for the same object.
	 */
	private String semiReworkID;
	
	public String getSemiReworkID() {
		return semiReworkID;
	}
	public void setSemiReworkID(String semiReworkID) {
		this.semiReworkID = semiReworkID;
	}
	public String getPassBall() {
		return passBall;
	}
	public void setPassBall(String passBall) {
		this.passBall = passBall;
	}
	public String getLeak() {
		return leak;
	}
	public void setLeak(String leak) {
		this.leak = leak;
	}
	public String getInternalLeak() {
		return internalLeak;
	}
	public void setInternalLeak(String internalLeak) {
		this.internalLeak = internalLeak;
	}
	public String getSemiReworkId() {
		return SemiReworkId;
	}
	/**
	 * Field and parameter differ only in the case of their first letter, so the assignment needs
	 * no this prefix; a parameter renamed to match the field exactly would assign to itself and
	 * leave the field unchanged.
	 */
	public void setSemiReworkId(String semiReworkId) {
		SemiReworkId = semiReworkId;
	}
	public String getCheckTime() {
		return checkTime;
	}
	public void setCheckTime(String checkTime) {
		this.checkTime = checkTime;
	}
	public String getRemarks() {
		return remarks;
	}
	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}
	public String getGroutingCode() {
		return groutingCode;
	}
	public void setGroutingCode(String groutingCode) {
		this.groutingCode = groutingCode;
	}
	public String getMouldCode() {
		return mouldCode;
	}
	public void setMouldCode(String mouldCode) {
		this.mouldCode = mouldCode;
	}
	public String getGroutingNum() {
		return groutingNum;
	}
	public void setGroutingNum(String groutingNum) {
		this.groutingNum = groutingNum;
	}
	public String getGroutingDate() {
		return groutingDate;
	}
	public void setGroutingDate(String groutingDate) {
		this.groutingDate = groutingDate;
	}
	public String getRecheckUserId() {
		return RecheckUserId;
	}
	public void setRecheckUserId(String recheckUserId) {
		RecheckUserId = recheckUserId;
	}
	public String getRecheckUserCode() {
		return RecheckUserCode;
	}
	public void setRecheckUserCode(String recheckUserCode) {
		RecheckUserCode = recheckUserCode;
	}
	public String getRecheckTypeName() {
		return RecheckTypeName;
	}
	public void setRecheckTypeName(String recheckTypeName) {
		RecheckTypeName = recheckTypeName;
	}
	public String getRecheckTypeId() {
		return RecheckTypeId;
	}
	public void setRecheckTypeId(String recheckTypeId) {
		RecheckTypeId = recheckTypeId;
	}
	public String getSemiCheckUserId() {
		return SemiCheckUserId;
	}
	public void setSemiCheckUserId(String semiCheckUserId) {
		SemiCheckUserId = semiCheckUserId;
	}
	public String getSemiCheckUserCode() {
		return SemiCheckUserCode;
	}
	public void setSemiCheckUserCode(String semiCheckUserCode) {
		SemiCheckUserCode = semiCheckUserCode;
	}
	public String getReworkPocedureName() {
		return ReworkPocedureName;
	}
	public void setReworkPocedureName(String reworkPocedureName) {
		ReworkPocedureName = reworkPocedureName;
	}
	public int getSemiCheckId() {
		return SemiCheckId;
	}
	public void setSemiCheckId(int semiCheckId) {
		SemiCheckId = semiCheckId;
	}
	/**
	 * The status and check ids are ints here, while SemiCheckStatus keeps its type id as a String,
	 * so matching the two needs a conversion.
	 */
	public int getSemiCheckStatusId() {
		return SemiCheckStatusId;
	}
	public void setSemiCheckStatusId(int semiCheckStatusId) {
		SemiCheckStatusId = semiCheckStatusId;
	}
	public String getReworkProcedureCode() {
		return ReworkProcedureCode;
	}
	public void setReworkProcedureCode(String reworkProcedureCode) {
		ReworkProcedureCode = reworkProcedureCode;
	}
	public int getReworkWorkNoId() {
		return ReworkWorkNoId;
	}
	public void setReworkWorkNoId(int reworkWorkNoId) {
		ReworkWorkNoId = reworkWorkNoId;
	}
	public String getReworkWorkNoCode() {
		return ReworkWorkNoCode;
	}
	public void setReworkWorkNoCode(String reworkWorkNoCode) {
		ReworkWorkNoCode = reworkWorkNoCode;
	}
	public String getLeakFlag4TablePOSITION() {
		return leakFlag4TablePOSITION;
	}
	public void setLeakFlag4TablePOSITION(String leakFlag4TablePOSITION) {
		this.leakFlag4TablePOSITION = leakFlag4TablePOSITION;
	}
	public String getLeakFlag5TablePOSITION() {
		return leakFlag5TablePOSITION;
	}
	public void setLeakFlag5TablePOSITION(String leakFlag5TablePOSITION) {
		this.leakFlag5TablePOSITION = leakFlag5TablePOSITION;
	}
	public String getLeakFlag6TablePOSITION() {
		return leakFlag6TablePOSITION;
	}
	public void setLeakFlag6TablePOSITION(String leakFlag6TablePOSITION) {
		this.leakFlag6TablePOSITION = leakFlag6TablePOSITION;
	}
	public String getOut_LeakFlag7Name() {
		return out_LeakFlag7Name;
	}
	public void setOut_LeakFlag7Name(String out_LeakFlag7Name) {
		this.out_LeakFlag7Name = out_LeakFlag7Name;
	}
	public String getOfflineFlag() {
		return offlineFlag;
	}
	public void setOfflineFlag(String offlineFlag) {
		this.offlineFlag = offlineFlag;
	}
	public int getOut_Grade() {
		return out_Grade;
	}
	public void setOut_Grade(int out_Grade) {
		this.out_Grade = out_Grade;
	}
	public String getOut_LeakFlag4Name() {
		return out_LeakFlag4Name;
	}
	public void setOut_LeakFlag4Name(String out_LeakFlag4Name) {
		this.out_LeakFlag4Name = out_LeakFlag4Name;
	}
	public String getOut_LeakFlag1Name() {
		return out_LeakFlag1Name;
	}
	public void setOut_LeakFlag1Name(String out_LeakFlag1Name) {
		this.out_LeakFlag1Name = out_LeakFlag1Name;
	}
	public String getOut_LeakFlag5Name() {
		return out_LeakFlag5Name;
	}
	public void setOut_LeakFlag5Name(String out_LeakFlag5Name) {
		this.out_LeakFlag5Name = out_LeakFlag5Name;
	}
	public int getSpecialDryRepairFlag() {
		return specialDryRepairFlag;
	}
	public void setSpecialDryRepairFlag(int specialDryRepairFlag) {
		this.specialDryRepairFlag = specialDryRepairFlag;
	}
	public int getRefireFlag() {
		return refireFlag;
	}
	public void setRefireFlag(int refireFlag) {
		this.refireFlag = refireFlag;
	}
	public int getProductionDataId() {
		return productionDataId;
	}
	public void setProductionDataId(int productionDataId) {
		this.productionDataId = productionDataId;
	}
	public String getTrademarkName() {
		return trademarkName;
	}
	public void setTrademarkName(String trademarkName) {
		this.trademarkName = trademarkName;
	}
	public String getGroutingUserCode() {
		return groutingUserCode;
	}
	public void setGroutingUserCode(String groutingUserCode) {
		this.groutingUserCode = groutingUserCode;
	}
	public String getBarCode() {
		return BarCode;
	}
	public void setBarCode(String barCode) {
		BarCode = barCode;
	}
	public int getGoodsId() {
		return GoodsId;
	}
	public void setGoodsId(int goodsId) {
		GoodsId = goodsId;
	}
	public String getGoodsCode() {
		return GoodsCode;
	}
	public void setGoodsCode(String goodsCode) {
		GoodsCode = goodsCode;
	}
	public String getGoodsName() {
		return GoodsName;
	}
	public void setGoodsName(String goodsName) {
		GoodsName = goodsName;
	}
	public int getDefectFlagId() {
		return DefectFlagId;
	}
	public void setDefectFlagId(int defectFlagId) {
		DefectFlagId = defectFlagId;
	}
	public int getReworkProcedureId() {
		return ReworkProcedureId;
	}
	public void setReworkProcedureId(int reworkProcedureId) {
		ReworkProcedureId = reworkProcedureId;
	}
	public int getUserId() {
		return UserId;
	}
	public void setUserId(int userId) {
		UserId = userId;
	}
	public String getUserCode() {
		return UserCode;
	}
	public void setUserCode(String userCode) {
		UserCode = userCode;
	}
	public String getUserName() {
		return UserName;
	}
	public void setUserName(String userName) {
		UserName = userName;
	}
	public int getGoodsLevelTypeId() {
		return GoodsLevelTypeId;
	}
	public void setGoodsLevelTypeId(int goodsLevelTypeId) {
		GoodsLevelTypeId = goodsLevelTypeId;
	}
}
