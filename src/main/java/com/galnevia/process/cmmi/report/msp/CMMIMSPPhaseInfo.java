/*
 * Per-phase forecast and actual work, with separate hour fields, all starting at zero.
 */
package com.galnevia.process.cmmi.report.msp;

public class CMMIMSPPhaseInfo
{

  public int phaseid;
  public double forcastwork = 0.0;
  public double actualwork = 0.0;
  public double forcastworkhour = 0.0;
  public double actualworkhour = 0.0;
  public CMMIMSPPhaseInfo()
  {
  }
}
