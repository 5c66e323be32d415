/*
 * Carries one change record between layers as a plain mutable bean: each field is read and written
 * through a matching getter and setter pair, with no validation, conversion or cross-field logic.
 * Identifiers and coded states are ints, dates are kept as Strings, workloads as floats and costs
 * as doubles. Many person, department and phase values come as an int id plus a separate
 * display-name String. The two halves of each pair are set independently, so callers must keep
 * them consistent. Each instance also owns a DemandAccess object, which is created when the
 * ChangeVO is built.
 */
package com.galnevia.process.wbs.change.vo;

import com.galnevia.process.demand.DemandAccess;

/**
 * Fields are declared below the accessors that use them, which Java allows; their initializers
 * still run in textual order when an instance is created, before any setter can be called.
 */
public class ChangeVO {
	/**
	 * Zero until setProjectID is called, since int fields default to 0; the class has no way to
	 * tell an unset project from project id 0.
	 */
	private int projectID;	
		
	/**
	 * The department id and departmentName are stored separately; setting one never updates the
	 * other.
	 */
	public int getDepartmentID() {
		return departmentID;
	}

	public void setDepartmentID(int departmentID) {
		this.departmentID = departmentID;
	}

	public String getDepartmentName() {
		return departmentName;
	}

	public void setDepartmentName(String departmentName) {
		this.departmentName = departmentName;
	}

	/**
	 * owner is an int id while ownerName starts as an empty String, so a freshly built object
	 * reports owner 0 with a blank name.
	 */
	public int getOwner() {
		return owner;
	}

	public void setOwner(int owner) {
		this.owner = owner;
	}

	public String getOwnerName() {
		return ownerName;
	}

	public void setOwnerName(String ownerName) {
		this.ownerName = ownerName;
	}

	/**
	 * transformtype, transformid and filetype are set to 0 explicitly, which is the same value
	 * Java would give them anyway.
	 */
	public int getTransformtype() {
		return transformtype;
	}

	public void setTransformtype(int transformtype) {
		this.transformtype = transformtype;
	}

	public int getTransformid() {
		return transformid;
	}

	public void setTransformid(int transformid) {
		this.transformid = transformid;
	}

	public int getFiletype() {
		return filetype;
	}

	public void setFiletype(int filetype) {
		this.filetype = filetype;
	}
		
	public String getProjectname() {
		return projectname;
	}

	public void setProjectname(String projectname) {
		this.projectname = projectname;
	}

	/**
	 * recorddate is held as raw text and nothing parses it here, so any format rule has to be
	 * enforced by whoever fills it.
	 */
	public String getRecorddate() {
		return recorddate;
	}

	public void setRecorddate(String recorddate) {
		this.recorddate = recorddate;
	}

	public String getModifyPersonName() {
		return modifyPersonName;
	}

	public void setModifyPersonName(String modifyPersonName) {
		this.modifyPersonName = modifyPersonName;
	}

	public String getChangeName() {
		return changeName;
	}

	public void setChangeName(String changeName) {
		this.changeName = changeName;
	}

	/**
	 * The getter for actualWorkLoad is separated from its setter, which sits further down beside
	 * the actual work time accessors; both use the same float field.
	 */
	public float getActualWorkLoad() {
		return actualWorkLoad;
	}

	/**
	 * changeReason, like changeType, changeStatus and qualityState, is an int code whose meaning
	 * is defined outside this class; any int value is accepted.
	 */
	public int getChangeReason() {
		return changeReason;
	}

	public void setChangeReason(int changeReason) {
		this.changeReason = changeReason;
	}

	public String getCloseDate() {
		return closeDate;
	}

	public void setCloseDate(String closeDate) {
		this.closeDate = closeDate;
	}
	/**
	 * closePerson holds an id and closePersonName a display name; the same id-plus-name pattern
	 * repeats for identifyPerson, principalId, modifyPerson, newprincipalId and recordpersonid.
	 */
	public int getClosePerson() {
		return closePerson;
	}

	public void setClosePerson(int closePerson) {
		this.closePerson = closePerson;
	}

	public String getClosePersonName() {
		return closePersonName;
	}

