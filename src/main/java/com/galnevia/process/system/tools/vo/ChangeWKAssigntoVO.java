/*
 * Carries a work item's code, name and entity id, together with its assignto, owner and creator,
 * all kept as strings.
 */
package com.galnevia.process.system.tools.vo;

public class ChangeWKAssigntoVO {

	/**
	 * The person fields are Strings, unlike the int assignto and owner in
	 * WorkItemVOForResourceManage, so callers must parse them before any numeric use.
	 */
	private String assignto = "";
	private String code = "";
	private String creator = "";
	private String entityid = "";
	private String name = "";
	private String owner = "";

	public String getAssignto() {
		return assignto;
	}
	public void setAssignto(String assignto) {
		this.assignto = assignto;
	}
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public String getCreator() {
		return creator;
	}
	public void setCreator(String creator) {
		this.creator = creator;
	}
	public String getEntityid() {
		return entityid;
	}
	public void setEntityid(String entityid) {
		this.entityid = entityid;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getOwner() {
		return owner;
	}
	public void setOwner(String owner) {
		this.owner = owner;
	}
}
