/*
 * Carries one problem record between layers, together with extra fields used for variation orders
 * such as project, priority, requested dates and department. Almost every member is a getter or
 * setter over one field with no checks; the exception reads the problem-type choices from the
 * shared parameter dictionary each time it is asked. Most of the problem's own string fields start
 * as empty strings, while the variation-order strings start as null. The processing history is
 * held as a raw list that callers attach through its setter.
 */
package com.galnevia.process.wbs.problem.vo;

import com.galnevia.parameter.DictionaryPara;
import com.galnevia.parameter.ParameterManager;

import java.util.ArrayList;
import java.util.List;

public class ProblemVO {
    
    private int problemID;                //问题ID
    /**
     * Initialised to an empty string, as are the other string fields up to effectanalyse, so their
     * getters return "" rather than null until set; ownerName, problemname and the later string
     * fields have no initialiser and return null instead.
     */
    private String problemCode="";         //问题编号
    private int problemType;  //问题类型
    private String description="";        //问题描述
    private int identifyPerson;           //提出人
    private String identifyPersonName="";   //提出人姓名
    private String identifyDate="";         //提出时间
    private String suggestSolution="";    //建议措施
    
    private int principalID;              //问题责任人     
    private String principalName="";        //问题责任人姓名
    private String principalDate="";        //问题责任人任命日期
    private int status;            //问题状态
    /**
     * The explicit 0 equals the int default, so getAffirmPersonID returns 0 until a confirmer is
     * set.
     */
    private int affirmPersonID=0;          //确认人ID
    private String affirmPersonName="";  //确认人姓名
    private String remark="";             //备注
    /**
     * No initialiser, so getProblemProcess returns null until setProblemProcess is called; the raw
     * List does not constrain what element type it holds.
     */
    private List problemProcess;	      //问题处理记录    
    private String modifyDate="";
    private String modifyPerson="";
    private String modifyPersonName="";
    private int seriousrank;//重要等级
    private String effectanalyse="";
    private int owner;//责任部门
    private String ownerName;//责任部门名称
	private String problemname;    //问题名称
    //变异单需要的字段
     private int typeID;//产品类型
     /**
      * These fields through transCount, and newprincipalId through variTypeName below, have no
      * access modifier, so classes in the same package can read and write them directly without
      * the setters.
      */
     int projectid;//项目ID
     String projectName;
     int priority;//优先级
     String  reqstartdate;//开始日期
     String reqenddate;//截止日期 
     int departid;//部门ID
     String departName;
     int filetype;
     int transCount;
 
    /**
     * Starts as an empty list, but getProblemTypeList replaces it before every return, so callers
     * only ever see the dictionary's list.
     */
    private List problemTypeList=new ArrayList();
    int newprincipalId;
    int arriveStart;
    String newprincipalIdName;
    String variTypeName;
    
