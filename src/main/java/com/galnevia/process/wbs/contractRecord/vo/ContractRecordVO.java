/*
 * Data holder for one contract record of a project, combining editable contract fields with
 * display-only names such as department, contract type and project code. The contract-record
 * service returns it from its read actions and accepts it as input for adding a record and
 * building a report. The add path stamps modifyPerson first. Most String fields default to "";
 * modifyPerson and the two account lists have no initializer and stay null until set. Besides the
 * get and set pairs, it exposes a public accountData map and a computed read-only property that
 * fetches the customer-PM type dictionary on each call.
 */
package com.galnevia.process.wbs.contractRecord.vo;

import com.galnevia.parameter.DictionaryPara;
import com.galnevia.parameter.ParameterManager;

import java.util.HashMap;
import java.util.List;

public class ContractRecordVO {
    /**
     * Record key; stays 0 until set.
     */
    private int contractID;
    /**
     * Numeric code; contractTypeName below carries its display text, and nothing here keeps the
     * two in step.
     */
    private int contractType;
    private int projectID;
    private String version = ""; //版本号
    /**
     * departmentID and departmentName are set independently; no lookup links them in this class.
     */
    private int departmentID;
    private String costCenter = ""; //成本中心
    private String mainPM = "";
    private String subPM = "";
    /**
     * The three customer PM slots are fixed fields, each paired by number with a customerPMType
     * field.
     */
    private String customerPM1 = "";
    private String customerPM2 = "";
    private String customerPM3 = "";
    /**
     * Three separate float values with no total or check between them.
     */
    private float profit1;
    private float profit2;
    private float profit3;
    /**
     * Int code; otherSolutionType is a separate free-text field and is not cleared or checked
     * against this code.
     */
    private int solutionType;
    private String otherSolutionType = "";
    /**
     * Float, so fractional years such as 1.5 can be stored.
     */
    private float maintainYears;
    private int serviceDept;
    /**
     * Raw Lists with no element type fixed here; both are null until set, so callers must check
     * before iterating.
     */
    private List baseAccount;
    private List planAccount;
    /**
     * No default; the service sets it to the requesting user's ID before adding a record.
     */
    private String modifyPerson;
    /**
     * Stored as a whole-number int, so fractional rates cannot be held.
     */
    private int taxRate;
    private String departmentName = "";
    private String contractTypeName = "";
    private String projectCode = "";
    private String projectName = "";
    private String modifyDate = "";
    /**
     * Public, mutable and created once per instance, with no accessors; callers read and write it
     * directly and share the same map.
     */
    public HashMap accountData = new HashMap();
    /**
     * Int flags with no allowed values defined here; both are 0 until set.
     */
    private int signUp;
    private int isBase;
    private int customerPMType1; //客户经理1人员类型
    private int customerPMType2; //客户经理2人员类型
    private int customerPMType3; //客户经理3人员类型
    /**
     * Int with no allowed values defined in this class; 0 until set.
     */
    private int selfSolution; //自有方案

    public int getContractID() {
        return contractID;
    }

    public void setContractID(int contractID) {
        this.contractID = contractID;
    }

    public int getContractType() {
        return contractType;
    }

    public void setContractType(int contractType) {
        this.contractType = contractType;
    }

    public int getProjectID() {
        return projectID;
    }

