/*
 * Holds one bug record as a plain mutable bean. It pairs numeric ids with display-name strings,
 * keeps dates as strings, and keeps hours, percentages and cost as doubles. Each getter returns
 * its field and each setter overwrites it with no check or conversion, so callers may fill and
 * read it in any order. The fields have package access, so classes in this package can also read
 * and write them directly without the accessors.
 */
package com.galnevia.process.wbs.bug.vo;

/**
 * bug的vo类
 */
public class BugVO {
	/**
	 * bugid and the other int ids default to 0 until set, so 0 reads the same as an id that was
	 * never filled.
	 */
	int bugid;
	int projectid;
	/**
	 * Each name field is filled separately from its id: setting projectid never changes
	 * projectName, so the pair matches only when the caller sets both.
	 */
	String projectName;
	int departid;
	String departName;
	String bugcode;
	String name;

	String description;
	/**
	 * Codes such as bugtype, status, severity, priority and transformtype are bare ints with no
	 * range check; what each value means is decided outside this class.
	 */
	int bugtype;
	int status;
	int owner;
	String ownerName;
	int assignuserid;
	String assignuserName;

	int severity;
	int priority;
	int transformtype;
	int crtuserid;
	String crtuserName;
	/**
	 * Every date in this bean is a String stored as given: the setters do no parsing, validation
	 * or format conversion.
	 */
	String crtdate;

	String reqstartdate;
	String reqenddate;
	/**
	 * Work times default to 0.0, and nothing here relates the required, planned and actual values
	 * to each other.
	 */
	double reqworktime;
	String planstartdate;

	String planenddate;
	double planworktime;
	String actualstartdate;
	String actualenddate;
	double actualworktime;

	/**
	 * completepercent is not held to any range, so a value such as 150.0 or -1.0 is stored
	 * unchanged.
	 */
	double completepercent;
	double actualcost;
	int modifyperson;

	String modifypersonName;
	String modifydate;
	int identifyPerson;
	String identifyPersonName;
	String identifyDate;

	/**
	 * delflag is a plain int with default 0; the bean itself never filters or acts on it.
	 */
	int delflag;
	String product;
	String version;
	String module;

	String remark;
	int objtype;
	/**
	 * 新的处理责任人
	 */
	int newprincipalId;
	/**
	 * arriveStart, filetype and transCount are ints with default 0 and no constraint in this
	 * class.
	 */
	int arriveStart;
	String newprincipalIdName;
	String variTypeName;
	int filetype;
	int transCount;

	/**
	 * Getters return the field as it is; a String getter returns null until its matching setter
	 * has run.
	 */
	public double getActualcost() {
		return actualcost;
	}

