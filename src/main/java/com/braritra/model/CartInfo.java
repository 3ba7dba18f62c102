/*
 * Serializable description of a kiln car and the item on it: barcode, kiln and kiln-car ids, names
 * and codes, a key/value pair, user, status and flag strings, production code, maximum goods count
 * and trademark name. Identity is the barcode alone, because equals and hashCode both look only at
 * that field. Two CartInfo objects with the same barcode but different kiln cars therefore count
 * as one element in a HashSet, or as the same key in a HashMap.
 */
package com.braritra.model;

import java.io.Serializable;

public class CartInfo implements Serializable {
	
	/**
	 * Fixed serialization version id; changing it breaks reading previously serialized carts.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * 条码
	 */
	private String barcode;
	
	/**
	 * 窑车编码
	 */
	private String KinCode;
	
	/**
	 * 窑车id
	 */
	private String KilnCarId;
	
	/**
	 * 用户id
	 */
	private String UserId;
	
	/**
	 * 用户工号
	 */
	private String UserCode;
	
	/**
	 * 用户名字
	 */
	private String UserName;
	
	/**
	 * 窑车名字
	 */
	private String KilnCarName;
	
	/**
	 * 窑id
	 */
	private String kilnId;
	
	/**
	 * 窑车二维码
	 */
	private String kilnCarCode;
	
	private String KilnName;
	
	/**
	 * KilnCarKey and kilnCarValue are stored separately; this class never derives one from the
	 * other.
	 */
	private String KilnCarKey;
	
	private String status;
	
	private String kilnCarFlag;
	
	private String kilnCarValue;
	
	private String productionCode;
	
	/**
	 * The capacity is an int that is 0 when unset; this class only stores it and never checks a
	 * count against it.
	 */
	private int maxGoodsCount;
	
	private String trademarkName;

	public String getTrademarkName() {
		return trademarkName;
	}

	public void setTrademarkName(String trademarkName) {
		this.trademarkName = trademarkName;
	}

	public int getMaxGoodsCount() {
		return maxGoodsCount;
	}

	public void setMaxGoodsCount(int maxGoodsCount) {
		this.maxGoodsCount = maxGoodsCount;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getKilnCarFlag() {
		return kilnCarFlag;
	}

	public void setKilnCarFlag(String kilnCarFlag) {
		this.kilnCarFlag = kilnCarFlag;
	}

	public String getKilnCarCode() {
		return kilnCarCode;
	}

	public void setKilnCarCode(String kilnCarCode) {
		this.kilnCarCode = kilnCarCode;
	}

	public String getKilnId() {
		return kilnId;
	}

	public void setKilnId(String kilnId) {
		this.kilnId = kilnId;
	}

	/**
	 * KinCode is a field separate from kilnCarCode and kilnId, and its accessors expose it as the
	 * property kinCode.
	 */
	public String getKinCode() {
		return KinCode;
	}

	public void setKinCode(String kinCode) {
		KinCode = kinCode;
	}

	public String getKilnName() {
		return KilnName;
	}

	public void setKilnName(String kilnName) {
		KilnName = kilnName;
	}

	public String getKilnCarId() {
		return KilnCarId;
	}

	public void setKilnCarId(String kilnCarId) {
		KilnCarId = kilnCarId;
	}

	public String getKilnCarName() {
		return KilnCarName;
	}

	public void setKilnCarName(String kilnCarName) {
		KilnCarName = kilnCarName;
	}

	/**
	 * The user id is a String here, unlike the int user ids in the other records.
	 */
	public String getUserId() {
		return UserId;
	}

	public void setUserId(String userId) {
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

	public String getBarcode() {
		return barcode;
	}

	public void setBarcode(String barcode) {
		this.barcode = barcode;
	}

	public String getProductionCode() {
		return productionCode;
	}

	public void setProductionCode(String productionCode) {
		this.productionCode = productionCode;
	}

	public String getKilnCarValue() {
		return kilnCarValue;
	}

	public void setKilnCarValue(String kilnCarValue) {
		this.kilnCarValue = kilnCarValue;
	}

	public String getKilnCarKey() {
		return KilnCarKey;
	}

	public void setKilnCarKey(String kilnCarKey) {
		KilnCarKey = kilnCarKey;
	}

	/**
	 * Equality depends on the barcode alone, so every other field, the kiln car included, is
	 * ignored. Any argument that is not a CartInfo, null included, returns false.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof CartInfo)) {
			return false;
		}
		CartInfo billetInfo = (CartInfo)o;
		return barcode.equals(billetInfo.barcode);
	}

	/**
	 * Mirrors equals by hashing only the barcode, so equal objects share a hash; a null barcode
	 * hashes to 0.
	 */
	@Override
	public int hashCode() {
		return barcode == null ? 0 : barcode.hashCode();
	}
}
