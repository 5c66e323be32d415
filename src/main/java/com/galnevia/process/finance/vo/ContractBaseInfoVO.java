/*
 * Holds one contract's base record together with the criteria of a contract search, as a mutable
 * bean. Each private field has a public getter and setter that read or overwrite it directly; the
 * one exception is getFinstatus, which turns an empty finance status into "0" and stores it.
 * Several String fields start as "" and both comparison flags start as "0", so their getters
 * return non-null values before any setter runs. Every other object field starts as null and every
 * numeric field as 0. The two lists start empty and are handed out and replaced by reference.
 */
package com.galnevia.process.finance.vo;

import java.util.ArrayList;
import java.util.List;

/**
 * No setter checks one field against another, so totals, rates, dates and flags can be set in any
 * order and in any combination without an error.
 */
public class ContractBaseInfoVO {
    
    private String modifyPerson ;// 修改人员;
    private String modifyDate ;// 修改日期;
    private String contractID ;// 合同ID;
    private String contractCode ;// 合同编码;
    private String taskID ;// 任务ID;
    private String parentContractID ;// 上级合同ID;
    private String totalCurrent ;//合同类型;
    private String projectID ;//项目ID
    private String contractName ;// 合同名称;
    private String contractTypeID ;// 合同种类;
    private String contractSortID ;// 合同类型;
    /**
     * Starts as "" rather than null because getFinstatus calls length() on it, and a null value
     * makes that getter throw NullPointerException.
     */
    private String finstatus = "" ;// 财务状态;
    private String relatePJ;//关联项目 ;
    private String subscribeName ;// 签订方;
    private String subscribeDate ;// 签订日期;
    private String description = "" ;// 备注;
    private String remark = "" ;// 合同备注;
    private int delFlag ;// 是否删除;
    private String partA ;// 甲方;
    private String partB ;// 乙方;
    /**
     * No method here multiplies origialCapital by currencyRate, and sumFee is not derived from
     * them, so each of the three amounts has to be set on its own.
     */
    private double origialCapital ;// 原币总额;
    private float currencyRate ;// 汇率;
    private String departmentID ;// 主管部门;
    private double sumFee ;// 金额;
    private String sequenceKey ;// 序列键值;
    private String totalCurrentName ; //合同类型名称;
    private String departmentName ;//部门名称;
    private String departmentcode ;//部门编码;
    private int isRead ;//是否为只读;
    private double warpFee ;//收款计划总额;
    private String startDate ;//合同开始时间;
    private String endDate ;//合同结束日期;
    private String enduser = "" ;// 最终用户;
    /**
     * Stored as text and never parsed here, so any string other than the three listed values
     * passes through setSumFeeflag unchecked.
     */
    private String sumFeeflag = "0" ;//金额大小标志，0为等于；1为大于；2为小于等于
    /**
     * Both query boxes are primitive doubles that start at 0.0, so a box that was never filled in
     * reads the same as one holding an entered zero.
     */
    private double sumFee1;//大额小额查询框1
    private double sumFee2;//大额小额查询框2
    /**
     * Like sumFeeflag, this flag is kept as an unchecked string and defaults to "0".
     */
    private String subscribeDateflag = "0" ;//签订时间大小标志，0为等于；1为大于；2为小于等于
    /**
     * The date boxes start as "" rather than null, so an unfilled date reads as the empty string,
     * unlike sumFee1 and sumFee2, which read as 0.0.
     */
    private String date1 = "" ;//签订时间查询框1
    private String date2 = "" ;//签订时间查询框2
    private String principalName = "" ;// 负责人名称;
    private double actualfee; //到账金额

    private double arrearage; //欠费金额
    private String actualDate; //到账时间
    /**
     * A raw ArrayList whose element type is not fixed here; the getter returns this very list, so
     * items a caller adds to it show up in this object.
     */
    private ArrayList characlist = new ArrayList();//特征
    /**
     * Declared as List but created as an ArrayList, so setRolelist may swap in any List
     * implementation, or null, after which getRolelist returns null.
     */
    private List rolelist = new ArrayList();//配置信息
    /**
     * The int area and calling fields and the String fields areaStr and callingStr are set
     * separately, and no method here converts one form to the other or keeps them in step.
     */
    private int area;//关联领域
    private int calling;//关联专业
    private String areaStr;  //兼容老数据
    private String callingStr;//兼容老数据
    
