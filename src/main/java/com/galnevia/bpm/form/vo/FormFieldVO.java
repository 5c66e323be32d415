/*
 * Bean describing one form field: its table column, owning form, flow and entity, label, sort key,
 * input type, display column, element name, data type, description, system-form flag, title and a
 * second column name. Every property, ids and sort key included, is a String, so numeric use needs
 * a parse. A sort key compared as text puts "10" before "9".
 */
package com.galnevia.bpm.form.vo;

public class FormFieldVO {
	
	private String fieldname;//表字段
	private String formid;//表单ID
	private String labname;//表单域
	private String sequencekey;//排序号
	private String inputtype;//录入类型
	private String dspcol;//域分类
	private String nodename;//表单元素名
	private String flowid;//流程ID
	private String description;//描述
	private String datatype;//数据类型
	private String entityid;//所属实体ID
	private String systype;//表单是否是系统表单
	private String oldfieldname;
	private String title;
	
	/**
	 * Every accessor is a plain pass-through with no validation; null is accepted and returned
	 * unchanged.
	 */
	public String getFieldname() {
		return fieldname;
	}
	public void setFieldname(String fieldname) {
		this.fieldname = fieldname;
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
	public String getFormid() {
		return formid;
	}
	public void setFormid(String formid) {
		this.formid = formid;
	}
	public String getFlowid() {
		return flowid;
	}
	public void setFlowid(String flowid) {
		this.flowid = flowid;
	}
	public String getDatatype() {
		return datatype;
	}
	public void setDatatype(String datatype) {
		this.datatype = datatype;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getOldfieldname() {
		return oldfieldname;
	}
	public void setOldfieldname(String oldfieldname) {
		this.oldfieldname = oldfieldname;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getEntityid() {
		return entityid;
	}
	public void setEntityid(String entityid) {
		this.entityid = entityid;
	}
	public String getSystype() {
		return systype;
	}
	public void setSystype(String systype) {
		this.systype = systype;
	}
	public String getNodename() {
		return nodename;
	}
	public void setNodename(String nodename) {
		this.nodename = nodename;
	}


}