    public void setProjectID(int projectID) {
        this.projectID = projectID;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public int getDepartmentID() {
        return departmentID;
    }

    public void setDepartmentID(int departmentID) {
        this.departmentID = departmentID;
    }

    public String getCostCenter() {
        return costCenter;
    }

    public void setCostCenter(String costCenter) {
        this.costCenter = costCenter;
    }

    public String getMainPM() {
        return mainPM;
    }

    public void setMainPM(String mainPM) {
        this.mainPM = mainPM;
    }

    public String getSubPM() {
        return subPM;
    }

    public void setSubPM(String subPM) {
        this.subPM = subPM;
    }

    public String getCustomerPM1() {
        return customerPM1;
    }

    public void setCustomerPM1(String customerPM1) {
        this.customerPM1 = customerPM1;
    }

    public String getCustomerPM2() {
        return customerPM2;
    }

    public void setCustomerPM2(String customerPM2) {
        this.customerPM2 = customerPM2;
    }

    public String getCustomerPM3() {
        return customerPM3;
    }

    public void setCustomerPM3(String customerPM3) {
        this.customerPM3 = customerPM3;
    }

    public float getProfit1() {
        return this.profit1;
    }

    public void setProfit1(float profit1) {
        this.profit1 = profit1;
    }

    public float getProfit2() {
        return this.profit2;
    }

    public void setProfit2(float profit2) {
        this.profit2 = profit2;
    }

    public float getProfit3() {
        return this.profit3;
    }

    public void setProfit3(float profit3) {
        this.profit3 = profit3;
    }

    public int getSolutionType() {
        return solutionType;
    }

    public void setSolutionType(int solutionType) {
        this.solutionType = solutionType;
    }

    public String getOtherSolutionType() {
        return otherSolutionType;
    }

    public void setOtherSolutionType(String otherSolutionType) {
        this.otherSolutionType = otherSolutionType;
    }

    public float getMaintainYears() {
        return this.maintainYears;
    }

    public void setMaintainYears(float maintainYears) {
        this.maintainYears = maintainYears;
    }

    public int getServiceDept() {
        return serviceDept;
    }

    public void setServiceDept(int serviceDept) {
        this.serviceDept = serviceDept;
    }

    public List getBaseAccount() {
        return baseAccount;
    }

    public void setBaseAccount(List baseAccount) {
        this.baseAccount = baseAccount;
    }

    public List getPlanAccount() {
        return planAccount;
    }

    public void setPlanAccount(List planAccount) {
        this.planAccount = planAccount;
    }

    public String getModifyPerson() {
        return modifyPerson;
    }

    public void setModifyPerson(String modifyPerson) {
        this.modifyPerson = modifyPerson;
    }

    public int getTaxRate() {
        return taxRate;
    }

    public void setTaxRate(int taxRate) {
        this.taxRate = taxRate;
    }

    public String getDepartmentName() {
        return departmentName;
    }

    public void setDepartmentName(String departmentName) {
        this.departmentName = departmentName;
    }

    public String getContractTypeName() {
        return contractTypeName;
    }

    public void setContractTypeName(String contractTypeName) {
        this.contractTypeName = contractTypeName;
    }

    public String getProjectCode() {
        return projectCode;
    }

    public void setProjectCode(String projectCode) {
        this.projectCode = projectCode;
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public String getModifyDate() {
        return modifyDate;
    }

    public void setModifyDate(String modifyDate) {
        this.modifyDate = modifyDate;
    }

    public int getSignUp() {
        return signUp;
    }

    public void setSignUp(int signUp) {
        this.signUp = signUp;
    }

    public int getIsBase() {
        return isBase;
    }

    public void setIsBase(int isBase) {
        this.isBase = isBase;
    }

    public int getCustomerPMType1() {
        return customerPMType1;
    }

    public void setCustomerPMType1(int customerPMType1) {
        this.customerPMType1 = customerPMType1;
    }

    public int getCustomerPMType2() {
        return customerPMType2;
    }

    public void setCustomerPMType2(int customerPMType2) {
        this.customerPMType2 = customerPMType2;
    }

    public int getCustomerPMType3() {
        return customerPMType3;
    }

    public void setCustomerPMType3(int customerPMType3) {
        this.customerPMType3 = customerPMType3;
    }

    /**
     * Not backed by a field: each call asks the ParameterManager singleton for the parameter named
     * DictionaryPara, casts it to DictionaryPara and returns its CUSTOMER_PM_TYPE entry. If that
     * parameter is of another type, the cast throws ClassCastException. There is no setter, so
     * bean tools see customerPMTypeList as read-only, and no code here checks the customerPMType
     * ints against this list.
     */
    public List getCustomerPMTypeList(){
        return ((DictionaryPara) ParameterManager.getInstance().getPara(
                "DictionaryPara")).getValue("CUSTOMER_PM_TYPE");
    }

    public int getSelfSolution() {
        return selfSolution;
    }

    public void setSelfSolution(int selfSolution) {
        this.selfSolution = selfSolution;
    }
}
