/*
 * Times a download from Url and reports the speed: Execute notifies the listener with a copy in
 * the testing state, measures Helpers.GetLength, stores Speed and status, then notifies again with
 * the live object.
 */
package com.solterio.speedboard;

import java.io.IOException;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TestWorkItem implements Cloneable {	
	public double Execute() {
		Status = "测速中，请稍候";
		statusCode = STATUS_TESTING;
		for (OnStatusChangedListener l : onStatusChangedListeners) {
			if (l != null) {
				try {
					// A copy keeps the testing-state snapshot unchanged after later field writes.
					l.OnChanged((TestWorkItem)this.clone());
				} catch (CloneNotSupportedException e) {
				}
			}
		}
		long ticks = Calendar.getInstance().getTimeInMillis();
		
		try {
			// E.g. 2048 bytes in 500 ms gives 2 / 0.5 = 4 KB/s.
			int length = Helpers.GetLength(Url);
			// kilobytes per second
			Speed = (length / 1024.0) / ((Calendar.getInstance().getTimeInMillis() - ticks) / 1000.0);
		} catch (IOException e) {
			// Any Speed at or below 0 picks the failure status below.
			Speed = -1;
		} 		
		if (Speed > 0) {
			Status ="测速完成，" + Helpers.FormatSpeed(Speed);
		} else {
			Status = "连不上";
		}
		statusCode = STATUS_COMPLETED;
		for (OnStatusChangedListener l : onStatusChangedListeners) {
			if (l != null) {				
					l.OnChanged(this);				
			}
		}
		return Speed;
	}
	
	public String SiteName;
	public String Status = "还没有执行测试";
	public double Speed;
	public String Url;
	
	private int statusCode = STATUS_PENDING;
	public static final int STATUS_PENDING = 0;
	public static final int STATUS_TESTING = 1;
	public static final int STATUS_COMPLETED = 2;
	
	
	public int getStatus() {
		return statusCode;
	}
	
	/**
	 * Keeps one listener: a different one replaces it, and passing the same one again changes
	 * nothing.
	 */
	public void setOnStatusChangedListener(OnStatusChangedListener l) {
		if (!onStatusChangedListeners.contains(l)) {
			onStatusChangedListeners.clear();
			onStatusChangedListeners.add(l);
		}
	}		
	
	private List<OnStatusChangedListener> onStatusChangedListeners = new CopyOnWriteArrayList<OnStatusChangedListener>();
}
