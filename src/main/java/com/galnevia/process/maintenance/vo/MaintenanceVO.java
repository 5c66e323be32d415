/*
 * Plain bean carrying one maintenance record in both directions: MaintenanceService returns
 * fetched records under vo and takes updates from vo. Fields are only stored and returned, with no
 * validation or conversion. Dates are kept as strings and workloads as doubles. People,
 * departments and projects are referenced by int ids, with separate name fields beside some of
 * them.
 */
package com.galnevia.process.maintenance.vo;

public class MaintenanceVO {

	   /**
	    * Record key; it is 0 until set, since an int field has no null state.
	    */
	   private int maintenanceid;
	   private int projectid;
	   /**
	    * String fields start as empty strings, so a fresh object's getters return "" rather than
	    * null unless a setter is given null.
	    */
	   private String projectName = "";
	   /**
	    * projectName and projectid are set separately, and nothing here keeps them in step.
	    */
	   private String maintenancename = "";
	   private String maintenancecode = "";
	   private String remark = "";
	   /**
	    * departmentfrom, maintenancetype and systemtype are bare int codes whose meanings are not
	    * defined here; an unset one reads as 0.
	    */
	   private int departmentfrom;
	   private String deliverydemand = "";
	   private int maintenancetype;
	   /**
	    * Dates are free-form strings; no format is checked, so any text passed to a setter is
	    * returned unchanged.
	    */
	   private String deliverydate= "";
	   private int systemtype;
	   private int responsedepartmentid;
	   private String responsedepartmentName= "";
	   /**
	    * The explicit 0 is the same value an int field would get anyway.
	    */
	   private int status = 0;
	   /**
	    * responsor, regperson and modifyperson hold person ids; responsorName and regpersonName
	    * are separate text that must be filled in on their own.
	    */
	   private int responsor;
	   private String responsorName = "";
	   private int regperson;
	   private String regpersonName= "";
	   private String regdate= "";
	   private String planstartdate= "";
	   private String planenddate= "";
	   /**
	    * Planned and actual workloads are doubles, so fractional amounts such as 2.5 are kept;
	    * both start at 0.0.
	    */
	   private double planworkload;
	   private String actualstartdate= "";
	   private String actualenddate= "";
	   private double actualworkload;
	   private String confirmdesc= "";
	   private String modifydate= "";
	   private String validatedesc= "";
	   private int modifyperson;
	   private String regsubmitdate= "";
	   private String resourcename= "";
	   /**
	    * resourceid is a String here but an int in MaintimesheetVO, so moving a value between the
	    * two needs a conversion.
	    */
	   private String  resourceid= "";
	   /**
	    * Customer and contact fields are plain text; the phone and email values get no format
	    * check.
	    */
	   private String  customername= "";
	   private String custaddress= "";
	   private String contactname= "";
	   private String contactphone= "";
	   private String contactemail= "";
	   
	   
	/**
	 * The accessors below are plain get and set pairs in no set order; none of them copies, trims
	 * or checks values.
	 */
	public String getContactemail() {
		return contactemail;
	}
	public void setContactemail(String contactemail) {
		this.contactemail = contactemail;
	}
	public String getContactname() {
		return contactname;
	}
	public void setContactname(String contactname) {
		this.contactname = contactname;
	}
	public String getContactphone() {
		return contactphone;
	}
	public void setContactphone(String contactphone) {
		this.contactphone = contactphone;
	}
	public String getCustaddress() {
		return custaddress;
	}
	public void setCustaddress(String custaddress) {
		this.custaddress = custaddress;
	}
	public String getCustomername() {
		return customername;
	}
	public void setCustomername(String customername) {
		this.customername = customername;
	}
	public String getConfirmdesc() {
		return confirmdesc;
	}
	public void setConfirmdesc(String confirmdesc) {
		this.confirmdesc = confirmdesc;
	}
	public String getDeliverydate() {
		return deliverydate;
	}
	public void setDeliverydate(String deliverydate) {
		this.deliverydate = deliverydate;
	}
	public String getDeliverydemand() {
		return deliverydemand;
	}
	public void setDeliverydemand(String deliverydemand) {
		this.deliverydemand = deliverydemand;
	}
	public int getDepartmentfrom() {
		return departmentfrom;
	}
	public void setDepartmentfrom(int departmentfrom) {
		this.departmentfrom = departmentfrom;
	}
	public String getMaintenancecode() {
		return maintenancecode;
	}
	public void setMaintenancecode(String maintenancecode) {
		this.maintenancecode = maintenancecode;
	}
	public int getMaintenanceid() {
		return maintenanceid;
	}
	public void setMaintenanceid(int maintenanceid) {
		this.maintenanceid = maintenanceid;
	}
	public String getMaintenancename() {
		return maintenancename;
	}
	public void setMaintenancename(String maintenancename) {
		this.maintenancename = maintenancename;
	}
	public int getMaintenancetype() {
		return maintenancetype;
	}
	public void setMaintenancetype(int maintenancetype) {
		this.maintenancetype = maintenancetype;
	}
	public String getModifydate() {
		return modifydate;
	}
	public void setModifydate(String modifydate) {
		this.modifydate = modifydate;
	}
	public int getModifyperson() {
		return modifyperson;
	}
	public void setModifyperson(int modifyperson) {
		this.modifyperson = modifyperson;
	}
	public String getPlanenddate() {
		return planenddate;
	}
	public void setPlanenddate(String planenddate) {
		this.planenddate = planenddate;
	}
	public String getPlanstartdate() {
		return planstartdate;
	}
	public void setPlanstartdate(String planstartdate) {
		this.planstartdate = planstartdate;
	}
	public double getPlanworkload() {
		return planworkload;
	}
	public void setPlanworkload(double planworkload) {
		this.planworkload = planworkload;
	}
	public int getProjectid() {
		return projectid;
	}
	public void setProjectid(int projectid) {
		this.projectid = projectid;
	}
	public String getRegdate() {
		return regdate;
	}
	public void setRegdate(String regdate) {
		this.regdate = regdate;
	}
	
