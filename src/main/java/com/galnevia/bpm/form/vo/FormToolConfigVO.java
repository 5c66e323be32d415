/*
 * Bean for a form toolbar button configuration. It holds ids for the tool, flow and form, the
 * button name and display name, icon, description, sort key, system type and a saved flag, all as
 * Strings. toJSON copies every field into a new json-lib JSONObject under keys that match the
 * field names, giving one object per button.
 */
package com.galnevia.bpm.form.vo;

import net.sf.json.JSONObject;

public class FormToolConfigVO {

	private String toolid;
	private String flowid;
	private String formid;
	private String configname;//按钮名称
	private String configdisname;// 按钮加工显示名称
	private String configicon;//按钮图标
	private String configdesc;//按钮描述
	private String sequencekey;//排序号
	private String systype;
	private String savetag;//是否保存了
	
	/**
	 * Builds a fresh object on each call, so edits to the returned JSON never touch this bean, and
	 * later setter calls do not show up in an earlier result. For example, a bean with toolid "5"
	 * and configname "save" yields an object whose toolid key is "5" and whose configname key is
	 * "save". The display name is put before the name.
	 */
	public JSONObject toJSON() {
	    JSONObject json=new JSONObject();
	    json.element("toolid", toolid);
	    json.element("flowid", flowid);
	    json.element("formid", formid);
	    json.element("configdisname", configdisname);
	    json.element("configname", configname);
	    json.element("configicon", configicon);
	    json.element("configdesc", configdesc);
	    json.element("sequencekey", sequencekey);
	    json.element("systype", systype);
	    json.element("savetag", savetag);
	    return json;
	}
	
	public String getFlowid() {		return flowid;	}
	public void setFlowid(String flowid) {		this.flowid = flowid;	}
	public String getFormid() {		return formid;	}
	public void setFormid(String formid) {		this.formid = formid;	}
	
	public String getConfigicon() {		return configicon;	}
	public void setConfigicon(String configicon) {		this.configicon = configicon;	}
	public String getConfigdesc() {		return configdesc;	}
	public void setConfigdesc(String configdesc) {		this.configdesc = configdesc;	}
	public String getSequencekey() {		return sequencekey;	}
	public void setSequencekey(String sequencekey) {		this.sequencekey = sequencekey;	}
	public String getConfigdisname() {		return configdisname;	}
	public void setConfigdisname(String configdisname) {		this.configdisname = configdisname;	}
	public String getToolid() {		return toolid;	}
	public void setToolid(String toolid) {		this.toolid = toolid;	}
	public String getSystype() {		return systype;	}
	public void setSystype(String systype) {		this.systype = systype;	}
	public String getSavetag() {		return savetag;	}
	public void setSavetag(String savetag) {		this.savetag = savetag;	}
	public String getConfigname() {		return configname;	}
	public void setConfigname(String configname) {		this.configname = configname;	}
}
