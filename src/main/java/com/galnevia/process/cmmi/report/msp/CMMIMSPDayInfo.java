/*
 * One day's planned, actual and baseline work for a task, with taskphase -1 until set.
 */
package com.galnevia.process.cmmi.report.msp;

import java.util.Date;

public class CMMIMSPDayInfo
{
  public Date taskdate;
  public double planwork;
  public double actualwork;
  public double basework;
  public long taskphase = -1;

  public CMMIMSPDayInfo()
  {
  }
}
