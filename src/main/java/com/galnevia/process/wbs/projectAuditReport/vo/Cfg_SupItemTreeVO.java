/*
 * Adds the parent item's name and a list of child nodes, so nodes can be nested into a tree.
 */
package com.galnevia.process.wbs.projectAuditReport.vo;

import java.util.ArrayList;
import java.util.List;

public class Cfg_SupItemTreeVO extends Cfg_SupItemTree {
	private String parentItemName = ""; // 上一级项目审计项名称
	/**
	 * Public and starts as an empty list, but setAllChild can replace it with null.
	 */
	public List allChild = new ArrayList(); // 所有的子节点

	public List getAllChild() {
		return allChild;
	}

	public void setAllChild(List allChild) {
		this.allChild = allChild;
	}

	public String getParentItemName() {
		return parentItemName;
	}

	public void setParentItemName(String parentItemName) {
		this.parentItemName = parentItemName;
	}

}
