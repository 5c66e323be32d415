/*
 * Holds one task's figures in one phase: planned and actual workload, a completion value, the
 * task, project and phase ids, and a sequence key.
 */
package com.galnevia.process.wbs.matrix.bean;

public class CopeMatrix {
 private long taskId;
 private long projectId;
 private long phaseId;
 private String sequencekey;
 private double planWorkload;
private double actualWorkload;
/**
 * The completion builder multiplies this by 100, writing 1.0 as "100", and also copies the raw
 * value into a Phase element's tmp attribute.
 */
private double completePercent;
  public String getSequencekey() {
    return sequencekey;
  }
  public void setSequencekey(String sequencekey) {
    this.sequencekey = sequencekey;
  }
  public double getActualWorkload() {
  return actualWorkload;
}
public void setActualWorkload(double actualWorkload) {
  this.actualWorkload = actualWorkload;
}

public double getCompletePercent() {
  return completePercent;
}
public void setCompletePercent(double completePercent) {
  this.completePercent = completePercent;
}

public CopeMatrix(){}
public long getPhaseId() {
  return phaseId;
}
public void setPhaseId(long phaseId) {
  this.phaseId = phaseId;
}
public double getPlanWorkload() {
  return planWorkload;
}
public void setPlanWorkload(double planWorkload) {
  this.planWorkload = planWorkload;
}
public long getProjectId() {
  return projectId;
}
public void setProjectId(long projectId) {
  this.projectId = projectId;
}
public long getTaskId() {
  return taskId;
}
public void setTaskId(long taskId) {
  this.taskId = taskId;
}
}
