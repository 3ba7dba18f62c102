/*
 * Callback contract with one method that reports a selection by its integer index.
 */
package com.braritra.interfaces;

public interface OnItemSelectedListener {
	
	public void onItemSelected(int index);
	
}
