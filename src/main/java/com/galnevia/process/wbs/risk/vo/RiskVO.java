/*
 * Carries one risk record between the risk DAOs and their callers as plain mutable fields with
 * getters and setters, and defines string codes for time frames and the closed state. Numeric
 * person ids sit beside display-name fields that callers such as StatisticRiskDAO fill with a
 * separate user-name lookup, so an id can be set while its name stays null. Fields never set keep
 * Java defaults of 0, false or null, except those given initial values here.
 */
package com.galnevia.process.wbs.risk.vo;

import java.util.List;

public class RiskVO {
	
	//风险的时间框架 短期
	public static String SHORTTIME="0";
	//风险的时间框架 中期
	public static String MIDTIME="1";
	
	/**
	 * LONGTIME completes the 0, 1, 2 time-frame codes. They are strings, like timeFrameWork, which
	 * StatisticRiskDAO copies from the row as text.
	 */
	public static String LONGTIME="2";
	
	/**
	 * CLOSED is text while riskstateId is an int, so comparing them needs a conversion such as
	 * Integer.parseInt(CLOSED).
	 */
	public static String CLOSED="6";  
	
	//项目ID
	private int projectId;
	//风险ID
	private int riskId;
	//风险名称
	private String title;
	//风险点
	private String description;
	//风险概率ID
	private int riskprobabilityId;
	//影响程度
	private int effect;
	//提出人
	private int identifyperson;
	/**
	 * Filled from the opener id by StatisticRiskDAO; stays null when the row's opener is empty.
	 */
	private String identifypersonName;
	//提出日期
	private String identifyDate;
	//负责人
	private int principaId;
	/**
	 * Paired with principaId, which StatisticRiskDAO takes from the assignto column.
	 */
	private String principalidName;
	//适用对策
	private String dealStrategy;
	//控制行动
	private String dealStep;
	//风险状态
	private int riskstateId;
	//关闭人
	private int closepersonId;
	//关闭日期
	private String closeDate;
	/**
	 * Name for closepersonId, looked up from the row's closer column.
	 */
	private String closepersonidName;
	//风险再评-id
	private int riskassessId;
	//责任人
	private String personName;
	//修改日期
	private String modifydate;
	//备注
	private String remark;
	//风险评估的名称
	private String titleOFRiskassess;
	
	//风险对应的项目类型ID
	private String typeID;
	
	/**
	 * StatisticRiskDAO parses this from the objtype column.
	 */
	private int riskType;
	
	private String timeFrameWork;
	
	/**
	 * When set by StatisticRiskDAO, this is the grid index, one above the stored aftereffect
	 * value. riskprobabilityId, by contrast, keeps the stored value.
	 */
	private int afterEffectID;
	
	private int subscribeFlag;
	
	private int modifyPerson;
	
	/**
	 * Starts as an empty string, unlike identifypersonName, principalidName and closepersonidName,
	 * which start null.
	 */
	private String modifyPersonName="";
	
	private boolean haveAssess=false;

	private int displayFlag=0;
	
	/**
	 * The setter keeps the caller's list reference and the getter hands it back as is, so changes
	 * to the list show through this object. The same holds for riskcharacList.
	 */
	private List riskProcess;//风险过程VO的集合
	
	private List riskcharacList;

    /**
     * Defaults to an empty string, so it is null only if set to null.
     */
    private String projectName = "";
	
	public int getDisplayFlag() {
		return displayFlag;
	}

	public void setDisplayFlag(int displayFlag) {
		this.displayFlag = displayFlag;
	}

	public boolean isHaveAssess() {
		return haveAssess;
	}

	public void setHaveAssess(boolean haveAssess) {
		this.haveAssess = haveAssess;
	}

	public String getModifyPersonName() {
		return modifyPersonName;
	}