    /**
     * This getter has a side effect: an empty status is replaced by "0" in the field itself as
     * well as returned. For example, new ContractBaseInfoVO().getFinstatus() returns "0", and the
     * field holds "0" from then on. A non-empty status such as "2" is returned unchanged.
     */
    public String getFinstatus() {
		if (finstatus.length()==0){
			finstatus="0";
        }
		return finstatus;
	}

	/**
	 * Stores the value exactly as given: an empty string becomes "0" only on the next getFinstatus
	 * call, and a null value makes that call throw.
	 */
	public void setFinstatus(String finstatus) {
		this.finstatus = finstatus;
	}

	public int getArea() {
		return area;
	}

	public void setArea(int area) {
		this.area = area;
	}

	public int getCalling() {
		return calling;
	}

	public void setCalling(int calling) {
		this.calling = calling;
	}

	public String getModifyPerson(){
        return modifyPerson;
    }

    public void setModifyPerson(String modifyPerson){
        this.modifyPerson = modifyPerson;
    }

    public String getModifyDate(){
        return modifyDate;
    }

    public void setModifyDate(String modifyDate){
        this.modifyDate = modifyDate;
    }

    public String getContractID(){
        return contractID;
    }

    public void setContractID(String contractID){
        this.contractID = contractID;
    }

    public String getContractCode(){
        return contractCode;
    }

    public void setContractCode(String contractCode){
        this.contractCode = contractCode;
    }

    public String getTaskID(){
        return taskID;
    }

    public void setTaskID(String taskID){
        this.taskID = taskID;
    }

    public String getParentContractID(){
        return parentContractID;
    }

    public void setParentContractID(String parentContractID){
        this.parentContractID = parentContractID;
    }

    public String getTotalCurrent(){
        return totalCurrent;
    }

    public void setTotalCurrent(String totalCurrent){
    	
        this.totalCurrent = totalCurrent;
    }

    public String getProjectID(){
        return projectID;
    }

    public void setProjectID(String projectID){
    	this.projectID = projectID;
    }

    public String getContractName(){
        return contractName;
    }

    public void setContractName(String contractName){
        this.contractName = contractName;
    }

    public String getContractTypeID(){
        return contractTypeID;
    }

    public void setContractTypeID(String contractTypeID){
        this.contractTypeID = contractTypeID;
    }

    public String getContractSortID(){
        return contractSortID;
    }

    public void setContractSortID(String contractSortID){
        this.contractSortID = contractSortID;
    }

    public String getSubscribeName(){
        return subscribeName;
    }

    public void setSubscribeName(String subscribeName){
        this.subscribeName = subscribeName;
    }

    public String getSubscribeDate(){
        return subscribeDate;
    }

    public void setSubscribeDate(String subscribeDate){
        this.subscribeDate = subscribeDate;
    }

    public double getSumFee(){
        return sumFee;
    }

    public void setSumFee(double sumFee){
        this.sumFee = sumFee;
    }

    public String getDescription(){
        return description;
    }

    public void setDescription(String description){
        this.description = description;
    }

    public String getRemark(){
        return remark;
    }

    public void setRemark(String remark){
        this.remark = remark;
    }

    public int getDelFlag(){
        return delFlag;
    }

    public void setDelFlag(int delFlag){
        this.delFlag = delFlag;
    }

    public String getPartA(){
        return partA;
    }

    public void setPartA(String partA){
        this.partA = partA;
    }

    public String getPartB(){
        return partB;
    }

    public void setPartB(String partB){
        this.partB = partB;
    }

    public double getOrigialCapital(){
        return origialCapital;
    }

    public void setOrigialCapital(double origialCapital){
        this.origialCapital = origialCapital;
    }

    public float getCurrencyRate(){
        return currencyRate;
    }

