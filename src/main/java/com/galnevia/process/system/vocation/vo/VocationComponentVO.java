/*
 * Holds one component row as five strings with plain getters and setters; nothing is validated or
 * derived.
 */
package com.galnevia.process.system.vocation.vo;

/*
 *TH_VOC_COMPONENT表的对应VO
 */
public class VocationComponentVO {

	private String componentid;

	private String parentcomponentid;

	private String componentname;

	private String description;

	private String componenttype;

	/**
	 * Every field starts as an empty string, so getters return "" rather than null until a setter
	 * stores null.
	 */
	public VocationComponentVO() {
		componentid = "";
		parentcomponentid = "";
		componentname = "";
		description = "";
		componenttype = "";
	}

	public String getComponentid() {
		return componentid;
	}

	public void setComponentid(String id) {
		this.componentid = id;
	}

	public String getParentcomponentid() {
		return parentcomponentid;
	}

	/**
	 * The parent id is stored as given; since the default is also "", a component whose parent was
	 * never set reads back as an empty string.
	 */
	public void setParentcomponentid(String parentid) {
		this.parentcomponentid = parentid;
	}

	public String getComponentname() {
		return componentname;
	}

	public void setComponentname(String name) {
		this.componentname = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String desc) {
		this.description = desc;
	}

	public String getComponenttype() {
		return componenttype;
	}

	public void setComponenttype(String type) {
		this.componenttype = type;
	}
}
