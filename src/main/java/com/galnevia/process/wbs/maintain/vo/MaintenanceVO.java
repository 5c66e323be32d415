package com.galnevia.process.wbs.maintain.vo;

import com.galnevia.process.demand.DemandAccess;

public class MaintenanceVO
{
    private double actualcost;
    private String actualenddate = "";
    private String actualstartdate = "";
    private double actualworktime;
    private String assessdesc = "";
    private int assignuserid;
    private double completepercent;
    private String crtdate = "";
    private int crtuserid;
    private int delflag;
    private String description = "";
    private String implementeval = "";
    private String implementrec = "";
    private String maintaincode = "";
    private int maintainid;
    private int maintaintype;
    private String modifydate = "";
    private int modifyperson;
    private String name = "";
    private String planenddate = "";
    private String planstartdate = "";
    private double planworktime;
    private int priority;
    private int projectid;
    private String reqenddate = "";
    private String reqstartdate = "";
    private double reqworktime;
    private String resolvescheme = "";
    private int severity;
    private int status;
    private int transformid;
    private int transformtype;
    private String modifypersonName = "";
    private String original = "";
    private String transpersonName = "";
    private String transdate = "";
    private String projectName = "";
    private String crtuserName = "";
    private String assignuserName = "";
    private int filetype = 0;
    private String transformName = "";
    private String remark = "";
    private DemandAccess demandAccess = new DemandAccess();
	private int departid;
	private String departmentName = "";
	private int owner;
	private String ownerName = "";
    
    private int arriveStart;
    private int newprincipalId;
    private String newprincipalIdName = "";
    
    
    
    /**
     * @return Returns the actualcost.
     */
    public double getActualcost()
    {
        return actualcost;
    }

    /**
     * @param actualcost
     *            The actualcost to set.
     */
    public void setActualcost(double actualcost)
    {
        this.actualcost = actualcost;
    }

    /**
     * @return Returns the actualenddate.
     */
    public String getActualenddate()
    {
        return actualenddate;
    }

    /**
     * @param actualenddate
     *            The actualenddate to set.
     */
    public void setActualenddate(String actualenddate)
    {
        this.actualenddate = actualenddate;
    }

    /**
     * @return Returns the actualstartdate.
     */
    public String getActualstartdate()
    {
        return actualstartdate;
    }

    /**
     * @param actualstartdate
     *            The actualstartdate to set.
     */
    public void setActualstartdate(String actualstartdate)
    {
        this.actualstartdate = actualstartdate;
    }

    /**
     * @return Returns the actualworktime.
     */
    public double getActualworktime()
    {
        return actualworktime;
    }

    /**
     * @param actualworktime
     *            The actualworktime to set.
     */
    public void setActualworktime(double actualworktime)
    {
        this.actualworktime = actualworktime;
    }

    /**
     * @return Returns the assessdesc.
     */
    public String getAssessdesc()
    {
        return assessdesc;
    }

    /**
     * @param assessdesc
     *            The assessdesc to set.
     */
    public void setAssessdesc(String assessdesc)
    {
        this.assessdesc = assessdesc;
    }

    /**
     * @return Returns the assignuserid.
     */
    public int getAssignuserid()
    {
        return assignuserid;
    }

    /**
     * @param assignuserid
     *            The assignuserid to set.
     */
    public void setAssignuserid(int assignuserid)
    {
        this.assignuserid = assignuserid;
    }

    /**
     * @return Returns the completepercent.
     */
    public double getCompletepercent()
    {
        return completepercent;
    }

    /**
     * @param completepercent
     *            The completepercent to set.
     */
    public void setCompletepercent(double completepercent)
    {
        this.completepercent = completepercent;
    }

    /**
     * @return Returns the crtdate.
     */
    public String getCrtdate()
    {
        return crtdate;
    }

    /**
     * @param crtdate
     *            The crtdate to set.
     */
    public void setCrtdate(String crtdate)
    {
        this.crtdate = crtdate;
    }

    /**
     * @return Returns the crtuserid.
     */
    public int getCrtuserid()
    {
        return crtuserid;
    }

    /**
     * @param crtuserid
     *            The crtuserid to set.
     */
    public void setCrtuserid(int crtuserid)
    {
        this.crtuserid = crtuserid;
    }

    /**
     * @return Returns the delflag.
     */
    public int getDelflag()
    {
        return delflag;
    }

    /**
     * @param delflag
     *            The delflag to set.
     */
    public void setDelflag(int delflag)
    {
        this.delflag = delflag;
    }

    /**
     * @return Returns the description.
     */
    public String getDescription()
    {
        return description;
    }

    /**
     * @param description
     *            The description to set.
     */
    public void setDescription(String description)
    {
        this.description = description;
    }

    /**
     * @return Returns the implementeval.
     */
    public String getImplementeval()
    {
        return implementeval;
    }

    /**
     * @param implementeval
     *            The implementeval to set.
     */
    public void setImplementeval(String implementeval)
    {
        this.implementeval = implementeval;
    }

    /**
     * @return Returns the implementrec.
     */
    public String getImplementrec()
    {
        return implementrec;
    }

