/*
 * Carries the input for the matrix XML builders: the tasks to emit, four ParaInfo option lists,
 * the phase list, and the project id that goes into the root's Param attribute.
 */
package com.galnevia.process.wbs.matrix.bean;

import java.util.ArrayList;

public class Matrix {

  private String projectId;
  private long userId;
  /**
   * Every list starts empty rather than null, so an untouched Matrix yields "" for the option
   * lists and phase names, and no task elements.
   */
  private ArrayList tasks = new ArrayList();
  private ArrayList status = new ArrayList();
  private ArrayList type = new ArrayList();
  private ArrayList priority = new ArrayList();
  private ArrayList complex = new ArrayList();
  private ArrayList phases=new ArrayList();
  /**
   * Defaults to 3, which the builders turn into User="1"; any other value gives "0".
   */
  private long type2=3;
  public long getType2() {
    return type2;
  }
  public void setType2(long type2) {
    this.type2 = type2;
  }
  public ArrayList getPhases() {
    return phases;
  }
  public void setPhases(ArrayList phases) {
    this.phases = phases;
  }
  public ArrayList getComplex() {
    return complex;
  }
  public void setComplex(ArrayList complex) {
    this.complex = complex;
  }
  public ArrayList getPriority() {
    return priority;
  }
  public void setPriority(ArrayList priority) {
    this.priority = priority;
  }
  public ArrayList getStatus() {
    return status;
  }
  public void setStatus(ArrayList status) {
    this.status = status;
  }
  public ArrayList getType() {
    return type;
  }
  public void setType(ArrayList type) {
    this.type = type;
  }
  public String getProjectId() {
    return projectId;
  }
  public void setProjectId(String projectId) {
    this.projectId = projectId;
  }
  public ArrayList getTasks() {
    return tasks;
  }
  public void setTasks(ArrayList tasks) {
    this.tasks = tasks;
  }
  public long getUserId() {
    return userId;
  }
  public void setUserId(long userId) {
    this.userId = userId;
  }


}
