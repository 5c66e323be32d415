package com.galnevia.process.cmmi.report.change;

/**
 * Per-phase requirement counts (initial, added, deleted, updated) plus requirement workload.
 */
public class CMMIReqchgPhaseInfo
{
  public int phaseid;
  public int initreq;
  public int addreq = 0;
  public int delreq = 0;
  public int uptreq = 0;
  public double reqwork = 0;
  public CMMIReqchgPhaseInfo() {
  }

}