    public void setCurrencyRate(float currencyRate){
        this.currencyRate = currencyRate;
    }

    public String getDepartmentID(){
        return departmentID;
    }

    public void setDepartmentID(String departmentID){
        this.departmentID = departmentID;
    }

    public String getSequenceKey(){
        return sequenceKey;
    }

    public void setSequenceKey(String sequenceKey){
        this.sequenceKey = sequenceKey;
    }

    public String getTotalCurrentName() {
        return totalCurrentName;
    }

    public void setTotalCurrentName(String totalCurrentName) {
        this.totalCurrentName = totalCurrentName;
    }

    public String getDepartmentName() {
        return departmentName;
    }

    public void setDepartmentName(String departmentName) {
        this.departmentName = departmentName;
    }

    public int getIsRead() {
        return isRead;
    }
    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }
    public double getWarpFee() {
        return warpFee;
    }

    public void setWarpFee(double warpFee) {
    	
        this.warpFee = warpFee;
    }

  
    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public double getArrearage(){
        return arrearage;
    }

    public void setArrearage(double arrearage){	
        this.arrearage = arrearage;
    }
    
    public double getActualfee(){
        return actualfee;
    }
    public void setActualfee(double actualfee){   	
        this.actualfee = actualfee;
    }
    public String getActualDate(){
        return actualDate;
    }
    public void setActualDate(String actualDate){     
        this.actualDate = actualDate;
    }
    /**
     * Returns the live list, not a copy, so clearing or adding to the result changes this object's
     * list.
     */
    public ArrayList getCharaclist(){
        return characlist;
    }

    /**
     * Keeps the caller's list by reference, so later changes the caller makes to that list are
     * visible here. Any list held before is dropped.
     */
    public void setCharaclist(ArrayList characlist){    
        this.characlist = characlist;
    }


    public String getDepartmentcode() {
        return departmentcode;
    }

    public void setDepartmentcode(String departmentcode) {
        this.departmentcode = departmentcode;
    }

	/**
	 * Returns the stored reference directly, like getCharaclist.
	 */
	public List getRolelist() {
		return rolelist;
	}

	public void setRolelist(List rolelist) {
		this.rolelist = rolelist;
	}

	public String getRelatePJ() {
		return relatePJ;
	}

	public void setRelatePJ(String relatePJ) {
		this.relatePJ = relatePJ;
	}


	public String getEnduser() {
		return enduser;
	}

	public void setEnduser(String enduser) {
		this.enduser = enduser;
	}

	public String getDate1() {
		return date1;
	}

	public void setDate1(String date1) {
		this.date1 = date1;
	}

	public String getDate2() {
		return date2;
	}

	public void setDate2(String date2) {
		this.date2 = date2;
	}

	public double getSumFee1() {
		return sumFee1;
	}

	public void setSumFee1(double sumFee1) {
		this.sumFee1 = sumFee1;
	}
	
	public double getSumFee2() {
		return sumFee2;
	}

	public void setSumFee2(double sumFee2) {
		this.sumFee2 = sumFee2;
	}

	public String getSubscribeDateflag() {
		return subscribeDateflag;
	}

	public void setSubscribeDateflag(String subscribeDateflag) {
		this.subscribeDateflag = subscribeDateflag;
	}
	/**
	 * Stored without checking against the three listed modes.
	 */
	public void setSumFeeflag(String sumFeeflag) {
		this.sumFeeflag = sumFeeflag;
	}
	public String getSumFeeflag() {
		return sumFeeflag;
	}

	public String getAreaStr() {
		return areaStr;
	}

	public void setAreaStr(String areaStr) {
		this.areaStr = areaStr;
	}

	public String getCallingStr() {
		return callingStr;
	}

	public void setCallingStr(String callingStr) {
		this.callingStr = callingStr;
	}

	public String getPrincipalName() {
		return principalName;
	}

	public void setPrincipalName(String principalName) {
		this.principalName = principalName;
	}
	/**
	 * A public field with no getter or setter, unlike every other field here; code reads and
	 * writes it directly, and it starts as "".
	 */
	public String flowname=""; 
}