    /**
     * @param implementrec
     *            The implementrec to set.
     */
    public void setImplementrec(String implementrec)
    {
        this.implementrec = implementrec;
    }

    /**
     * @return Returns the maintaincode.
     */
    public String getMaintaincode()
    {
        return maintaincode;
    }

    /**
     * @param maintaincode
     *            The maintaincode to set.
     */
    public void setMaintaincode(String maintaincode)
    {
        this.maintaincode = maintaincode;
    }

    /**
     * @return Returns the maintainid.
     */
    public int getMaintainid()
    {
        return maintainid;
    }

    /**
     * @param maintainid
     *            The maintainid to set.
     */
    public void setMaintainid(int maintainid)
    {
        this.maintainid = maintainid;
    }

    /**
     * @return Returns the maintaintype.
     */
    public int getMaintaintype()
    {
        return maintaintype;
    }

    /**
     * @param maintaintype
     *            The maintaintype to set.
     */
    public void setMaintaintype(int maintaintype)
    {
        this.maintaintype = maintaintype;
    }

    /**
     * @return Returns the modifydate.
     */
    public String getModifydate()
    {
        return modifydate;
    }

    /**
     * @param modifydate
     *            The modifydate to set.
     */
    public void setModifydate(String modifydate)
    {
        this.modifydate = modifydate;
    }

    /**
     * @return Returns the modifyperson.
     */
    public int getModifyperson()
    {
        return modifyperson;
    }

    /**
     * @param modifyperson
     *            The modifyperson to set.
     */
    public void setModifyperson(int modifyperson)
    {
        this.modifyperson = modifyperson;
    }

    /**
     * @return Returns the name.
     */
    public String getName()
    {
        return name;
    }

    /**
     * @param name
     *            The name to set.
     */
    public void setName(String name)
    {
        this.name = name;
    }

    /**
     * @return Returns the planenddate.
     */
    public String getPlanenddate()
    {
        return planenddate;
    }

    /**
     * @param planenddate
     *            The planenddate to set.
     */
    public void setPlanenddate(String planenddate)
    {
        this.planenddate = planenddate;
    }

    /**
     * @return Returns the planstartdate.
     */
    public String getPlanstartdate()
    {
        return planstartdate;
    }

    /**
     * @param planstartdate
     *            The planstartdate to set.
     */
    public void setPlanstartdate(String planstartdate)
    {
        this.planstartdate = planstartdate;
    }

    /**
     * @return Returns the planworktime.
     */
    public double getPlanworktime()
    {
        return planworktime;
    }

    /**
     * @param planworktime
     *            The planworktime to set.
     */
    public void setPlanworktime(double planworktime)
    {
        this.planworktime = planworktime;
    }

    /**
     * @return Returns the priority.
     */
    public int getPriority()
    {
        return priority;
    }

    /**
     * @param priority
     *            The priority to set.
     */
    public void setPriority(int priority)
    {
        this.priority = priority;
    }

    /**
     * @return Returns the projectid.
     */
    public int getProjectid()
    {
        return projectid;
    }

    /**
     * @param projectid
     *            The projectid to set.
     */
    public void setProjectid(int projectid)
    {
        this.projectid = projectid;
    }

    /**
     * @return Returns the reqenddate.
     */
    public String getReqenddate()
    {
        return reqenddate;
    }

    /**
     * @param reqenddate
     *            The reqenddate to set.
     */
    public void setReqenddate(String reqenddate)
    {
        this.reqenddate = reqenddate;
    }

    /**
     * @return Returns the reqstartdate.
     */
    public String getReqstartdate()
    {
        return reqstartdate;
    }

    /**
     * @param reqstartdate
     *            The reqstartdate to set.
     */
    public void setReqstartdate(String reqstartdate)
    {
        this.reqstartdate = reqstartdate;
    }

    /**
     * @return Returns the reqworktime.
     */
    public double getReqworktime()
    {
        return reqworktime;
    }

    /**
     * @param reqworktime
     *            The reqworktime to set.
     */
    public void setReqworktime(double reqworktime)
    {
        this.reqworktime = reqworktime;
    }

    /**
     * @return Returns the resolvescheme.
     */
    public String getResolvescheme()
    {
        return resolvescheme;
    }

    /**
     * @param resolvescheme
     *            The resolvescheme to set.
     */
    public void setResolvescheme(String resolvescheme)
    {
        this.resolvescheme = resolvescheme;
    }

    /**
     * @return Returns the severity.
     */
    public int getSeverity()
    {
        return severity;
    }

    /**
     * @param severity
     *            The severity to set.
     */
    public void setSeverity(int severity)
    {
        this.severity = severity;
    }

    /**
     * @return Returns the status.
     */
    public int getStatus()
    {
        return status;
    }

    /**
     * @param status
     *            The status to set.
     */
    public void setStatus(int status)
    {
        this.status = status;
    }

    /**
     * @return Returns the transformid.
     */
    public int getTransformid()
    {
        return transformid;
    }

    /**
     * @param transformid
     *            The transformid to set.
     */
    public void setTransformid(int transformid)
    {
        this.transformid = transformid;
    }

