/*
 * Holds two String ids, afterid and beforeid, that start empty, and two ints, top and usable, that
 * start at 0.
 */
package com.galnevia.process.system.newplan.config.vo;

public class NewPlanWorkiteminfoVo {

	private String afterid = "";
	private String beforeid = "";
	/**
	 * top and usable accept any int; nothing here limits them to 0 and 1.
	 */
	private int top = 0;
	private int usable = 0;

	public String getAfterid() {
		return afterid;
	}
	public void setAfterid(String afterid) {
		this.afterid = afterid;
	}
	public String getBeforeid() {
		return beforeid;
	}
	public void setBeforeid(String beforeid) {
		this.beforeid = beforeid;
	}
	public int getTop() {
		return top;
	}
	public void setTop(int top) {
		this.top = top;
	}
	public int getUsable() {
		return usable;
	}
	public void setUsable(int usable) {
		this.usable = usable;
	}
}
