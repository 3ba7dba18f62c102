package com.braritra.utils;

import java.util.List;

/**
 * Called by {@link PopupWindowCheckChoose} when the user confirms the choice: the positions
 * (indexes into the popup's list) that are checked, in list order.
 */
public interface MultiChoiceOverListener {
	void onOverClick(List<Integer> postions);
}