    public int getProblemID() 
    {
        return problemID;
    }
    public void setProblemID(int problemID) 
    {
        this.problemID = problemID;
    }
    public String getProblemCode() 
    {
        return problemCode;
    }
    public void setProblemCode(String problemCode) 
    {
        this.problemCode = problemCode;
    }
    public int getProblemType() 
    {
        return problemType;
    }
    public void setProblemType(int problemType) 
    {
        this.problemType = problemType;
    }
    public String getDescription() 
    {
        return description;
    }
    public void setDescription(String description) 
    {
        this.description = description;
    }
    public int getIdentifyPerson() 
    {
        return identifyPerson;
    }
    public void setIdentifyPerson(int identifyPerson) 
    {
        this.identifyPerson = identifyPerson;
    }
    public String getIdentifyPersonName()
    {
        return identifyPersonName;
    }
    public void setIdentifyPersonName(String identifyPersonName) 
    {
        this.identifyPersonName = identifyPersonName;
    }
    public String getIdentifyDate() 
    {
        return identifyDate;
    }
    public void setIdentifyDate(String identifyDate) 
    {
        this.identifyDate = identifyDate;
    }
    public String getSuggestSolution()
    {
        return suggestSolution;
    }
    public void setSuggestSolution(String suggestSolution)
    {
        this.suggestSolution = suggestSolution;
    }
    public int getPrincipalID() 
    {
        return principalID;
    }
    public void setPrincipalID(int principalID) 
    {
        this.principalID = principalID;
    }
    public String getPrincipalName() 
    {
        return principalName;
    }
    public void setPrincipalName(String principalName) 
    {
        this.principalName = principalName;
    }
    public String getPrincipalDate() 
    {
        return principalDate;
    }
    public void setPrincipalDate(String principalDate) 
    {
        this.principalDate = principalDate;
    }
    public int getStatus() 
    {
        return status;
    }
    public void setStatus(int status) 
    {
        this.status = status;
    }
    public int getAffirmPersonID() 
    {
        return affirmPersonID;
    }
    public void setAffirmPersonID(int affirmPersonID) 
    {
        this.affirmPersonID = affirmPersonID;
    }
    public String getAffirmPersonName() 
    {
        return affirmPersonName;
    }
    public void setAffirmPersonName(String affirmPersonName) 
    {
        this.affirmPersonName = affirmPersonName;
    }
    public String getRemark() 
    {
        return remark;
    }
    public void setRemark(String remark) 
    {
        this.remark = remark;
    }
    /**
     * Returns the stored reference itself, so edits made by the caller change this object's
     * history too.
     */
    public List getProblemProcess() 
    {
        return problemProcess;
    }
    public String getModifyDate() 
    {
        return modifyDate;
    }
    public void setModifyDate(String modifyDate) 
    {
        this.modifyDate = modifyDate;
    }
    public String getModifyPerson() 
    {
        return modifyPerson;
    }
    public void setModifyPerson(String modifyPerson)
    {
        this.modifyPerson = modifyPerson;
    }
    /**
     * Ignores any earlier value and reloads on every call: it fetches the DictionaryPara entry
     * from the ParameterManager singleton, casts it, and takes its PJ_PROBLEM_TYPE values. There
     * is no setter, so this lookup is the only source; if the registered parameter is not a
     * DictionaryPara the cast throws ClassCastException.
     */
    public List getProblemTypeList() 
    {  
	    problemTypeList = ((DictionaryPara)(ParameterManager.getInstance().getPara("DictionaryPara"))).getValue("PJ_PROBLEM_TYPE");
        return problemTypeList;  
    }
	/**
	 * Stores the caller's list reference without copying; null is accepted and later returned by
	 * getProblemProcess.
	 */
	public void setProblemProcess(List problemProcess)
	{
		this.problemProcess = problemProcess;
	}
    public int getSeriousrank() {
        return seriousrank;
    }
    public void setSeriousrank(int seriousrank) {
        this.seriousrank = seriousrank;
    }
    public String getEffectanalyse() { 
    return effectanalyse;
	} 
    public void setEffectanalyse(String effectanalyse) { 
       this.effectanalyse = effectanalyse;
	} 
    public int getOwner() 
    {
        return owner;
    }
    /**
     * owner and ownerName are set independently; nothing here keeps the name matching the
     * department ID.
     */
    public void setOwner(int owner) 
    { 
    	this.owner = owner;
    }
    public String getOwnerName()
    {
    	return ownerName;
    }
    public void setOwnerName(String ownerName)   
    {
    	this.ownerName = ownerName;
    }
    /**
     * newprincipalId and newprincipalIdName are set separately, like principalID and
     * principalName, and neither is derived from the other.
     */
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
	public String getProblemname() {
		return problemname;
	}
	public void setProblemname(String problemname) {
		this.problemname = problemname;
	}
	public int getProjectid() {
		return projectid;
	}
	public void setProjectid(int projectid) {
		this.projectid = projectid;
	}
	public String getProjectName() {
		return projectName;
	}
	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}
	public int getPriority() {
		return priority;
	}
	public void setPriority(int priority) {
		this.priority = priority;
	}
	/**
	 * Start and end dates are separate free-form strings; nothing here checks their format or that
	 * the end is not before the start.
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
	public int getDepartid() {
		return departid;
	}
	public void setDepartid(int departid) {
		this.departid = departid;
	}
	public String getDepartName() {
		return departName;
	}
	public void setDepartName(String departName) {
		this.departName = departName;
	}
	public String getModifyPersonName() {
		return modifyPersonName;
	}
	public void setModifyPersonName(String modifyPersonName) {
		this.modifyPersonName = modifyPersonName;
	}
	public int getFiletype() {
		return filetype;
	}
	public void setFiletype(int filetype) {
		this.filetype = filetype;
	}
	public int getTransCount() {
		return transCount;
	}
	public void setTransCount(int transCount) {
		this.transCount = transCount;
	}
	public int getTypeID() {
		return typeID;
	}
	public void setTypeID(int typeID) {
		this.typeID = typeID;
	}
 
}
