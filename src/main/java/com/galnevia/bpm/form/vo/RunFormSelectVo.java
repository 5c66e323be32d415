/*
 * Mutable bean grouping one form node's settings: the form and entity ids, the node name, an order
 * key and three text flags for viewing and wrapping. It also holds the list of RunFormFiledVo
 * field beans shown on that node, and every property stays null until set.
 */
package com.galnevia.bpm.form.vo;

import java.util.List;

public class RunFormSelectVo {
	private String fid;
	private String entityid;
	private String formid;
	private String nodeName;
	private String sequencekey;
	/**
	 * viewable, wrapable and defaultwrap stay raw strings; no conversion to boolean happens here.
	 */
	private String viewable;
	private String wrapable;
	private String defaultwrap;
	/**
	 * The setter stores the given list reference, so the getter hands back that same list.
	 */
	private List<RunFormFiledVo> listFiled;
	public String getEntityid() {
		return entityid;
	}
	public void setEntityid(String entityid) {
		this.entityid = entityid;
	}
	public String getFormid() {
		return formid;
	}
	public void setFormid(String formid) {
		this.formid = formid;
	}
	public String getNodeName() {
		return nodeName;
	}
	public void setNodeName(String nodeName) {
		this.nodeName = nodeName;
	}
	public String getSequencekey() {
		return sequencekey;
	}
	public void setSequencekey(String sequencekey) {
		this.sequencekey = sequencekey;
	}
	public String getViewable() {
		return viewable;
	}
	public void setViewable(String viewable) {
		this.viewable = viewable;
	}
	public String getWrapable() {
		return wrapable;
	}
	public void setWrapable(String wrapable) {
		this.wrapable = wrapable;
	}
	public String getDefaultwrap() {
		return defaultwrap;
	}
	public void setDefaultwrap(String defaultwrap) {
		this.defaultwrap = defaultwrap;
	}
	public List<RunFormFiledVo> getListFiled() {
		return listFiled;
	}
	public void setListFiled(List<RunFormFiledVo> listFiled) {
		this.listFiled = listFiled;
	}
	public String getFid() {
		return fid;
	}
	public void setFid(String fid) {
		this.fid = fid;
	}
	
}
