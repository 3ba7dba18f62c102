/*
 * Serializable, sortable record for one mould on a grouting line: the mould's ids, codes and
 * barcodes, its status, the goods it makes with standard and actual grouting counts, remarks, and
 * boolean flags for selection, barcode validity and automatic barcode creation. Fields are read
 * and written through plain accessors, and no setter touches another field. Sorting goes through
 * compareTo, which reads the number in the second dash-separated part of groutingLineDetailCode.
 * That code must therefore be set, in that form, on each instance before a list of them is sorted.
 */
package com.braritra.model;

import java.io.Serializable;

/**
 * The natural order comes only from groutingLineDetailCode; equals is not overridden, so two
 * instances that compare as 0 are still unequal.
 */
public class GroutingLineMouldInfo implements Serializable,Comparable<GroutingLineMouldInfo>{

    private static final long serialVersionUID = 1L;
    
    /**
     * Reads false until set; the accessors are isSelected and setSelected, so the field's own is
     * prefix does not appear twice.
     */
    private boolean isSelected;
       
    //出模数
    private int outputCount;
    //模台标识
    private String mouldFlag;
    //模台号
    private String groutingLineDetailCode;
  
    //是否生成模台条码
    private boolean autoBarcodeFlag;
    //模具id
    private String mouldId;
    
    //模具编码
    private String mouldCode;
    
    //备注
    private String remarks;
    
    //确定后新建的记录备注
    private String newRemarks;
    
    //模具条码
    private String mouldBarcode;
    
    //模具状态id
    private int mouldStatusId;
    
    //模具状态名称
    private String mouldStatusName;
    
    //商品Id
    private int goodsId;
    
    //商品编码
    private String goodsCode;
    
    //商品规格
    private String goodsSpecification;
    
    //标准灌浆数
    private int standardGroutingCount;
    
    //灌浆次数
    private int groutingCount;
    
    //启用日期
    private String beginUsedDate;
    
    //模具记录过程备注
    private String recordRemarks;
    
    //模具信息更改时间
    private String mouldInfoTimestamp;
    
	/**
	 * Returns mouldOutputNo, which is declared further down beside newMouldBarcode and is a
	 * separate value from outputCount.
	 */
	public int getMouldOutputNo() {
		return mouldOutputNo;
	}

	public void setMouldOutputNo(int mouldOutputNo) {
		this.mouldOutputNo = mouldOutputNo;
	}

	public int getOutputCount() {
		return outputCount;
	}

	public void setOutputCount(int outputCount) {
		this.outputCount = outputCount;
	}

	//模台条码
    private String newMouldBarcode;
    

	/**
	 * Separate from outputCount; neither one is ever set from the other.
	 */
	private int mouldOutputNo;
    //灌浆线Id
    private int groutingLineId;
    
	/**
	 * Reads false until set; nothing in this class creates a barcode from it.
	 */
	public boolean isAutoBarcodeFlag() {
		return autoBarcodeFlag;
	}

	public void setAutoBarcodeFlag(boolean autoBarcodeFlag) {
		this.autoBarcodeFlag = autoBarcodeFlag;
	}

	public String getMouldFlag() {
		return mouldFlag;
	}

	public void setMouldFlag(String mouldFlag) {
		this.mouldFlag = mouldFlag;
	}

	public String getRemarks() {
		return remarks;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}

	/**
	 * Reads false until set and is only ever set from outside; the class never checks a barcode
	 * itself.
	 */
	private boolean barcodeValid;
    
    public boolean isBarcodeValid() {
		return barcodeValid;
	}

	public void setBarcodeValid(boolean barcodeValid) {
		this.barcodeValid = barcodeValid;
	}

	public String getNewRemarks() {
		return newRemarks;
	}

	public void setNewRemarks(String newRemarks) {
		this.newRemarks = newRemarks;
	}

	public int getGroutingLineId() {
		return groutingLineId;
	}

	public void setGroutingLineId(int groutingLineId) {
		this.groutingLineId = groutingLineId;
	}

	/**
	 * Kept apart from mouldBarcode; setting one leaves the other unchanged.
	 */
	public String getNewMouldBarcode() {
		return newMouldBarcode;
	}

