/*
 * Callback through which a TestWorkItem reports its status changes.
 */
package com.solterio.speedboard;

public interface OnStatusChangedListener {
	public void OnChanged(TestWorkItem site);
}
