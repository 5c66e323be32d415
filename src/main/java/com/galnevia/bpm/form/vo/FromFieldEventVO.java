/*
 * Bean for an event bound to a form field. It is identified by entity, form id and name, element
 * name and field name, and carries the event type, an enabled-state value and the event content.
 * Every property, openstat included, is a String with a plain getter and setter.
 */
package com.galnevia.bpm.form.vo;

public class FromFieldEventVO {

	private String entityid;
	private String formid;
	private String formname;
	private String nodename;
	private String fieldname;
	private String  eventtype;
	/**
	 * Here openstat is a String, while the matching field in FormEventVO is an int, so values
	 * moved between the two need conversion.
	 */
	private String openstat;	
	private String eventinfo;
	
	public String getFormid() {
		return formid;
	}
	
	public String getEntityid() {
		return entityid;
	}



	public void setEntityid(String entityid) {
		this.entityid = entityid;
	}



	public void setFormid(String formid) {
		this.formid = formid;
	}
	public String getFormname() {
		return formname;
	}
	public void setFormname(String formname) {
		this.formname = formname;
	}
	public String getNodename() {
		return nodename;
	}
	public void setNodename(String nodename) {
		this.nodename = nodename;
	}
	public String getFieldname() {
		return fieldname;
	}
	public void setFieldname(String fieldname) {
		this.fieldname = fieldname;
	}
	public String getEventtype() {
		return eventtype;
	}
	public void setEventtype(String eventtype) {
		this.eventtype = eventtype;
	}
	public String getOpenstat() {
		return openstat;
	}
	public void setOpenstat(String openstat) {
		this.openstat = openstat;
	}
	public String getEventinfo() {
		return eventinfo;
	}
	public void setEventinfo(String eventinfo) {
		this.eventinfo = eventinfo;
	}

}
