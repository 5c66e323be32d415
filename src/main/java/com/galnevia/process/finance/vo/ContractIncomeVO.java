/*
 * Carries one income or payment-collection event of a contract as a mutable bean: planned and
 * actual dates, percentages and amounts, a running total, delay and milestone markers, and the
 * linked actual records with their count. Every accessor just reads or overwrites its field;
 * nothing is computed, validated or kept in step between fields. Percentages are floats and money
 * amounts are doubles, and no method converts one into the other.
 */
package com.galnevia.process.finance.vo;

import java.util.List;

public class ContractIncomeVO {
    private String contractID ;// 合同ID;
    private String eventID ;// 事件ID;
    private String eventName ;// 事件名称;
    private String description ;// 描述;
    private String planDate ;// 计划日期;
    /**
     * planPercent and planFee are independent: neither is derived from the other, so changing one
     * leaves the other as it was.
     */
    private float planPercent ;// 计划比例;
    private String actualDate ;// 实际执行日期;
    private float actualPercent ;// 实际完成比例;
    /**
     * sumWarpPercent and sumWarpFee below are set separately, and no method here recomputes either
     * from the other or from actualPercent and actualFee.
     */
    private float sumWarpPercent ;// 累计完成比例，由于可以部分完成导致数值的不确定只记录百分比;
    private int delFlag ;// 是否删除;
    private String modifyPerson ;// 修改人员;
    private String modifyDate ;// 修改时间;
    /**
     * The explicit 0 matches the default for a double field, so planFee, sumWarpFee and warpFee
     * also start at 0.0.
     */
    private double actualFee = 0;//实际实现额
    private double planFee;//计划实现额
    private double sumWarpFee;//累计实现额
    private double warpFee;//到账争议金额
    /**
     * Starts at 0, which is neither of the two listed values, until setType is called; setType
     * accepts any int without checking it.
     */
    private int type;//类型，1为收入，2为回款
    private String adescription;//备注
    private String uuid;//收入事件id
    /**
     * A new object starts at 0, so under the listed meaning it reads as delayed until
     * setReldelay(1) is called.
     */
    private int reldelay;//是否延迟:1不延迟,0延迟。
    /**
     * Only the value 1 has a stated meaning; the field starts at 0.
     */
    private int relmilestone;//是否关联里程碑:1;
    private String relmilestoneDate;//计划完成日期
    private String relmilestonename;//里程碑名称
    private String relproject; //关联项目
    /**
     * Has no initialiser, so getActuals returns null until setActuals is called. The list is then
     * kept and handed back by reference.
     */
    private List actuals;//关联的
    /**
     * Declared without an access modifier, so other classes in this package can write it directly
     * as well as through setCountTrackActual. setActuals does not update it, so the count and the
     * size of actuals can differ.
     */
    int countTrackActual;//关联的汇款行为的个数
    
	public String getContractID() {
        return contractID;
    }

    public void setContractID(String contractID) {
        this.contractID = contractID;
    }

    public String getEventID() {
        return eventID;
    }

    public void setEventID(String eventID) {
        this.eventID = eventID;
    }

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPlanDate() {
        return planDate;
    }

    public void setPlanDate(String planDate) {
        this.planDate = planDate;
    }

    public float getPlanPercent() {
        return planPercent;
    }

    public void setPlanPercent(float planPercent) {
        this.planPercent = planPercent;
    }
    
    public double getPlanFee() {
        return planFee;
    }

    public void setPlanFee(double planFee) {
        this.planFee = planFee;
    }

    public String getActualDate() {
        return actualDate;
    }

    public void setActualDate(String actualDate) {
        this.actualDate = actualDate;
    }

    public float getActualPercent() {
        return actualPercent;
    }

    public void setActualPercent(float actualPercent) {
        this.actualPercent = actualPercent;
    }
    
    public double getActualFee() {
        return actualFee;
    }

    public void setActualFee(double actualFee) {
        this.actualFee = actualFee;
    }
    
    public float getSumWarpPercent() {
        return sumWarpPercent;
    }

    public void setSumWarpPercent(float sumWarpPercent) {
        this.sumWarpPercent = sumWarpPercent;
    }
    
    public double getSumWarpFee() {
        return sumWarpFee;
    }

    public void setSumWarpFee(double sumWarpFee) {
        this.sumWarpFee = sumWarpFee;
    }
    
    public int getDelFlag() {
        return delFlag;
    }

    public void setDelFlag(int delFlag) {
        this.delFlag = delFlag;
    }

    public String getModifyPerson() {
        return modifyPerson;
    }

    public void setModifyPerson(String modifyPerson) {
        this.modifyPerson = modifyPerson;
    }

    public String getModifyDate() {
        return modifyDate;
    }

    public void setModifyDate(String modifyDate) {
        this.modifyDate = modifyDate;
    }
    
    public double getWarpFee() {
        return warpFee;
    }

    public void setWarpFee(double warpFee) {
        this.warpFee = warpFee;
    }

    public String getAdescription() {
        return adescription;
    }

    public void setAdescription(String adescription) {
        this.adescription = adescription;
    }

    public int getReldelay() {
        return reldelay;
    }

    public void setReldelay(int reldelay) {
        this.reldelay = reldelay;
    }

    public int getRelmilestone() {
        return relmilestone;
    }

    public void setRelmilestone(int relmilestone) {
        this.relmilestone = relmilestone;
    }
    public String getRelproject(){
    	return relproject;
    }
    public void setRelproject(String relproject){
    	 this.relproject = relproject;
    }
    public String getRelmilestoneDate() {
        return relmilestoneDate;
    }

    public void setRelmilestoneDate(String relmilestoneDate) {
        this.relmilestoneDate = relmilestoneDate;
    }

    public String getRelmilestonename() {
        return relmilestonename;
    }
    public void setRelmilestonename(String relmilestonename) {
        this.relmilestonename = relmilestonename;
    }

    public List getActuals() {
        return actuals;
    }

    public void setActuals(List actuals) {
        this.actuals = actuals;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type =type;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

	public int getCountTrackActual() {
		return countTrackActual;
	}

	public void setCountTrackActual(int countTrackActual) {
		this.countTrackActual = countTrackActual;
	}
}
