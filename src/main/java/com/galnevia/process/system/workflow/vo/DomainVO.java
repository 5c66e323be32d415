/*
 * Holds one domain record: its id, name and parent domain id, a sequence key, an object id and two
 * integer flags, each private field with a getter and setter. allChild is a public list that
 * starts empty and has no accessor.
 */
package com.galnevia.process.system.workflow.vo;

import java.util.ArrayList;
import java.util.List;

public class DomainVO {

	private int  objectid;
	/**
	 * Both string fields start as "" rather than null, so getters return "" until a setter is
	 * called.
	 */
	private String sequencekey="";
	private int  domainid ;
	private String domainname="";
	private int  parentdomainid ;
	private int baseflag ;
	private int ctlflag ;
	/**
	 * Public and created empty for each instance; callers reach it directly.
	 */
	public List allChild = new ArrayList();
	
	public int getBaseflag() {
		return baseflag;
	}
	public void setBaseflag(int baseflag) {
		this.baseflag = baseflag;
	}
	public int getCtlflag() {
		return ctlflag;
	}
	public void setCtlflag(int ctlflag) {
		this.ctlflag = ctlflag;
	}
	public int getDomainid() {
		return domainid;
	}
	public void setDomainid(int domainid) {
		this.domainid = domainid;
	}
	public String getDomainname() {
		return domainname;
	}
	public void setDomainname(String domainname) {
		this.domainname = domainname;
	}
	public int getObjectid() {
		return objectid;
	}
	public void setObjectid(int objectid) {
		this.objectid = objectid;
	}
	public String getSequencekey() {
		return sequencekey;
	}
	public void setSequencekey(String sequencekey) {
		this.sequencekey = sequencekey;
	}
	public int getParentdomainid() {
		return parentdomainid;
	}
	public void setParentdomainid(int parentdomainid) {
		this.parentdomainid = parentdomainid;
	}
	
	
}
