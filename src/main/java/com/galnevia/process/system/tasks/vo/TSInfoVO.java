/*
 * Mutable record for one task-schedule entry, pairing integer ids (entry, type, status, project,
 * department, owner, creator, last modifier) with display strings such as names, code, remark and
 * dates. Callers fill it through the setters and read it through the getters. No setter validates
 * or converts its input. The integer ids and their matching name strings are set separately, and
 * nothing here keeps a name consistent with its id.
 */
package com.galnevia.process.system.tasks.vo;

public class TSInfoVO {	
	/**
	 * Integer ids start at 0 when never set, so an unset id cannot be told apart from an id whose
	 * value is 0.
	 */
	private int tsid;
	private int tstype;
	private int tsstat;
	private int projectid;
	private int departmentid;
	private int owner;
	private int modifyPerson;
	private int createperson;
	/**
	 * String fields start as empty strings, so getters return "" rather than null until a setter
	 * stores another value; setters accept null without checking.
	 */
	private String modifyPersonName="";
	private String createpersonName="";
	private String tscode="";
	/**
	 * The field name is capitalized, so setRemark assigns it without this: the parameter remark
	 * differs from it only in case.
	 */
	private String Remark="";
	private String tsname="";
	private String tsstatname="";
	private String tstypename="";
	private String projectname="";
	/**
	 * Both dates are kept as plain text, and no date format is enforced or parsed in this class.
	 */
	private String modifydate="";//最后修改日期
	private String createdate="";//创建日期
	private String departmentname="";
	private String ownerName="";
	public String getProjectname() {
		return projectname;
	}
	public void setProjectname(String projectname) {
		this.projectname = projectname;
	}
	public int getDepartmentid() {
		return departmentid;
	}
	public void setDepartmentid(int departmentid) {
		this.departmentid = departmentid;
	}
	public int getOwner() {
		return owner;
	}
	public void setOwner(int owner) {
		this.owner = owner;
	}
	public int getProjectid() {
		return projectid;
	}
	public void setProjectid(int projectid) {
		this.projectid = projectid;
	}
	public String getRemark() {
		return Remark;
	}
	public void setRemark(String remark) {
		Remark = remark;
	}
	public String getTscode() {
		return tscode;
	}
	public void setTscode(String tscode) {
		this.tscode = tscode;
	}
	public int getTsid() {
		return tsid;
	}
	public void setTsid(int tsid) {
		this.tsid = tsid;
	}
	public String getTsname() {
		return tsname;
	}
	public void setTsname(String tsname) {
		this.tsname = tsname;
	}
	public int getTsstat() {
		return tsstat;
	}
	public void setTsstat(int tsstat) {
		this.tsstat = tsstat;
	}
	public int getTstype() {
		return tstype;
	}
	public void setTstype(int tstype) {
		this.tstype = tstype;
	}
	public String getTsstatname() {
		return tsstatname;
	}
	public void setTsstatname(String tsstatname) {
		this.tsstatname = tsstatname;
	}
	public String getTstypename() {
		return tstypename;
	}
	public void setTstypename(String tstypename) {
		this.tstypename = tstypename;
	}
	public String getCreatedate() {
		return createdate;
	}
	public void setCreatedate(String createdate) {
		this.createdate = createdate;
	}
	public int getCreateperson() {
		return createperson;
	}
	public void setCreateperson(int createperson) {
		this.createperson = createperson;
	}
	public String getCreatepersonName() {
		return createpersonName;
	}
	public void setCreatepersonName(String createpersonName) {
		this.createpersonName = createpersonName;
	}
	public String getModifydate() {
		return modifydate;
	}
	public void setModifydate(String modifydate) {
		this.modifydate = modifydate;
	}
	public int getModifyPerson() {
		return modifyPerson;
	}
	public void setModifyPerson(int modifyPerson) {
		this.modifyPerson = modifyPerson;
	}
	public String getModifyPersonName() {
		return modifyPersonName;
	}
	public void setModifyPersonName(String modifyPersonName) {
		this.modifyPersonName = modifyPersonName;
	}
	public String getDepartmentname() {
		return departmentname;
	}
	public void setDepartmentname(String departmentname) {
		this.departmentname = departmentname;
	}
	public String getOwnerName() {
		return ownerName;
	}
	public void setOwnerName(String ownerName) {
		this.ownerName = ownerName;
	}
}
