/*
 * Groups an id with two raw lists, one for components and one for links; it only stores and
 * returns them.
 */
package com.galnevia.process.system.vocation.vo;

import java.util.List;

/**
 * 对应于
 * <vocation>中<dependentobject>
 */
public class VocationDependentObjectVO {
	private String id;
	private List vocationComponentVOList;
	private List vocationLinkVOList;

	/**
	 * Only id gets a default; both lists stay null until set, so callers must check before
	 * iterating.
	 */
	public VocationDependentObjectVO() {
		this.id = "";
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public List getVocationComponentVOList() {
		return vocationComponentVOList;
	}

	public void setVocationComponentVOList(List vocationComponentVOList) {
		this.vocationComponentVOList = vocationComponentVOList;
	}

	public List getVocationLinkVOList() {
		return vocationLinkVOList;
	}

	public void setVocationLinkVOList(List vocationLinkVOList) {
		this.vocationLinkVOList = vocationLinkVOList;
	}
}
