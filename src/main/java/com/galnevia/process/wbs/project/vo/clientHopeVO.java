/*
 * Records one customer expectation for a project: the customer's name, duty and role in the
 * project, the expectation, the planned action, and the date and user id of the last change.
 * Access is only through getters and setters.
 */
package com.galnevia.process.wbs.project.vo;

public class clientHopeVO
{
	private int expectID;
	private int projectID;	
	/**
	 * None of the string fields has an initializer and the constructor sets nothing, so each reads
	 * null until its setter runs.
	 */
	private String CustomerName;
	private String CustomerDuty;
	private String ProjectRole;
	private String Expect;
	private String PlanAction;
	private String modifydate;
	private int modifyperson;
	public clientHopeVO()
	{
	}
	
	public String getProjectRole()
	{
		return ProjectRole;
	}
	public String getCustomerDuty()
	{
		return CustomerDuty;
	}
	public String getCustomerName()
	{
		return CustomerName;
	}
	public int getProjectID()
	{
		return projectID;
	} 
	
	public void setExpectID(int expectID)
	{
		this.expectID = expectID;
	}
	/**
	 * The capitalised fields are assigned without this because the parameter names differ from
	 * them in case.
	 */
	public void setProjectRole(String projectRole)
	{
		ProjectRole = projectRole;
	}
	public void setCustomerDuty(String customerDuty)
	{
		CustomerDuty = customerDuty;
	}
	public void setCustomerName(String customerName)
	{
		CustomerName = customerName;
	}
	public void setProjectID(int projectID)
	{
		this.projectID = projectID;
	}
	public void setModifydate(String modifydate)
	{
		this.modifydate = modifydate;
	}
	public void setModifyperson(int modifyperson)
	{
		this.modifyperson = modifyperson;
	}
	public void setExpect(String expect)
	{
		Expect = expect;
	}
	public void setPlanAction(String planAction)
	{
		PlanAction = planAction;
	}
	public int getExpectID()
	{
		return expectID;
	}
	public String getModifydate()
	{
		return modifydate;
	}
	public int getModifyperson()
	{
		return modifyperson;
	}
	public String getExpect()
	{
		return Expect;
	}
	public String getPlanAction()
	{
		return PlanAction;
	}
}
