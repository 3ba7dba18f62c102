/*
 * Serializable value that pairs a defect deduction id with its number text; equals and hashCode
 * both work on the numeric value of that text and ignore the id.
 */
package com.braritra.model;

import java.io.Serializable;

/**
 * 
 * 缺陷扣除数
 */
public class DefectDeduction implements Serializable{

	private static final long serialVersionUID = 1L;

	//缺陷扣除数ID
	private int defectDeductionId;
	//缺陷扣除数编码
	private String defectDeductionNum;
	public int getDefectDeductionId() {
		return defectDeductionId;
	}
	public void setDefectDeductionId(int defectDeductionId) {
		this.defectDeductionId = defectDeductionId;
	}
	public String getDefectDeductionNum() {
		return defectDeductionNum;
	}
	public void setDefectDeductionNum(String defectDeductionNum) {
		this.defectDeductionNum = defectDeductionNum;
	}
	/**
	 * 重写该类的equals方法，用于判断两个缺陷扣除对象是否相等
	 * 
	 */
	@Override
	public boolean equals(Object obj) {
		boolean isEqual = false;
		if(obj instanceof DefectDeduction){
			DefectDeduction other = (DefectDeduction) obj;
			// If either number is the placeholder prompt text, the result stays false.
			if(!this.defectDeductionNum.equals("请选择缺陷扣除数") && !other.getDefectDeductionNum().equals("请选择缺陷扣除数")) {
				// The texts compare after parsing, so "2" and "2.0" are equal, while two objects
				// with the same id but different numbers are not.
				if (Double.parseDouble(this.defectDeductionNum) == Double.parseDouble(other.getDefectDeductionNum())) { // 若缺陷扣除数的数值相等，则表示这两个对象是同一个缺陷扣除
					isEqual = true;
				}
			}
		}
		return isEqual;
	}

	/**
	 * 与equals保持一致：按缺陷扣除数的数值计算哈希值
	 */
	@Override
	public int hashCode() {
		// Null and the placeholder both hash to 0, since equals never returns true for them.
		if (defectDeductionNum == null || defectDeductionNum.equals("请选择缺陷扣除数")) {
			return 0;
		}
		try {
			double value = Double.parseDouble(defectDeductionNum);
			// -0.0 and 0.0 are == in equals, but Double.hashCode gives them different codes, so
			// zero is mapped to 0 explicitly.
			return value == 0.0 ? 0 : Double.valueOf(value).hashCode();
		} catch (NumberFormatException e) {
			// Text that does not parse also hashes to 0.
			return 0;
		}
	}

}
