/*
 * Holds a folder template's string id, name, description and an availability flag.
 */
package com.galnevia.process.system.template.vo;

public class FolderTemplateVO {

	private String description = "";
	private String id = "";
	/**
	 * This is a boxed Integer, so it is null until set and must be checked before it is unboxed to
	 * an int.
	 */
	private Integer isCanUse;
	private String name = "";

	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public Integer getIsCanUse() {
		return isCanUse;
	}
	public void setIsCanUse(Integer isCanUse) {
		this.isCanUse = isCanUse;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
}
