/*
 * Carries one text entry tied to a project: its own id, the project id, the content, and the date
 * and user id of its last change, all through plain getters and setters.
 */
package com.galnevia.process.wbs.project.vo;

public class ProjectSupposeVO
{
	private int suposeID;
	private int projectID;
	private String content;
	/**
	 * Kept as text exactly as given; no date format is checked here.
	 */
	private String modifydate;
	private int modifyperson;
	public ProjectSupposeVO()
	{
	}
	
	public void setSuposeID(int suposeID)
	{
		this.suposeID = suposeID;
	}
	public void setProjectID(int projectID)
	{
		this.projectID = projectID;
	}
	public void setContent(String content)
	{
		this.content = content;
	}
	public void setModifydate(String modifydate)
	{
		this.modifydate = modifydate;
	}
	public void setModifyperson(int modifyperson)
	{
		this.modifyperson = modifyperson;
	}
	public int getSuposeID()
	{
		return suposeID;
	}
	public int getProjectID()
	{
		return projectID;
	}
	public String getContent()
	{
		return content;
	}
	public String getModifydate()
	{
		return modifydate;
	}
	public int getModifyperson()
	{
		return modifyperson;
	}
}
