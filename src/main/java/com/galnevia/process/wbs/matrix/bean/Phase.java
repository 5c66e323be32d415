/*
 * Describes one project phase through public fields mirrored by accessors. The matrix builders
 * read phaseId and phaseName for the root's phase list; for phases attached to a task, they also
 * read the CopeMatrix holding that task's workload in the phase.
 */
package com.galnevia.process.wbs.matrix.bean;

public class Phase {
  public double completePercent;
  public long phaseId;
  public long projectId;
  public long parentPhaseId;
  public String phaseName;
  public String sequenceKey;
  /**
   * Must be set on every Phase in a task's phase list, since both builders call methods on it
   * without a null check.
   */
  public CopeMatrix copeMatrix;

  public Phase() {
  }

  public double getCompletePercent() {
    return completePercent;
  }

  public void setCompletePercent(double completePercent) {
    this.completePercent = completePercent;
  }

  public CopeMatrix getCopeMatrix() {
    return copeMatrix;
  }

  public void setCopeMatrix(CopeMatrix copeMatrix) {
    this.copeMatrix = copeMatrix;
  }

  public long getParentPhaseId() {
    return parentPhaseId;
  }

  public void setParentPhaseId(long parentPhaseId) {
    this.parentPhaseId = parentPhaseId;
  }

  public long getPhaseId() {
    return phaseId;
  }

  public void setPhaseId(long phaseId) {
    this.phaseId = phaseId;
  }

  public String getPhaseName() {
    return phaseName;
  }

  public void setPhaseName(String phaseName) {
    this.phaseName = phaseName;
  }

  public long getProjectId() {
    return projectId;
  }

  public void setProjectId(long projectId) {
    this.projectId = projectId;
  }

  public String getSequenceKey() {
    return sequenceKey;
  }

  public void setSequenceKey(String sequenceKey) {
    this.sequenceKey = sequenceKey;
  }
}
