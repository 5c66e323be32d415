/*
 * Holds a task's planned work, completion share and version date. Actual work is derived as
 * planned work times completion share, and inFiscal places the version date before, inside or
 * after a fiscal period.
 */
package com.galnevia.process.finance.vo;

import java.util.Date;

public class ProjectTaskInfo
{
    public long taskid;         // 任务ID
    public double planwork;     // 计划工作量
    public double completepercent;// 完成百分比
    public Date taskver;        // 任务版本

    /**
     * 实际工作量=计划工作量*完成百分比
     * @return
     */
    public double getActualwork()
    {
        return planwork * completepercent;
    }

    /**
     * 当前工作量是否在季度内
     * @param finfo
     * @return -1 季度前；0在季度内；1季度后
     */
    public int inFiscal(ProjectFiscalInfo finfo)
    {
        // Both bounds are inclusive: a taskver equal to startdate or to enddate gives 0. taskver
        // and both dates of finfo must be non-null, or the Date comparisons throw
        // NullPointerException.
        int result = 0;
        if ( taskver.before(finfo.startdate) )
        {
            result = -1;
        }
        else if ( taskver.after(finfo.enddate) )
        {
            result = 1;
        }

        return result;
    }
}
