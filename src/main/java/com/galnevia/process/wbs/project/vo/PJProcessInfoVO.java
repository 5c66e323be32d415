/*
 * Holds summary data for one project process: codes, names, department, cost center, types, close
 * date, contract sum, sale fee, manager, customer, and budget and fact amounts. The fields are
 * public and also reachable through getters and setters that store values unchanged.
 */
package com.galnevia.process.wbs.project.vo;

public class PJProcessInfoVO {
    /**
     * projectid has no default and is 0 until set.
     */
    public int projectid;
    /**
     * Text fields start as empty strings, so an unset one reads as an empty string rather than
     * null.
     */
    public String projectCode = "";
    public String projectName = "";
    public String departmentName = "";
    public String costCenter = "";
    /**
     * projectType and pjType are separate fields with separate accessors; setting one leaves the
     * other as it was.
     */
    public String projectType = "";
    public String manageCloseDate = "";
    /**
     * contractsum and saleFee are kept as Strings while budget and fact are doubles, and no
     * conversion between the two kinds happens here.
     */
    public String contractsum = "";
    public String saleFee = "";
    public String pjType = "";
    public String  projectManager="";
    /**
     * budget and fact start at 0.0 and change only through their setters or direct field writes.
     */
    public double budget = 0.00;
    public double fact = 0.00;
    public String custName = "";

    public String getPjType() {
        return pjType;
    }

    public void setPjType(String pjType) {
        this.pjType = pjType;
    }

    public String getContractsum() {
        return contractsum;
    }

    public void setContractsum(String contractsum) {
        this.contractsum = contractsum;
    }

    public String getCostCenter() {
        return costCenter;
    }

    public void setCostCenter(String costCenter) {
        this.costCenter = costCenter;
    }

    public String getDepartmentName() {
        return departmentName;
    }

    public void setDepartmentName(String departmentName) {
        this.departmentName = departmentName;
    }

    public String getManageCloseDate() {
        return manageCloseDate;
    }

    public void setManageCloseDate(String manageCloseDate) {
        this.manageCloseDate = manageCloseDate;
    }

    public String getProjectCode() {
        return projectCode;
    }

    public void setProjectCode(String projectCode) {
        this.projectCode = projectCode;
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

    public String getProjectType() {
        return projectType;
    }

    public void setProjectType(String projectType) {
        this.projectType = projectType;
    }

    public String getSaleFee() {
        return saleFee;
    }

    public void setSaleFee(String saleFee) {
        this.saleFee = saleFee;
    }
    
    public double getBudget() {
        return budget;
    }
    
    public double getFact() {
        return fact;
    }
    
    public String getProjectManager() {
        return projectManager;
    }
    
    
    public void setProjectManager(String projectManager) {
        this.projectManager = projectManager;
    }
    public void setBudget(double budget) {
        this.budget = budget;
    }
    
    public void setFact(double fact) {
        this.fact = fact;
    }
    public String getCustName() {
        return custName;
    }
    
    public void setCustName(String custName) {
        this.custName = custName;
    }
}
