/*
 * Holds a week's work figures: plan, actual, ev, bcws, acwp and bcwp, with current-baseline
 * variants. Weeks merge through the CMMIWeekObject hooks. planwork, actualwork, ev and curev are
 * summed, while the bcws, acwp and bcwp fields and the dates take the merged week's values.
 */
package com.galnevia.process.cmmi.report.msp;

import com.galnevia.process.cmmi.report.CMMIWeekObject;

import java.util.Date;

public class CMMIRptMSPWorkInfo extends CMMIWeekObject
{
  public Date basedate;
  public Date curbasedate;

  public double planwork = 0.0;//计划工作量
  public double curplanwork = 0.0;
  public double actualwork = 0.0;
  public double ev = 0.0;
  public double curev = 0.0;
  public double bcws = 0.0;
  public double curbcws = 0.0;

  public double acwp = 0.0;
  public double bcwp = 0.0;
  public double curbcwp = 0.0;

  private void addAll(CMMIRptMSPWorkInfo rptmspworkinfo)
  {
    this.basedate =rptmspworkinfo.basedate;
    this.curbasedate=rptmspworkinfo.curbasedate;
    this.planwork += rptmspworkinfo.planwork;
    // Set to the merged week's curbcws. addAllEnd later subtracts another object's curbcws, so 30
    // minus 12 gives 18.
    this.curplanwork = rptmspworkinfo.curbcws;
    this.actualwork += rptmspworkinfo.actualwork;
    this.ev += rptmspworkinfo.ev;
    this.curev += rptmspworkinfo.curev;
    // These are overwritten, not summed, so after several merges they hold the last merged week's
    // values.
    this.bcws = rptmspworkinfo.bcws;
    this.curbcws = rptmspworkinfo.curbcws;
    this.acwp = rptmspworkinfo.acwp;
    this.bcwp = rptmspworkinfo.bcwp;
    this.curbcwp = rptmspworkinfo.curbcwp;
  }


  ////////////////////////////////////////////////////////////////////////////
  //  周信息相加
  protected void addAll(CMMIWeekObject weekobject)
  {
    // Casts the argument, so another CMMIWeekObject subtype throws ClassCastException.
    addAll((CMMIRptMSPWorkInfo)weekobject);
  }

  protected void addAllEnd()
  {

  }
  private void addAllEnd(CMMIRptMSPWorkInfo rptmspworkinfo)
  {
this.curplanwork-=rptmspworkinfo.curbcws;
  }
  protected void addAllEnd(CMMIWeekObject weekobject){
      // A null object leaves curplanwork unchanged.
      if(weekobject!=null)
      addAllEnd((CMMIRptMSPWorkInfo)weekobject);
  }
}
