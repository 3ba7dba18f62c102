/*
 * Callback contract with one method that hands an untyped Object to the implementer when a
 * dismissal happens.
 */
package com.braritra.interfaces;

public interface OnDismissListener {
	
	public void onDismiss(Object obj);
	
}
