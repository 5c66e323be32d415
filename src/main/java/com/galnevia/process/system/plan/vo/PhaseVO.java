/*
 * Carries one phase's fields in memory, with plain getters and setters and no logic or validation.
 * The four constants name the phaseOrStep kinds, and every field defaults to 0, 0.0 or null until
 * it is set.
 */
package com.galnevia.process.system.plan.vo;

public class PhaseVO {
	/**
	 * PlanDAO.updatePhase rescales only template phases whose phaseorstep is 0 or 1, the PJPHASE
	 * and PJSTEP values here; rows of kind 2 or 3 keep their workload.
	 */
	public static final int PJPHASE=0;
	public static final int PJSTEP=1;
	public static final int PJGood=2;
	public static final int PJSTONE=3;
	private int phaseId;
	private int parentphaseId;
	private String phaseName;
	private int ismantory;
	/**
	 * Held as text; PlanDAO orders template phases by the sequenceKey column.
	 */
	private String sequencekey;
	private String description;
	private String remark;
	private int fixworkFlow;
	/**
	 * The accessors are spelled getMethodtemplateId and setMethodtemplateId, unlike PlanVO's
	 * getMethodTemplateId, so calls must match this case.
	 */
	private int methodtemplateId;
	/**
	 * Kept as a string; conversion for SQL is left to code such as DateUtil.convertDate.
	 */
	private String modifyDate;
    private int modifyPerson;
    /**
     * The setter accepts any int, including values other than the four constants above.
     */
    private int phaseOrStep;
    private double workload;
    private double percent;
    private double allworkload;
    private double completepercent;
    private int currentphase;
    private double planPercent;
    private int initPhase;
    private int phasetype;
	public int getPhasetype() {
		return phasetype;
	}
	public void setPhasetype(int phasetype) {
		this.phasetype = phasetype;
	}
	public int getCurrentphase() {
		return currentphase;
	}
	public void setCurrentphase(int currentphase) {
		this.currentphase = currentphase;
	}
	public int getPhaseOrStep() {
		return phaseOrStep;
	}
	public void setPhaseOrStep(int phaseOrStep) {
		this.phaseOrStep = phaseOrStep;
	}
	public int getPhaseId() {
		return phaseId;
	}
	public void setPhaseId(int phaseId) {
		this.phaseId = phaseId;
	}
	public int getInitPhase() {
		return initPhase;
	}
	public void setInitPhase(int initPhase) {
		this.initPhase = initPhase;
	}
	public int getParentphaseId() {
		return parentphaseId;
	}
	public void setParentphaseId(int parentphaseId) {
		this.parentphaseId = parentphaseId;
	}
	public String getPhaseName() {
		return phaseName;
	}
	public void setPhaseName(String phaseName) {
		this.phaseName = phaseName;
	}
	public int getIsmantory() {
		return ismantory;
	}
	public void setIsmantory(int ismantory) {
		this.ismantory = ismantory;
	}
	public String getSequencekey() {
		return sequencekey;
	}
	public void setSequencekey(String sequencekey) {
		this.sequencekey = sequencekey;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public int getFixworkFlow() {
		return fixworkFlow;
	}
	public void setFixworkFlow(int fixworkFlow) {
		this.fixworkFlow = fixworkFlow;
	}
	public int getMethodtemplateId() {
		return methodtemplateId;
	}
	public void setMethodtemplateId(int methodtemplateId) {
		this.methodtemplateId = methodtemplateId;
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
	public double getPercent() {
		return percent;
	}
	public void setPercent(double percent) {
		this.percent = percent;
	}
	public double getPlanPercent() {
		return planPercent;
	}
	public void setPlanPercent(double planPercent) {
		this.planPercent = planPercent;
	}
	public double getWorkload() {
		return workload;
	}
	public void setWorkload(double workload) {
		this.workload = workload;
	}
	public double getAllworkload() {
		return allworkload;
	}
	public void setAllworkload(double allworkload) {
		this.allworkload = allworkload;
	}
	public double getCompletepercent() {
		return completepercent;
	}
	public void setCompletepercent(double completepercent) {
		this.completepercent = completepercent;
	}
}