	public void setModifyPersonName(String modifyPersonName) {
		this.modifyPersonName = modifyPersonName;
	}
	/**
	 * Stays 0 when StatisticRiskDAO is given an empty projectID.
	 */
	public int getProjectId() {
		return projectId;
	}
	public void setProjectId(int projectId) {
		this.projectId = projectId;
	}
	public int getRiskId() {
		return riskId;
	}
	public void setRiskId(int riskId) {
		this.riskId = riskId;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public int getRiskprobabilityId() {
		return riskprobabilityId;
	}
	public void setRiskprobabilityId(int riskprobabilityId) {
		this.riskprobabilityId = riskprobabilityId;
	}
	public int getEffect() {
		return effect;
	}
	public void setEffect(int effect) {
		this.effect = effect;
	}
	public int getIdentifyperson() {
		return identifyperson;
	}
	public void setIdentifyperson(int identifyperson) {
		this.identifyperson = identifyperson;
	}
	public String getIdentifypersonName() {
		return identifypersonName;
	}
	public void setIdentifypersonName(String identifypersonName) {
		this.identifypersonName = identifypersonName;
	}
	public String getIdentifyDate() {
		return identifyDate;
	}
	public void setIdentifyDate(String identifyDate) {
		this.identifyDate = identifyDate;
	}
	public int getPrincipaId() {
		return principaId;
	}
	public void setPrincipaId(int principaId) {
		this.principaId = principaId;
	}
	public String getPrincipalidName() {
		return principalidName;
	}
	public void setPrincipalidName(String principalidName) {
		this.principalidName = principalidName;
	}
	public String getDealStrategy() {
		return dealStrategy;
	}
	public void setDealStrategy(String dealStrategy) {
		this.dealStrategy = dealStrategy;
	}
	public String getDealStep() {
		return dealStep;
	}
	public void setDealStep(String dealStep) {
		this.dealStep = dealStep;
	}
	public int getRiskstateId() {
		return riskstateId;
	}
	public void setRiskstateId(int riskstateId) {
		this.riskstateId = riskstateId;
	}
	public int getClosepersonId() {
		return closepersonId;
	}
	public void setClosepersonId(int closepersonId) {
		this.closepersonId = closepersonId;
	}
	public String getCloseDate() {
		return closeDate;
	}
	public void setCloseDate(String closeDate) {
		this.closeDate = closeDate;
	}
	public String getClosepersonidName() {
		return closepersonidName;
	}
	public void setClosepersonidName(String closepersonidName) {
		this.closepersonidName = closepersonidName;
	}
	public int getRiskassessId() {
		return riskassessId;
	}
	public void setRiskassessId(int riskassessId) {
		this.riskassessId = riskassessId;
	}
	public String getPersonName() {
		return personName;
	}
	public void setPersonName(String personName) {
		this.personName = personName;
	}
	public String getModifydate() {
		return modifydate;
	}
	public void setModifydate(String modifydate) {
		this.modifydate = modifydate;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public String getTitleOFRiskassess() {
		return titleOFRiskassess;
	}
	public void setTitleOFRiskassess(String titleOFRiskassess) {
		this.titleOFRiskassess = titleOFRiskassess;
	}
	public String getTypeID() {
		return typeID;
	}
	public void setTypeID(String typeID) {
		this.typeID = typeID;
	}
	public int getRiskType() {
		return riskType;
	}
	public void setRiskType(int riskType) {
		this.riskType = riskType;
	}
	public String getTimeFrameWork() {
		return timeFrameWork;
	}
	public void setTimeFrameWork(String timeFrameWork) {
		this.timeFrameWork = timeFrameWork;
	}
	public int getAfterEffectID() {
		return afterEffectID;
	}
	public void setAfterEffectID(int afterEffectID) {
		this.afterEffectID = afterEffectID;
	}
	public int getSubscribeFlag() {
		return subscribeFlag;
	}
	public void setSubscribeFlag(int subscribeFlag) {
		this.subscribeFlag = subscribeFlag;
	}
	public int getModifyPerson() {
		return modifyPerson;
	}
	public void setModifyPerson(int modifyPerson) {
		this.modifyPerson = modifyPerson;
	}
	public List getRiskProcess() {
		return riskProcess;
	}
	public void setRiskProcess(List riskProcess) {
		this.riskProcess = riskProcess;
	}

	public List getRiskcharacList() {
		return riskcharacList;
	}

	public void setRiskcharacList(List riskcharacList) {
		this.riskcharacList = riskcharacList;
	}
    public String getProjectName() {
        return projectName;
    }
    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }
}
