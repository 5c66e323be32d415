/*
 * Public-field record of one resource assignment to a project, with planned dates and percentage.
 */
package com.galnevia.process.resource.vo;

import java.util.Date;

public class TeamResAssignedProjectVO{
  
  public long assignmentid;
  public long projectid;
  public String projectname; 
  public int status;
  public Date planstartdate;
  public Date planenddate;
  public double assignpercent; 
  public String resourceTypeName;
  
}
