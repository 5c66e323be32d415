/*
 * Mutable bean that carries one form field's configuration together with its runtime value. It
 * holds ids for the field, the entity or flow, the form and the node, plus display settings such
 * as label, input type, display column and order key. It also holds the current value, a hidden
 * value and a list of values. Every property is a String except the list, and only clickFnBody
 * starts non-null; all others stay null until their setter runs.
 */
package com.galnevia.bpm.form.vo;

import java.util.List;

public class RunFormFiledVo {
	/**
	 * All ids here are kept as text, so no numeric check or parsing happens in this bean.
	 */
	private String fid;			//字段id
	private String entityid;	//实体或流程id
	private String flowid;		//流程id
	private String formid;		//表单id
	private String nodename;	//节点名称
	private String filedname;	//字段名
	private String labname;		//标签名
	private String sequencekey;	//顺序 
	private String inputtype;	//输入框类型
	private String dspcol;		//显示列
	private String systype;		//系统类型
	private String datatype;	//数据类型
	/**
	 * Size is stored as text rather than a number, so any conversion is left to whoever reads it.
	 */
	private String len;         //字段大小
	private String defaultval;  //默认值
	/**
	 * name and title carry the same comments as filedname and labname, but nothing here copies one
	 * pair into the other, so a caller must set both pairs itself.
	 */
	private String name;		//字段名
	private String title;		//标签名
	private String value;		//值
	/**
	 * A second value slot, set and read independently of value with no link between them.
	 */
	private String hidvalue;
	/**
	 * Raw List, so the element type is unchecked and readers must cast what they get back.
	 */
	private List listVal;		//值列表
	/**
	 * Starts as an empty string, so the getter returns "" rather than null unless null is passed
	 * to the setter.
	 */
	private String clickFnBody = "";

	public String getEntityid() {
		return entityid;
	}

	public void setEntityid(String entityid) {
		this.entityid = entityid;
	}

	public String getFlowid() {
		return flowid;
	}

	public void setFlowid(String flowid) {
		this.flowid = flowid;
	}

	public String getFormid() {
		return formid;
	}

	public void setFormid(String formid) {
		this.formid = formid;
	}

	public String getNodename() {
		return nodename;
	}

	public void setNodename(String nodename) {
		this.nodename = nodename;
	}

	public String getLabname() {
		return labname;
	}

	public void setLabname(String labname) {
		this.labname = labname;
	}

	public String getSequencekey() {
		return sequencekey;
	}

	public void setSequencekey(String sequencekey) {
		this.sequencekey = sequencekey;
	}

	public String getInputtype() {
		return inputtype;
	}

	public void setInputtype(String inputtype) {
		this.inputtype = inputtype;
	}

	public String getDspcol() {
		return dspcol;
	}

	public void setDspcol(String dspcol) {
		this.dspcol = dspcol;
	}

	public String getSystype() {
		return systype;
	}

	public void setSystype(String systype) {
		this.systype = systype;
	}

	public String getFiledname() {
		return filedname;
	}

	public void setFiledname(String filedname) {
		this.filedname = filedname;
	}

	public String getDatatype() {
		return datatype;
	}

	public void setDatatype(String datatype) {
		this.datatype = datatype;
	}

	public String getLen() {
		return len;
	}

	public void setLen(String len) {
		this.len = len;
	}

	public String getDefaultval() {
		return defaultval;
	}

	public void setDefaultval(String defaultval) {
		this.defaultval = defaultval;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public List getListVal() {
		return listVal;
	}

	public void setListVal(List listVal) {
		this.listVal = listVal;
	}

	public String getHidvalue() {
		return hidvalue;
	}

	public void setHidvalue(String hidvalue) {
		this.hidvalue = hidvalue;
	}

	public String getFid() {
		return fid;
	}

	public void setFid(String fid) {
		this.fid = fid;
	}

	public String getClickFnBody() {
		return clickFnBody;
	}

	public void setClickFnBody(String clickFnBody) {
		this.clickFnBody = clickFnBody;
	}
	
}
