/*
 * Mutable bean describing one resource plan row, passed between the service and its client. It
 * covers identity, project, department, phase, resource type and raw lists of workload, subsidy
 * and address entries. It also holds two ResourceBudgetVO figures. Names default to empty strings,
 * while resourceTypeName and every list stay null until set. getTypeList differs from the other
 * accessors: it reloads from the dictionary parameter instead of returning a stored value.
 */
package com.galnevia.process.wbs.resourcePlan.vo;

import com.galnevia.parameter.DictionaryPara;
import com.galnevia.parameter.ParameterManager;

import java.util.List;

/**
 * <p>Title: 项目经费资源规划VO类对象</p>
 */
public class ResourcePlanVO {
    private int budgetID;
    /**
     * Starts as "" rather than null, as do departmentName and phaseName; resourceTypeName has no
     * such default.
     */
    private String resourceName="";
    /**
     * Left at 0 when unset; the service treats 0 as "no project" and falls back to the request's
     * project ID.
     */
    private int projectID;
    private int type;
    private int resourceTypeID;
    private String resourceTypeName;
    /**
     * Raw List whose element type is decided by whoever fills it; these accessors never check it.
     */
    private List workloadlist;
    private List ressubsidy;
    private List allressubsidy;
    private List resaddress;
    private List allresaddress;
    private List typeList;
    private ResourceBudgetVO totalBudget;
    private ResourceBudgetVO sumBudget;
    /**
     * Looked up once per instance at construction and used only by getTypeList.
     */
    private ParameterManager pm = ParameterManager.getInstance();
    private int departmentID;
    private String departmentName="";
    private String phaseName = "";

    public String getPhaseName() {
		return phaseName;
	}

	public void setPhaseName(String phaseName) {
		this.phaseName = phaseName;
	}

	public int getBudgetID() {
        return budgetID;
    }

    public List getWorkloadlist() {
        return workloadlist;
    }

    public void setWorkloadlist(List workloadlist) {
        this.workloadlist = workloadlist;
    }

    public int getDepartmentID(){
      return this.departmentID;
    }
    public void setDepartmentID(int departmentID){
      this.departmentID = departmentID;
    }

    public String getDepartmentName(){
      return this.departmentName;
    }
    public void setDepartmentName(String departmentName){
      this.departmentName = departmentName;
    }

    public int getProjectID(){
      return this.projectID;
    }

    public void setProjectID(int projectID){
      this.projectID = projectID;
    }

    public String getResourceName() {
        return resourceName;
    }
    public void setResourceName(String resourceName) {
        this.resourceName = resourceName;
    }

    public ResourceBudgetVO getSumBudget() {
        return sumBudget;
    }
    public void setSumBudget(ResourceBudgetVO sumBudget) {
        this.sumBudget = sumBudget;
    }

    public ResourceBudgetVO getTotalBudget() {
       return totalBudget;
    }
    public void setTotalBudget(ResourceBudgetVO totalBudget) {
         this.totalBudget = totalBudget;
    }
    public int getType() {
       return type;
    }
    public void setType(int type) {
       this.type = type;
    }

    public void setBudgetID(int budgetID) {
       this.budgetID = budgetID;
    }

    public List getResaddress() {
      return resaddress;
    }
    public void setResaddress(List resaddress) {
      this.resaddress = resaddress;
    }
    public List getRessubsidy() {
      return ressubsidy;
    }
    public void setRessubsidy(List ressubsidy) {
      this.ressubsidy = ressubsidy;
    }
    public int getResourceTypeID(){
      return resourceTypeID;
    }
    public void setResourceTypeID(int resourceTypeID){
      this.resourceTypeID=resourceTypeID;
    }
    public String getResourceTypeName(){
      return this.resourceTypeName;
    }
    public void setResourceTypeName(String resourceTypeName){
      this.resourceTypeName=resourceTypeName;
    }
    public List getAllresaddress(){
      return this.allresaddress;
    }
    public void setAllresaddress(List allresaddress){
      this.allresaddress=allresaddress;
    }
    public List getAllressubsidy(){
      return this.allressubsidy;
    }
    public void setAllressubsidy(List allressubsidy){
      this.allressubsidy=allressubsidy;
    }
    public List getTypeList(){
      // Every call replaces typeList with the RESOURCE_PLAN_TYPE entries from the dictionary
      // parameter, so there is no setter; a parameter of another type makes this cast throw
      // ClassCastException.
      typeList = ((DictionaryPara) pm.getPara("DictionaryPara")).getValue("RESOURCE_PLAN_TYPE");
      return this.typeList;
    }

}