	public void setNewMouldBarcode(String newMouldBarcode) {
		this.newMouldBarcode = newMouldBarcode;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

    //灌浆线模具关联Id
    private int groutingLineDetailId;

    /**
     * An int id, distinct from the string groutingLineDetailCode that compareTo reads.
     */
    public int getGroutingLineDetailId() {
        return groutingLineDetailId;
    }

    public void setGroutingLineDetailId(int groutingLineDetailId) {
        this.groutingLineDetailId = groutingLineDetailId;
    }
    
    /**
     * compareTo splits this value on '-' and reads part 1, so it needs at least two parts, with an
     * integer second part.
     */
    public String getGroutingLineDetailCode() {
		return groutingLineDetailCode;
	}

	public void setGroutingLineDetailCode(String groutingLineDetailCode) {
		this.groutingLineDetailCode = groutingLineDetailCode;
	}

	public String getMouldId() {
		return mouldId;
	}

	public void setMouldId(String mouldId) {
		this.mouldId = mouldId;
	}

	public String getMouldCode() {
		return mouldCode;
	}

	public void setMouldCode(String mouldCode) {
		this.mouldCode = mouldCode;
	}

	public String getMouldBarcode() {
		return mouldBarcode;
	}

	public void setMouldBarcode(String mouldBarcode) {
		this.mouldBarcode = mouldBarcode;
	}

	public int getMouldStatusId() {
		return mouldStatusId;
	}

	public void setMouldStatusId(int mouldStatusId) {
		this.mouldStatusId = mouldStatusId;
	}

	public String getMouldStatusName() {
		return mouldStatusName;
	}

	public void setMouldStatusName(String mouldStatusName) {
		this.mouldStatusName = mouldStatusName;
	}

	public int getGoodsId() {
		return goodsId;
	}

	public void setGoodsId(int goodsId) {
		this.goodsId = goodsId;
	}

	public String getGoodsCode() {
		return goodsCode;
	}

	public void setGoodsCode(String goodsCode) {
		this.goodsCode = goodsCode;
	}

	public String getGoodsSpecification() {
		return goodsSpecification;
	}

	public void setGoodsSpecification(String goodsSpecification) {
		this.goodsSpecification = goodsSpecification;
	}

	public int getStandardGroutingCount() {
		return standardGroutingCount;
	}

	public void setStandardGroutingCount(int standardGroutingCount) {
		this.standardGroutingCount = standardGroutingCount;
	}

	/**
	 * Stored next to standardGroutingCount but never compared with it here.
	 */
	public int getGroutingCount() {
		return groutingCount;
	}

	public void setGroutingCount(int groutingCount) {
		this.groutingCount = groutingCount;
	}

	public String getBeginUsedDate() {
		return beginUsedDate;
	}

	public void setBeginUsedDate(String beginUsedDate) {
		this.beginUsedDate = beginUsedDate;
	}

	public String getRecordRemarks() {
		return recordRemarks;
	}

	public void setRecordRemarks(String recordRemarks) {
		this.recordRemarks = recordRemarks;
	}

	public String getMouldInfoTimestamp() {
		return mouldInfoTimestamp;
	}

	public void setMouldInfoTimestamp(String mouldInfoTimestamp) {
		this.mouldInfoTimestamp = mouldInfoTimestamp;
	}

	
	
	// 按模台号中第二段的数字排序
	@Override
	public int compareTo(GroutingLineMouldInfo another) {
		// For example, "A-12" splits to [A, 12] and "A-12-3" still yields 12; with no '-', the
		// array has one element and index 1 throws ArrayIndexOutOfBoundsException.
		String[] originalMouldInfoArry = groutingLineDetailCode.split("-");
		
		String[] anotherMouldInfoArry = another.groutingLineDetailCode.split("-");
		
		// Subtracting the parsed numbers sorts them by value: "A-3" against "A-12" gives 3 - 12 =
		// -9, so A-3 comes first, where string order would put A-12 first. A non-numeric part
		// throws NumberFormatException.
		return Integer.parseInt(originalMouldInfoArry[1]) - Integer.parseInt(anotherMouldInfoArry[1]);
	}

	

}
