/*
 * Scans the list once and stops at the first item whose barcode equals the new one. Strings are
 * compared as they are, and ComponentsBreakage by its own code. Any other object is checked
 * through each public no-argument getter from BARCODE_GETTERS that it has, with the value trimmed.
 */
package com.braritra.utils;

import com.braritra.model.ComponentsBreakage;

import java.lang.reflect.Method;
import java.util.List;

/**
 * 扫码查重：判断条码是否已在本次扫描的列表中
 */
public class Removeduplicate {

	/** 列表元素上可能存放条码的取值方法 */
	private static final String[] BARCODE_GETTERS = { "getBarcode", "getBarCode", "getMouldBarcode", "getNewMouldBarcode" };

	/**
	 * @param barcode 新扫的条码
	 * @param list 已扫的条码或条码对象（BarcodeInfo、CartInfo、Piece、Billet…）
	 * @return true：条码重复
	 */
	public static boolean removeBarCode(String barcode, List<?> list) {
		// A null barcode or a null list counts as not a duplicate.
		if (barcode == null || list == null) {
			return false;
		}
		for (Object item : list) {
			if (item == null) {
				continue;
			}
			if (item instanceof String) {
				if (barcode.equals(item)) {
					return true;
				}
				continue;
			}
			if (item instanceof ComponentsBreakage) { // 配件扫描：比的是组件外部代码，不是产品条码
				if (barcode.equals(((ComponentsBreakage) item).getIdnrkOnlyCode())) {
					return true;
				}
				continue;
			}
			for (String getter : BARCODE_GETTERS) {
				try {
					Method m = item.getClass().getMethod(getter);
					Object value = m.invoke(item);
					// Only the stored value is trimmed, so a new barcode with spaces around it
					// never matches.
					if (value != null && barcode.equals(value.toString().trim())) {
						return true;
					}
				} catch (NoSuchMethodException e) {
					// 该对象没有这个字段
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return false;
	}
}
