/*
 * Holds eight numbered int indicator settings, each starting at 0 with its own getter and setter.
 * IndicatorConfigService casts the request's "vo" entry to this type for updateSysIndicator.
 */
package com.galnevia.process.system.indicator.vo;

public class SysIndicatorVO {

	/**
	 * The values are separate fields, not an array, so code cannot loop over them by index, and
	 * adding a ninth slot means a new field with its own accessors.
	 */
	private int indicator1 = 0;
	private int indicator2 = 0;
	private int indicator3 = 0;
	private int indicator4 = 0;
	private int indicator5 = 0;
	private int indicator6 = 0;
	private int indicator7 = 0;
	private int indicator8 = 0;

	public int getIndicator1() {
		return indicator1;
	}
	public void setIndicator1(int indicator1) {
		this.indicator1 = indicator1;
	}
	public int getIndicator2() {
		return indicator2;
	}
	public void setIndicator2(int indicator2) {
		this.indicator2 = indicator2;
	}
	public int getIndicator3() {
		return indicator3;
	}
	public void setIndicator3(int indicator3) {
		this.indicator3 = indicator3;
	}
	public int getIndicator4() {
		return indicator4;
	}
	public void setIndicator4(int indicator4) {
		this.indicator4 = indicator4;
	}
	public int getIndicator5() {
		return indicator5;
	}
	public void setIndicator5(int indicator5) {
		this.indicator5 = indicator5;
	}
	public int getIndicator6() {
		return indicator6;
	}
	public void setIndicator6(int indicator6) {
		this.indicator6 = indicator6;
	}
	public int getIndicator7() {
		return indicator7;
	}
	public void setIndicator7(int indicator7) {
		this.indicator7 = indicator7;
	}
	public int getIndicator8() {
		return indicator8;
	}
	public void setIndicator8(int indicator8) {
		this.indicator8 = indicator8;
	}
}
