/*
 * Holds one license record as eight String fields with no defaults, so every getter returns null
 * until its setter runs.
 */
package com.galnevia.process.system.vo;

public class SysProLicense {
	public SysProLicense(){}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getLicense_type() {
		return license_type;
	}
	public void setLicense_type(String license_type) {
		this.license_type = license_type;
	}
	public String getVision() {
		return vision;
	}
	public void setVision(String vision) {
		this.vision = vision;
	}
	/**
	 * using_begin and using_end are kept as raw strings; the class neither parses them nor checks
	 * that the end follows the begin.
	 */
	public String getUsing_begin() {
		return using_begin;
	}
	public void setUsing_begin(String using_begin) {
		this.using_begin = using_begin;
	}
	public String getUsing_end() {
		return using_end;
	}
	public void setUsing_end(String using_end) {
		this.using_end = using_end;
	}
	public String getDiscription() {
		return discription;
	}
	public void setDiscription(String discription) {
		this.discription = discription;
	}
	/**
	 * The fields are declared after the accessors, and that order has no effect, since instance
	 * fields exist before any method can run.
	 */
	private String id;
	private String name;
	private String type;
	private String license_type;
	private String vision;
	private String using_begin;
	private String using_end;
	private String discription;
}
