package com.galnevia.process.cmmi.report.change;

/**
 * One requirement's workload and change count within a phase, held as public fields.
 */
public class CMMIReqchgPhaseWorkInfo
{
  public int phaseid;
  public String reqname;
  public double reqwork = 0.0;
  public int chgtimes= 0;
  public CMMIReqchgPhaseWorkInfo() {
  }

}
