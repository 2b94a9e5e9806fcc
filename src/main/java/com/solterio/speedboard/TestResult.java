package com.solterio.speedboard;

public class TestResult {
	/**
	 * Speed(KB/s)
	 */
	public double Speed;
	/**
	 * Percentage rate
	 */
	public int Rate;
}
