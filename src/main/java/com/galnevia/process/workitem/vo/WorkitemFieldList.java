package com.galnevia.process.workitem.vo;

/**
 * 
 * 字段list值对象
 */
public class WorkitemFieldList {
	/**
	 * Identity of the entry; equals compares only this value.
	 */
	private int intval;
	private String dspval;

	/**
	 * 二个参数的构造函数
	 * 
	 * @param intval
	 *            字段列表的id
	 * @param dspval
	 *            字段列表的名称
	 */
	public WorkitemFieldList(int intval, String dspval) {
		this.intval = intval;
		this.dspval = dspval;
	}

	/**
	 * Getter for property 'dspval'.
	 * 
	 * @return Value for property 'dspval'.
	 */
	public String getDspval() {
		return dspval;
	}

	/**
	 * Setter for property 'dspval'.
	 * 
	 * @param dspval
	 *            Value to set for property 'dspval'.
	 */
	public void setDspval(String dspval) {
		this.dspval = dspval;
	}

	/**
	 * Getter for property 'intval'.
	 * 
	 * @return Value for property 'intval'.
	 */
	public int getIntval() {
		return intval;
	}

	/**
	 * Setter for property 'intval'.
	 * 
	 * @param intval
	 *            Value to set for property 'intval'.
	 */
	public void setIntval(int intval) {
		this.intval = intval;
	}
	
	/**
	 * Two entries with the same intval are equal even when their display texts differ.
	 */
	public boolean equals(Object o) {
		boolean result = false;

		WorkitemFieldList r = (WorkitemFieldList) o;
		result = (r.getIntval() == this.intval);
		return result;
	}
	
	/**
	 * Returns the display text, so the entry renders directly in lists.
	 */
	public String toString() {
		return this.dspval;
	}
}
