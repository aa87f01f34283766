/*
 * Outcomes of a managed dialog, each with an int code; drPositive's -1 equals
 * DialogInterface.BUTTON_POSITIVE.
 */
package de.zentedor.tools.ui;

import java.util.EnumSet;

import app.callbacks.Sortable;
import app.util2.EnumUtil;

/**
 * Result of a managed dialog.
 */
public enum DialogResult implements Sortable {

	drPositive(-1),
	drNegative(1),	
	drNeutral(2),
	drCancel(0);
	
	public final static EnumSet<DialogResult> ALL = EnumUtil.setFromArray(DialogResult.class, values());
	
	public final static EnumSet<DialogResult> NONE = EnumUtil.emptySetOf(DialogResult.class);
	
	private final int code;	
	
	DialogResult(int code) {
		this.code = code;		
	}
	
	public final int getCode() {
		return code;
	}

	@Override
	public final int getSortKey() {
		// Sorts by declaration order: drPositive 0, drCancel 3, whatever the codes.
		return ordinal();
	}
}