	public int getRegperson() {
		return regperson;
	}
	public void setRegperson(int regperson) {
		this.regperson = regperson;
	}
	public String getRegsubmitdate() {
		return regsubmitdate;
	}
	public void setRegsubmitdate(String regsubmitdate) {
		this.regsubmitdate = regsubmitdate;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public int getResponsedepartmentid() {
		return responsedepartmentid;
	}
	public void setResponsedepartmentid(int responsedepartmentid) {
		this.responsedepartmentid = responsedepartmentid;
	}
	public int getResponsor() {
		return responsor;
	}
	public void setResponsor(int responsor) {
		this.responsor = responsor;
	}
	/**
	 * Any int is accepted; no range of status values is enforced here.
	 */
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public int getSystemtype() {
		return systemtype;
	}
	public void setSystemtype(int systemtype) {
		this.systemtype = systemtype;
	}
	public String getValidatedesc() {
		return validatedesc;
	}
	public void setValidatedesc(String validatedesc) {
		this.validatedesc = validatedesc;
	}
	public String getResourcename() {
		return resourcename;
	}
	public void setResourcename(String resourcename) {
		this.resourcename = resourcename;
	}
	public String getProjectName() {
		return projectName;
	}
	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}
	public String getResponsedepartmentName() {
		return responsedepartmentName;
	}
	public void setResponsedepartmentName(String responsedepartmentName) {
		this.responsedepartmentName = responsedepartmentName;
	}
	public String getRegpersonName() {
		return regpersonName;
	}
	public void setRegpersonName(String regpersonName) {
		this.regpersonName = regpersonName;
	}
	public String getResponsorName() {
		return responsorName;
	}
	public void setResponsorName(String responsorName) {
		this.responsorName = responsorName;
	}
	public String getActualenddate() {
		return actualenddate;
	}
	public void setActualenddate(String actualenddate) {
		this.actualenddate = actualenddate;
	}
	public String getActualstartdate() {
		return actualstartdate;
	}
	public void setActualstartdate(String actualstartdate) {
		this.actualstartdate = actualstartdate;
	}
	public double getActualworkload() {
		return actualworkload;
	}
	public void setActualworkload(double actualworkload) {
		this.actualworkload = actualworkload;
	}
	public String getResourceid() {
		return resourceid;
	}
	public void setResourceid(String resourceid) {
		this.resourceid = resourceid;
	}
	
	
	
	
	
}
