/*
 * Carries one project's profit-analysis data between ProfitAnalysisService and ProfitAnalysisDAO:
 * contract and project identifiers, exchange and tax rates, base and plan account lists, budget
 * type, modifier and several integer flags. All members are plain getters and setters with no
 * validation or derived values. The service reads projectID and fills in projectID and
 * modifyPerson before it saves.
 */
package com.galnevia.process.wbs.profitAnalysis.vo;

import java.util.HashMap;
import java.util.List;

/**
 * <p>Title: 绩效分配详细</p>
 * <p>Description: 绩效分配详细</p>
 */
public class ProfitAnalysisVO {

    private int contractID; //合同信息ID
    /**
     * Left at 0, this makes the service resolve the project from the request's projectCode when
     * saving, and skip the lookup on import.
     */
    private int projectID; //项目ID
    private float exchangeRate; //汇率
    /**
     * The base and plan account lists stay null until a setter is called, unlike accountCount.
     */
    private List baseAccount;
    private List planAccount;
    /**
     * The service sets this to the requesting user's ID before each save.
     */
    private String modifyPerson; //修改者
    private String budgetType;

    //税率
    private int taxRate;

    //下级项目标志
    private int isSub; //下级项目标志

    private int maintenance;

    private int fiscal;

    private String projectCode;
    private String projectName;
    //存放查询出的字段
    private HashMap accountCount = new HashMap();

    /**
     * Defaults to false; nothing in this class reads it.
     */
    private boolean fromInteface = false;

    public ProfitAnalysisVO() {

    }

    public List getBaseAccount() {
        return baseAccount;
    }

    public int getContractID() {
        return contractID;
    }

    public List getPlanAccount() {
        return planAccount;
    }

    public int getProjectID() {
        return projectID;
    }

    public void setBaseAccount(List baseAccount) {
        this.baseAccount = baseAccount;
    }

    public void setContractID(int contractID) {
        this.contractID = contractID;
    }

    public void setPlanAccount(List planAccount) {
        this.planAccount = planAccount;
    }

    public void setProjectID(int projectID) {
        this.projectID = projectID;
    }

    public String getModifyPerson() {
        return modifyPerson;
    }

    public void setModifyPerson(String modifyPerson) {
        this.modifyPerson = modifyPerson;
    }

    public HashMap getAccountCount() {
        return accountCount;
    }

    public void setAccountCount(HashMap accountCount) {
        this.accountCount = accountCount;
    }

    public String getBudgetType() {
        return budgetType;
    }

    public void setBudgetType(String budgetType) {
        this.budgetType = budgetType;
    }

    public int getIsSub() {
        return isSub;
    }

    public void setIsSub(int isSub) {
        this.isSub = isSub;
    }

    public int getMaintenance() {
        return maintenance;
    }

    public void setMaintenance(int maintenance) {
        this.maintenance = maintenance;
    }

    public int getTaxRate() {
        return taxRate;
    }

    public void setTaxRate(int taxRate) {
        this.taxRate = taxRate;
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

    public float getExchangeRate() {
        return exchangeRate;
    }

    public void setExchangeRate(float exchangeRate) {
        this.exchangeRate = exchangeRate;
    }

    public boolean isFromInteface() {
        return fromInteface;
    }

    public void setFromInteface(boolean fromInteface) {
        this.fromInteface = fromInteface;
    }

    public int getFiscal() {
        return fiscal;
    }

    public void setFiscal(int fiscal) {
        this.fiscal = fiscal;
    }


}