	public void setClosePersonName(String closePersonName) {
		this.closePersonName = closePersonName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getEvaluation() {
		return evaluation;
	}

	public void setEvaluation(String evaluation) {
		this.evaluation = evaluation;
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

	/**
	 * principalId has a counterpart, newprincipalId, further down; both are kept side by side and
	 * neither setter touches the other.
	 */
	public int getPrincipalId() {
		return principalId;
	}

	public void setPrincipalId(int principalId) {
		this.principalId = principalId;
	}

	public String getPrincipalIdName() {
		return principalIdName;
	}

	public void setPrincipalIdName(String principalIdName) {
		this.principalIdName = principalIdName;
	}

	public int getQualityState() {
		return qualityState;
	}

	public void setQualityState(int qualityState) {
		this.qualityState = qualityState;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getReviewDate() {
		return reviewDate;
	}

	public void setReviewDate(String reviewDate) {
		this.reviewDate = reviewDate;
	}
	/**
	 * Stores any float, including negative values or NaN; nothing checks it against planWorkLoad.
	 */
	public void setActualWorkLoad(float actualWorkLoad) {
		this.actualWorkLoad = actualWorkLoad;
	}

	public float getActualWorkTime() {
		return actualWorkTime;
	}

	public void setActualWorkTime(float actualWorkTime) {
		this.actualWorkTime = actualWorkTime;
	}

	public int getChangeID() {
		return changeID;
	}

	public void setChangeID(int changeID) {
		this.changeID = changeID;
	}

	/**
	 * changeNumber is a String identifier distinct from the numeric changeID, and it starts as an
	 * empty String rather than null.
	 */
	public String getChangeNumber() {
		return changeNumber;
	}

	public void setChangeNumber(String changeNumber) {
		this.changeNumber = changeNumber;
	}

	public int getChangeStatus() {
		return changeStatus;
	}

	public void setChangeStatus(int changeStatus) {
		this.changeStatus = changeStatus;
	}

	public int getChangeType() {
		return changeType;
	}

	public void setChangeType(int changeType) {
		this.changeType = changeType;
	}

	public int getImportChange() {
		return importChange;
	}

	public void setImportChange(int importChange) {
		this.importChange = importChange;
	}

	public String getImprovement() {
		return improvement;
	}

	public void setImprovement(String improvement) {
		this.improvement = improvement;
	}
	public String getModifyDate() {
		return modifyDate;
	}

	public void setModifyDate(String modifyDate) {
		this.modifyDate = modifyDate;
	}

	public int getModifyPerson() {
		return modifyPerson;
	}

	public void setModifyPerson(int modifyPerson) {
		this.modifyPerson = modifyPerson;
	}

	/**
	 * planWorkLoad and planWorkTime are floats, so a value such as 2.5 is kept exactly, but large
	 * totals lose precision sooner than the double cost fields do.
	 */
	public float getPlanWorkLoad() {
		return planWorkLoad;
	}

	public void setPlanWorkLoad(float planWorkLoad) {
		this.planWorkLoad = planWorkLoad;
	}

	public float getPlanWorkTime() {
		return planWorkTime;
	}

	public void setPlanWorkTime(float planWorkTime) {
		this.planWorkTime = planWorkTime;
	}

	public int getProjectID() {
		return projectID;
	}

	public void setProjectID(int projectID) {
		this.projectID = projectID;
	}
	/**
	 * Every String field in this class has an initializer, so its getter returns a non-null String
	 * until a setter stores null.
	 */
	private int changeID;
	private String changeNumber = "";
	private int changeType;
	private int qualityState;
	private String improvement = "";
	private String description = "";
	private int identifyPerson;
	private String identifyPersonName = "";
	private String identifyDate = "";
	private String reviewDate = "";
	private int principalId;
	private String principalIdName = "";
	private int closePerson;
	private String closePersonName = "";
	private String closeDate = "";
	private String modifyDate = "";
	private int modifyPerson;
	private String evaluation = "";
	private String remark = "";
	private int importChange;
	private int changeReason;
	private int changeStatus;
	private float planWorkLoad;
	private float planWorkTime;
	private float actualWorkLoad;
	private float actualWorkTime;
	private String changeName = "";
	private int changepriority;
	private String completedate = "";
	private int changphase;
	private String changphaseName = "";
	private String assessperson = "";
	private String changeresponse = "";	
	private String modifyPersonName = "";
	private String approvaldate = "";
	private String functioncode = "";
	private int recordpersonid;
	private int severity;
	private String reqfinishdate = "";
	private String planstartdate = "";
	private String planenddate = "";
	private String actualstartdate = "";
	private String actualenddate = "";
	/**
	 * plancost and actualcost are doubles while the workloads are floats; arithmetic that mixes
	 * them widens the float to double.
	 */
	private double plancost;
	private double actualcost;
	private String recorddate = "";
	private String projectname = "";
	private String recordpersonName = "";
	private int filetype =0;
	private int transformid =0;
	private int transformtype = 0;
	private String transformName = "";
	private String transpersonName = "";
	private String transdate = "";
	private int departmentID;
	private String departmentName="";
	private String ownerName="";
	private int owner;
	private String reqstartdate = "";
	private String reqenddate = "";
	private int arriveStart;
	private int newprincipalId;
	private String newprincipalIdName = "";
	/**
	 * These four fields have no access modifier, so any class in this package can read or write
	 * them directly, bypassing the setters.
	 */
	String grpname="";
	/**
	 * funcpnum, initialreq and grp default to the Strings "1", "0" and "0" rather than to empty,
	 * so a new object already carries these values as text, not as numbers.
	 */
	String funcpnum="1";
	String initialreq="0";
	String grp="0";
	
	public int getNewprincipalId() {
		return newprincipalId;
	}

	public void setNewprincipalId(int newprincipalId) {
		this.newprincipalId = newprincipalId;
	}

	public String getNewprincipalIdName() {
		return newprincipalIdName;
	}

	public void setNewprincipalIdName(String newprincipalIdName) {
		this.newprincipalIdName = newprincipalIdName;
	}

	
	
	public int getArriveStart() {
		return arriveStart;
	}

	public void setArriveStart(int arriveStart) {
		this.arriveStart = arriveStart;
	}

	/**
	 * Returns the held DemandAccess object itself, so changes made through the returned object are
	 * seen by every later call.
	 */
	public DemandAccess getDemandAccess() {
		return demandAccess;
	}

	/**
	 * Replaces the DemandAccess created at construction; a null argument is stored as is, after
	 * which getDemandAccess returns null.
	 */
	public void setDemandAccess(DemandAccess demandAccess) {
		this.demandAccess = demandAccess;
	}

	/**
	 * Each new ChangeVO runs the DemandAccess no-argument constructor here, even when
	 * setDemandAccess later replaces the object.
	 */
	private DemandAccess demandAccess=new DemandAccess();
	/**
	 * reqenddate and reqstartdate are independent Strings; nothing checks that the end falls after
	 * the start.
	 */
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

	public String getTransformName() {
		return transformName;
	}

	public void setTransformName(String transformName) {
		this.transformName = transformName;
	}

	public String getTransdate() {
		return transdate;
	}

	public void setTransdate(String transdate) {
		this.transdate = transdate;
	}

	public String getTranspersonName() {
		return transpersonName;
	}

	public void setTranspersonName(String transpersonName) {
		this.transpersonName = transpersonName;
	}

	public String getRecordpersonName() {
		return recordpersonName;
	}

	public void setRecordpersonName(String recordpersonName) {
		this.recordpersonName = recordpersonName;
	}

	/**
	 * severity is an int code with no range check.
	 */
	public int getSeverity() {
		return severity;
	}

	public void setSeverity(int severity) {
		this.severity = severity;
	}

	public String getReqfinishdate() {
		return reqfinishdate;
	}

	public void setReqfinishdate(String reqfinishdate) {
		this.reqfinishdate = reqfinishdate;
	}

	/**
	 * recordpersonid holds an id, and recordpersonName is set separately through its own setter.
	 */
	public int getRecordpersonid() {
		return recordpersonid;
	}

	public void setRecordpersonid(int recordpersonid) {
		this.recordpersonid = recordpersonid;
	}

	public String getApprovaldate() {
		return approvaldate;
	}

	public void setApprovaldate(String approvaldate) {
		this.approvaldate = approvaldate;
	}

	public String getFunctioncode() {
		return functioncode;
	}

	public void setFunctioncode(String functioncode) {
		this.functioncode = functioncode;
	}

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

	public double getPlancost() {
		return plancost;
	}

	public void setPlancost(double plancost) {
		this.plancost = plancost;
	}

	/**
	 * planstartdate, planenddate, actualstartdate and actualenddate are free text like the other
	 * dates, and no ordering is enforced between them.
	 */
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

	/**
	 * changphaseName is the text paired with the int changphase accessed below; the two are set
	 * separately.
	 */
	public String getChangphaseName() {
		return changphaseName;
	}

	public void setChangphaseName(String changphaseName) {
		this.changphaseName = changphaseName;
	}

	public String getCompletedate() {
		return completedate;
	}

	public void setCompletedate(String completedate) {
		this.completedate = completedate;
	}
	

	public String getChangeresponse() {
		return changeresponse;
	}

	public void setChangeresponse(String changeresponse) {
		this.changeresponse = changeresponse;
	}
	public int getChangphase() {
		return changphase;
	}

	public void setChangphase(int changphase) {
		this.changphase = changphase;
	}

	public int getChangepriority() {
		return changepriority;
	}

	public void setChangepriority(int changepriority) {
		this.changepriority = changepriority;
	}

	public String getAssessperson() {
		return assessperson;
	}

	public void setAssessperson(String assessperson) {
		this.assessperson = assessperson;
	}

	/**
	 * Returns funcpnum as text; callers that need a number must parse it and handle a non-numeric
	 * value themselves.
	 */
	public String getFuncpnum() {
		return funcpnum;
	}

	public void setFuncpnum(String funcpnum) {
		this.funcpnum = funcpnum;
	}

	public String getGrp() {
		return grp;
	}

	public void setGrp(String grp) {
		this.grp = grp;
	}

	/**
	 * grpname defaults to an empty String while grp defaults to "0".
	 */
	public String getGrpname() {
		return grpname;
	}

	public void setGrpname(String grpname) {
		this.grpname = grpname;
	}

	public String getInitialreq() {
		return initialreq;
	}

	public void setInitialreq(String initialreq) {
		this.initialreq = initialreq;
	}
}
