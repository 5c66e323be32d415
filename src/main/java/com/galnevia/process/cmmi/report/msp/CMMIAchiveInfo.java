/*
 * Counts planned and finished tasks for a week and folds weekly values into running totals through
 * the CMMIWeekObject addAll and addAllEnd hooks. add scans a task baseline collection, counts the
 * tasks whose planned end falls in the range and keeps them in taskcol. Type 0 stores the baseline
 * figures and any other type stores the current-baseline figures. addActual counts timesheet
 * entries at 100 percent. When weeks are merged, the current planned count is the size of the
 * merged task collection rather than a sum.
 */
package com.galnevia.process.cmmi.report.msp;

import com.galnevia.process.cmmi.report.CMMIDateUtil;
import com.galnevia.process.cmmi.report.CMMIWeekObject;

import java.util.ArrayList;
import java.util.Date;

public class CMMIAchiveInfo extends CMMIWeekObject
{
  public Date basedate;//基线日期
  public Date curbasedate;//当前基线日期

  public int plantasknum = 0;
  public int curplantasknum = 0;
  public int sumplantasknum = 0;
  public int sumcurplantasknum = 0;

  public int actualendnum = 0;
  public int sumactualendnum = 0;

  /**
   * Collects the in-range tasks from add calls; merges join collections here, and the size of the
   * result becomes curplantasknum.
   */
  private CMMITaskCollection taskcol = new CMMITaskCollection();

  public void add(CMMITaskBaseCollectionInfo info, int type, Date start, Date end)
  {
    int num = 0, num2 = 0;
    Date curbasedate=null;

    for (int ix = 0; ix < info.size(); ix++)
    {
      CMMITaskBaseInfo baseinfo = info.get(ix);

      if (curbasedate==null)
      {
        curbasedate = baseinfo.baseDate;
      }
      if (CMMIDateUtil.between(baseinfo.planenddate, start, end) )
      {
        num++;
        taskcol.add(baseinfo);
      }
      else if (CMMIDateUtil.after(baseinfo.planenddate, end))
      {
        // Scanning stops at the first task planned to end after end, so later entries in the
        // collection are never looked at.
        break;
      }
      // num2 counts every task visited before the stop, including those ending before start. For
      // tasks ending before, inside, inside, then after the range, num is 2 and num2 is 3.
      num2++;
    }

    // Only type 0 writes the baseline counters; every other value writes the current-baseline
    // counters.
    if (type == 0)
    {
      this.plantasknum = num;
      this.sumplantasknum = num2;
    }
    else
    {
      this.curplantasknum = num;
      this.sumcurplantasknum = num2;
    }
  }

  public void addActual(ArrayList timesheetlist)
  {
    int actualendnum = 0, sumnum = 0;

    for (int ix = 0; ix < timesheetlist.size(); ix++)
    {
      CMMITimesheetTaskInfo timesheetTaskInfo = (CMMITimesheetTaskInfo)
          timesheetlist.get(ix);

      // Only an exact 100 counts as finished, and both counters rise together, so they end up
      // equal.
      if (timesheetTaskInfo.percent == 100)
      {
        actualendnum++;
        sumnum++;
      }
    }
    this.actualendnum = actualendnum;
    this.sumactualendnum=sumnum;
  }

  ////////////////////////////////////////////////////////////////////////////
  //  周信息相加
  ////////////////////////////////////////////////////////////////////////////
  private void addAll(CMMIAchiveInfo weekinfo)
  {
    this.basedate = weekinfo.basedate;
    this.curbasedate=weekinfo.curbasedate;
    this.plantasknum += weekinfo.plantasknum;
    this.taskcol.add(weekinfo.taskcol);
    // Taken from the merged collection's size instead of being summed like plantasknum.
    this.curplantasknum = this.taskcol.size();
    // Adds the week's plantasknum, not its sumplantasknum; cumulative week totals are added
    // separately in addAllEnd.
    this.sumplantasknum += weekinfo.plantasknum;
    this.sumcurplantasknum =this.curplantasknum ;
    this.actualendnum += weekinfo.actualendnum;
    this.sumactualendnum += weekinfo.actualendnum;
  }

  protected void addAll(CMMIWeekObject weekobject)
  {
    // Casts the argument, so passing another CMMIWeekObject subtype throws ClassCastException.
    addAll((CMMIAchiveInfo)weekobject);
  }

  ////////////////////////////////////////////////////////////////////////////
  //  周累计信息相加
  ////////////////////////////////////////////////////////////////////////////
  protected void addAllEnd()
  {

  }
  /**
   * Adds the given object's cumulative counters on top of the totals built by addAll.
   */
  private void addAllEnd(CMMIAchiveInfo weekobject)
  {
    addAllEnd();
    this.sumplantasknum += weekobject.sumplantasknum;
    this.sumcurplantasknum += weekobject.sumcurplantasknum;
    this.sumactualendnum += weekobject.sumactualendnum;
  }
  protected void addAllEnd(CMMIWeekObject weekobject)
  {
      // A null object leaves the totals unchanged.
      if(weekobject!=null)
   addAllEnd((CMMIAchiveInfo)weekobject);
  }
    public CMMIAchiveInfo() {

  }
}
