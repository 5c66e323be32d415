/*
 * One named chart series: a name and a raw List of per-period values with no fixed element type;
 * getValues returns the stored list itself, so changing it changes this item.
 */
package com.galnevia.process.wbs.controlPanel.vo;

import java.util.ArrayList;
import java.util.List;

/**
 * 图表中的一条线：名称与各期的值
 */
public class LineItem {
	private String name = "";
	private List values = new ArrayList();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List getValues() {
		return values;
	}

	public void setValues(List values) {
		this.values = values;
	}

}
