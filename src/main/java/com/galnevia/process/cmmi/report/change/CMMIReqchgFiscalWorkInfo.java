package com.galnevia.process.cmmi.report.change;

/**
 * One requirement's workload and change count within a month; CMMIReqChgUtil groups these by
 * monthid and ranks them by chgtimes.
 */
public class CMMIReqchgFiscalWorkInfo
{
  public int monthid;
  public String reqname;
  public double reqwork = 0;
  public int chgtimes = 0;
  public CMMIReqchgFiscalWorkInfo() {
  }

}
