/*
 * Public-field record of one resource's assignment statistics, holding its assigned projects in an
 * untyped list.
 */
package com.galnevia.process.resource.vo;

import java.util.ArrayList;

public class TeamResAssignStatVO {
  public int id;
  public String name;
  public String resourceTypeName;
  public boolean isselfmanage;
  public int useable; 
  public int characmatch;
  
  public ArrayList assignprjs; // 所有已分派的项目列表  ArrayList<TeamResAssignedProjectVO>
  
}
