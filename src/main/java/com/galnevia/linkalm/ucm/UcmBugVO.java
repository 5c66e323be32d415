/*
 * Holds one bug record as a plain mutable bean of ids, name strings, text, dates kept as strings,
 * and work-time figures, each with its own getter and setter. No method validates, converts or
 * derives a value, so an int such as owner and the string ownerName agree only if the caller sets
 * both. Apart from taskprojectid and taskname, which start as empty strings, every field holds the
 * Java default of null, 0 or 0.0 until a setter runs.
 */
package com.galnevia.linkalm.ucm;

/**
 * There is no declared constructor, so only the implicit no-argument one exists and instances
 * start empty and are filled field by field; equals and hashCode come from Object, so two beans
 * with identical values are still unequal.
 */
public class UcmBugVO{
	
		/**
		 * The fields from here down to remark have package-private access, so any class in this
		 * package can read or overwrite them directly without going through the setters.
		 */
		int			 bugid;
		int			 projectid;
		String       projectName;
		int			 departid;
		String       departName;
		String		 bugcode;
		String		 name;
		String		 description;
		/**
		 * These and the other int code fields are bare ints with no constants or checks in this
		 * class, so whatever values they carry are defined by callers.
		 */
		int			 bugtype;
		int			 status;
		int			 owner;
		String       ownerName;
		int			 assignuserid;
		String       assignuserName;
		int			 severity;
		int			 priority;
		int			 transformtype;
		int			 crtuserid;
		String       crtuserName;
		/**
		 * Dates are plain strings with no parsing or format check, so comparing two of them orders
		 * them only as text, which matches date order only if every writer uses the same
		 * zero-padded year-first format.
		 */
		String		 crtdate;
		String       reqstartdate;
		String		 reqenddate;
		/**
		 * Work-time and cost fields are doubles that default to 0.0, so an unset value cannot be
		 * told apart from a real zero.
		 */
		double       reqworktime;
		String       planstartdate;
		String		 planenddate;
		double		 planworktime;		
		String       actualstartdate;
		String		 actualenddate;
		double		 actualworktime;
		/**
		 * No range is enforced; any double, negative or however large, is stored as given.
		 */
		double       completepercent;
		double		 actualcost;
		int			 modifyperson;
		String       modifypersonName;
		String       modifydate;
		int           identifyPerson;
		String	  identifyPersonName;	
		String       identifyDate;
		/**
		 * Nothing in this class interprets or filters on this value; it only carries whatever int
		 * the caller set.
		 */
		int			 delflag;
		String		 product;
		String		 version;
		String		 module;
		String       remark;
		/**
		 * The task fields are private, unlike the ones above, so they are reachable only through
		 * their accessors; taskprojectid and taskname start as empty strings rather than null.
		 */
		private String taskprojectid = "";
		private String taskname = "";
		/**
		 * These, together with taskcrid and inchargepersonid below, have no initializer, so their
		 * getters return null until set.
		 */
		private String taskplanstartdate;
		private String taskplanenddate;
		private String taskcrid;
		/**
		 * Kept as a String, unlike the int id fields above, so it cannot be compared with them
		 * without a conversion.
		 */
		private String inchargepersonid;
		
		/**
		 * The fields from here to transCount are package-private again, like the block above.
		 */
		int			 objtype;
		int            newprincipalId;
		int            arriveStart;
		String			newprincipalIdName;
		String          variTypeName;
		int				filetype;
		int				transCount;
		/**
		 * Each accessor below only copies the value in or out; setters accept null strings and any
		 * int or double without checks.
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
		public void setNewprincipalId(int newprincipalId) {
			this.newprincipalId = newprincipalId;
		}
		public int getNewprincipalId() {
			return newprincipalId;
		}
		public int getArriveStart() {
			return arriveStart;
		}
		public void setArriveStart(int arriveStart) {
			this.arriveStart = arriveStart;
		}
		public String getNewprincipalIdName() {
			return newprincipalIdName;
		}
		public void setNewprincipalIdName(String newprincipalIdName) {
			this.newprincipalIdName = newprincipalIdName;
		}
		public String getVariTypeName() {
			return variTypeName;
		}
		public void setVariTypeName(String variTypeName) {
			this.variTypeName = variTypeName;
		}
		public String getIdentifyDate() {
			return identifyDate;
		}
		public void setIdentifyDate(String identifyDate) {
			this.identifyDate = identifyDate;
		}
		public int getIdentifyPerson() {
			return identifyPerson;
		}
		public void setIdentifyPerson(int identifyPerson) {
			this.identifyPerson = identifyPerson;
		}
		public String getIdentifyPersonName() {
			return identifyPersonName;
		}
		public void setIdentifyPersonName(String identifyPersonName) {
			this.identifyPersonName = identifyPersonName;
		}
		public void setFiletype(int filetype) {
			this.filetype = filetype;
		}
		public int getFiletype() {
			return filetype;
		}
	
		public int getTransCount() {
			return transCount;
		}
		public void setTransCount(int transCount) {
			this.transCount = transCount;
		}
		public int getObjtype() {
			return objtype;
		}
		public void setObjtype(int objtype) {
			this.objtype = objtype;
		}
		public String getInchargepersonid() {
			return inchargepersonid;
		}
		public void setInchargepersonid(String inchargepersonid) {
			this.inchargepersonid = inchargepersonid;
		}		
		public String getTaskcrid() {
			return taskcrid;
		}
		public void setTaskcrid(String taskcrid) {
			this.taskcrid = taskcrid;
		}
		public String getTaskname() {
			return taskname;
		}
		public void setTaskname(String taskname) {
			this.taskname = taskname;
		}
		public String getTaskplanenddate() {
			return taskplanenddate;
		}
		public void setTaskplanenddate(String taskplanenddate) {
			this.taskplanenddate = taskplanenddate;
		}
		public String getTaskplanstartdate() {
			return taskplanstartdate;
		}
		public void setTaskplanstartdate(String taskplanstartdate) {
			this.taskplanstartdate = taskplanstartdate;
		}
		/**
		 * taskprojectid is a String stored separately from the int projectid; setting one leaves
		 * the other unchanged.
		 */
		public String getTaskprojectid() {
			return taskprojectid;
		}
		public void setTaskprojectid(String taskprojectid) {
			this.taskprojectid = taskprojectid;
		}
		
}
