package com.galnevia.process.cmmi.report.change;

/**
 * Per-month requirement counts (initial, added, deleted, updated) with requirement workload and
 * two rates, held as public fields.
 */
public class CMMIReqchgFiscalInfo
{
  public int monthid;
  public int initreq;
  public int addreq = 0;
  public int delreq = 0;
  public int uptreq = 0;
  public double reqwork = 0;
  public double rate=0.0;
  public double sumrate=0.0;
  public CMMIReqchgFiscalInfo() {
  }

}