    /**
     * @return Returns the transformtype.
     */
    public int getTransformtype()
    {
        return transformtype;
    }

    /**
     * @param transformtype
     *            The transformtype to set.
     */
    public void setTransformtype(int transformtype)
    {
        this.transformtype = transformtype;
    }

    /**
     * @return Returns the modifypersonName.
     */
    public String getModifypersonName()
    {
        return modifypersonName;
    }

    /**
     * @param modifypersonName
     *            The modifypersonName to set.
     */
    public void setModifypersonName(String modifypersonName)
    {
        this.modifypersonName = modifypersonName;
    }

    /**
     * @return Returns the original.
     */
    public String getOriginal()
    {
        return original;
    }

    /**
     * @param original
     *            The original to set.
     */
    public void setOriginal(String original)
    {
        this.original = original;
    }

    /**
     * @return Returns the transdate.
     */
    public String getTransdate()
    {
        return transdate;
    }

    /**
     * @param transdate
     *            The transdate to set.
     */
    public void setTransdate(String transdate)
    {
        this.transdate = transdate;
    }

    /**
     * @return Returns the transpersonName.
     */
    public String getTranspersonName()
    {
        return transpersonName;
    }

    /**
     * @param transpersonName
     *            The transpersonName to set.
     */
    public void setTranspersonName(String transpersonName)
    {
        this.transpersonName = transpersonName;
    }

    /**
     * @return Returns the crtuserName.
     */
    public String getCrtuserName()
    {
        return crtuserName;
    }

    /**
     * @param crtuserName
     *            The crtuserName to set.
     */
    public void setCrtuserName(String crtuserName)
    {
        this.crtuserName = crtuserName;
    }

    /**
     * @return Returns the projectName.
     */
    public String getProjectName()
    {
        return projectName;
    }

    /**
     * @param projectName
     *            The projectName to set.
     */
    public void setProjectName(String projectName)
    {
        this.projectName = projectName;
    }

    /**
     * @return Returns the assignuserName.
     */
    public String getAssignuserName()
    {
        return assignuserName;
    }

    /**
     * @param assignuserName
     *            The assignuserName to set.
     */
    public void setAssignuserName(String assignuserName)
    {
        this.assignuserName = assignuserName;
    }

    /**
     * @return Returns the filetype.
     */
    public int getFiletype()
    {
        return filetype;
    }

    /**
     * @param filetype
     *            The filetype to set.
     */
    public void setFiletype(int filetype)
    {
        this.filetype = filetype;
    }

    /**
     * @return Returns the transformName.
     */
    public String getTransformName()
    {
        return transformName;
    }

    /**
     * @param transformName
     *            The transformName to set.
     */
    public void setTransformName(String transformName)
    {
        this.transformName = transformName;
    }

    /**
     * @return Returns the remark.
     */
    public String getRemark()
    {
        return remark;
    }

    /**
     * @param remark
     *            The remark to set.
     */
    public void setRemark(String remark)
    {
        this.remark = remark;
    }

    public DemandAccess getDemandAccess()
    {
        return demandAccess;
    }

    public void setDemandAccess(DemandAccess demandAccess)
    {
        this.demandAccess = demandAccess;
    }

	/**
	 * @return Returns the departid.
	 */
	public int getDepartid()
	{
		return departid;
	}
	/**
	 * @param departid The departid to set.
	 */
	public void setDepartid(int departid)
	{
		this.departid = departid;
	}
	/**
	 * @return Returns the departmentName.
	 */
	public String getDepartmentName()
	{
		return departmentName;
	}
	/**
	 * @param departmentName The departmentName to set.
	 */
	public void setDepartmentName(String departmentName)
	{
		this.departmentName = departmentName;
	}
	/**
	 * @return Returns the owner.
	 */
	public int getOwner()
	{
		return owner;
	}
	/**
	 * @param owner The owner to set.
	 */
	public void setOwner(int owner)
	{
		this.owner = owner;
	}
	/**
	 * @return Returns the ownerName.
	 */
	public String getOwnerName()
	{
		return ownerName;
	}
	/**
	 * @param ownerName The ownerName to set.
	 */
	public void setOwnerName(String ownerName)
	{
		this.ownerName = ownerName;
	}
    /**
     * @return Returns the arriveStart.
     */
    public int getArriveStart()
    {
        return arriveStart;
    }
    /**
     * @param arriveStart The arriveStart to set.
     */
    public void setArriveStart(int arriveStart)
    {
        this.arriveStart = arriveStart;
    }
    /**
     * @return Returns the newprincipalId.
     */
    public int getNewprincipalId()
    {
        return newprincipalId;
    }
    /**
     * @param newprincipalId The newprincipalId to set.
     */
    public void setNewprincipalId(int newprincipalId)
    {
        this.newprincipalId = newprincipalId;
    }
    /**
     * @return Returns the newprincipalIdName.
     */
    public String getNewprincipalIdName()
    {
        return newprincipalIdName;
    }
    /**
     * @param newprincipalIdName The newprincipalIdName to set.
     */
    public void setNewprincipalIdName(String newprincipalIdName)
    {
        this.newprincipalIdName = newprincipalIdName;
    }
}
