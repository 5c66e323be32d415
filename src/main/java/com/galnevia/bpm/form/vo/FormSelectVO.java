/*
 * Bean describing how a form element is selected and shown. It holds the form id and name, the
 * element name and a second element name, a sort key, description, display name, entity id, and
 * viewable, wrapable and default-wrap settings. All eleven properties are Strings, so the three
 * display settings hold text rather than booleans. Nothing is initialized, so each property starts
 * null.
 */
package com.galnevia.bpm.form.vo;

public class FormSelectVO {
    private String formid;
    private String nodeName;
    private String formName;
    private String sequencekey;
    private String description;
    private String displayName;
    private String oldnodeName;
    private String entityid;
    private String viewable;
    private String wrapable;
    private String defaultwrap;
    
	/**
	 * Accessors do no checking or conversion; whatever string is set is returned as is.
	 */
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
	public String getFormName() {
		return formName;
	}
	public void setFormName(String formName) {
		this.formName = formName;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getDisplayName() {
		return displayName;
	}
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	public String getOldnodeName() {
		return oldnodeName;
	}
	public void setOldnodeName(String oldnodeName) {
		this.oldnodeName = oldnodeName;
	}
	public String getEntityid() {
		return entityid;
	}
	public void setEntityid(String entityid) {
		this.entityid = entityid;
	}

}