	public void setActualcost(double actualcost) {
		this.actualcost = actualcost;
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

	public double getActualworktime() {
		return actualworktime;
	}

	public void setActualworktime(double actualworktime) {
		this.actualworktime = actualworktime;
	}

	public int getAssignuserid() {
		return assignuserid;
	}

	public void setAssignuserid(int assignuserid) {
		this.assignuserid = assignuserid;
	}

	public String getBugcode() {
		return bugcode;
	}

	public void setBugcode(String bugcode) {
		this.bugcode = bugcode;
	}

	public int getBugid() {
		return bugid;
	}

	public void setBugid(int bugid) {
		this.bugid = bugid;
	}

	public int getBugtype() {
		return bugtype;
	}

	public void setBugtype(int bugtype) {
		this.bugtype = bugtype;
	}

	public double getCompletepercent() {
		return completepercent;
	}

	public void setCompletepercent(double completepercent) {
		this.completepercent = completepercent;
	}

	public String getCrtdate() {
		return crtdate;
	}

	public void setCrtdate(String crtdate) {
		this.crtdate = crtdate;
	}

	public int getCrtuserid() {
		return crtuserid;
	}

	public void setCrtuserid(int crtuserid) {
		this.crtuserid = crtuserid;
	}

	public int getDelflag() {
		return delflag;
	}

	public void setDelflag(int delflag) {
		this.delflag = delflag;
	}

	public int getDepartid() {
		return departid;
	}

	public void setDepartid(int departid) {
		this.departid = departid;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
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

	public String getModule() {
		return module;
	}

	public void setModule(String module) {
		this.module = module;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getOwner() {
		return owner;
	}

	public void setOwner(int owner) {
		this.owner = owner;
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

	public double getPlanworktime() {
		return planworktime;
	}

	public void setPlanworktime(double planworktime) {
		this.planworktime = planworktime;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public String getProduct() {
		return product;
	}

	public void setProduct(String product) {
		this.product = product;
	}

	public int getProjectid() {
		return projectid;
	}

	public void setProjectid(int projectid) {
		this.projectid = projectid;
	}

	public String getReqenddate() {
		return reqenddate;
	}

	public void setReqenddate(String reqenddate) {
		this.reqenddate = reqenddate;
	}

	public String getReqstartdate() {
		return reqstartdate;
	}

	public void setReqstartdate(String reqstartdate) {
		this.reqstartdate = reqstartdate;
	}

	public double getReqworktime() {
		return reqworktime;
	}

	public void setReqworktime(double reqworktime) {
		this.reqworktime = reqworktime;
	}

	public int getSeverity() {
		return severity;
	}

	public void setSeverity(int severity) {
		this.severity = severity;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getTransformtype() {
		return transformtype;
	}

	public void setTransformtype(int transformtype) {
		this.transformtype = transformtype;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getAssignuserName() {
		return assignuserName;
	}

	public void setAssignuserName(String assignuserName) {
		this.assignuserName = assignuserName;
	}

	public String getCrtuserName() {
		return crtuserName;
	}

	public void setCrtuserName(String crtuserName) {
		this.crtuserName = crtuserName;
	}

	public String getModifypersonName() {
		return modifypersonName;
	}

	public void setModifypersonName(String modifypersonName) {
		this.modifypersonName = modifypersonName;
	}

	public String getDepartName() {
		return departName;
	}

	public void setDepartName(String departName) {
		this.departName = departName;
	}

	public String getProjectName() {
		return projectName;
	}

	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getOwnerName() {
		return ownerName;
	}

	public void setOwnerName(String ownerName) {
		this.ownerName = ownerName;
	}

	/**
	 * @param newprincipalId
	 *            The newprincipalId to set.
	 */
	public void setNewprincipalId(int newprincipalId) {
		// Overwrites only newprincipalId; owner and assignuserid are separate fields and stay
		// unchanged.
		this.newprincipalId = newprincipalId;
	}

	/**
	 * @return Returns the newprincipalId.
	 */
	public int getNewprincipalId() {
		return newprincipalId;
	}

	/**
	 * @return the arriveStart
	 */
	public int getArriveStart() {
		return arriveStart;
	}

	/**
	 * @param arriveStart
	 *            the arriveStart to set
	 */
	public void setArriveStart(int arriveStart) {
		this.arriveStart = arriveStart;
	}

	/**
	 * @return the newprincipalIdName
	 */
	public String getNewprincipalIdName() {
		return newprincipalIdName;
	}

	/**
	 * @param newprincipalIdName
	 *            the newprincipalIdName to set
	 */
	public void setNewprincipalIdName(String newprincipalIdName) {
		// newprincipalIdName is not derived from newprincipalId, so callers must set it
		// themselves.
		this.newprincipalIdName = newprincipalIdName;
	}

	/**
	 * @return the variTypeName
	 */
	public String getVariTypeName() {
		return variTypeName;
	}

	/**
	 * @param variTypeName
	 *            the variTypeName to set
	 */
	public void setVariTypeName(String variTypeName) {
		this.variTypeName = variTypeName;
	}

	/**
	 * 获取属性 identifyDate.
	 * 
	 * @return 返回 属性identifyDate的值
	 */
	public String getIdentifyDate() {
		return identifyDate;
	}

	/**
	 * 设置属性 identifyDate.
	 * 
	 * @param identifyDate
	 *            要设置给属性identifyDate的值
	 */
	public void setIdentifyDate(String identifyDate) {
		// identifyDate follows the same rule as the other dates: any string is kept verbatim.
		this.identifyDate = identifyDate;
	}

	/**
	 * 获取属性 identifyPerson.
	 * 
	 * @return 返回 属性identifyPerson的值
	 */
	public int getIdentifyPerson() {
		return identifyPerson;
	}

	/**
	 * 设置属性 identifyPerson.
	 * 
	 * @param identifyPerson
	 *            要设置给属性identifyPerson的值
	 */
	public void setIdentifyPerson(int identifyPerson) {
		// identifyPerson and identifyPersonName are independent fields, like the other id and name
		// pairs.
		this.identifyPerson = identifyPerson;
	}

	/**
	 * 获取属性 identifyPersonName.
	 * 
	 * @return 返回 属性identifyPersonName的值
	 */
	public String getIdentifyPersonName() {
		return identifyPersonName;
	}

	/**
	 * 设置属性 identifyPersonName.
	 * 
	 * @param identifyPersonName
	 *            要设置给属性identifyPersonName的值
	 */
	public void setIdentifyPersonName(String identifyPersonName) {
		this.identifyPersonName = identifyPersonName;
	}

	/**
	 * @param filetype
	 *            The filetype to set.
	 */
	public void setFiletype(int filetype) {
		this.filetype = filetype;
	}

	/**
	 * @return Returns the filetype.
	 */
	public int getFiletype() {
		return filetype;
	}

	/**
	 * @return the transCount
	 */
	public int getTransCount() {
		return transCount;
	}

	/**
	 * @param transCount
	 *            the transCount to set
	 */
	public void setTransCount(int transCount) {
		// The bean stores whatever count it is given and never increments it itself.
		this.transCount = transCount;
	}

	public int getObjtype() {
		return objtype;
	}

	public void setObjtype(int objtype) {
		// objtype accepts any int, and no other field or method here depends on it.
		this.objtype = objtype;
	}

}
