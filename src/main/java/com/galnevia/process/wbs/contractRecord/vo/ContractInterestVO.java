/*
 * Plain data holder for one planned-versus-actual income row of a contract, keyed by interestID
 * and linked to its contract by contractID. The two date strings default to "" and the two amounts
 * to 0.0. modifyPerson and modifyDate have no initializer, so they read null until set. The
 * contract-record service overwrites modifyPerson with the requesting user's ID before adding a
 * row.
 */
package com.galnevia.process.wbs.contractRecord.vo;

public class ContractInterestVO {
    private int contractID;
    /**
     * Row key; the service reads a single row by this ID and deletes rows by a list of them.
     */
    private int interestID;
    /**
     * Dates are strings with no format check; planned and actual dates are kept apart so a row can
     * hold a plan before any actual value exists.
     */
    private String planIncomeDate = "";
    private String actualIncomeDate = "";
    /**
     * Amounts are double, so sums of them carry binary rounding error.
     */
    private double planIncomeMoney;
    private double actualIncomeMoney;
    /**
     * No default, unlike the date strings, so an unsaved row returns null here.
     */
    private String modifyPerson;
    private String modifyDate;

    public int getContractID() {
        return contractID;
    }

    public void setContractID(int contractID) {
        this.contractID = contractID;
    }

    public int getInterestID() {
        return interestID;
    }

    public void setInterestID(int interestID) {
        this.interestID = interestID;
    }

    public String getPlanIncomeDate() {
        return planIncomeDate;
    }

    public void setPlanIncomeDate(String planIncomeDate) {
        this.planIncomeDate = planIncomeDate;
    }

    public String getActualIncomeDate() {
        return actualIncomeDate;
    }

    public void setActualIncomeDate(String actualIncomeDate) {
        this.actualIncomeDate = actualIncomeDate;
    }

    public double getPlanIncomeMoney() {
        return this.planIncomeMoney;
    }

    public void setPlanIncomeMoney(double planIncomeMoney) {
        this.planIncomeMoney = planIncomeMoney;
    }

    public double getActualIncomeMoney() {
        return this.actualIncomeMoney;
    }

    public void setActualIncomeMoney(double actualIncomeMoney) {
        this.actualIncomeMoney = actualIncomeMoney;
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
}
