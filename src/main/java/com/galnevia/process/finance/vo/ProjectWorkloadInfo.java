/*
 * Accumulates actual, plan and base workload for one work date. canSumFiscal tells whether that
 * date falls on or before the end of a fiscal period. Each set method adds to its running total
 * rather than replacing it. getWork(int) reads plan or base by type code, and getActualWork reads
 * the actual total.
 */
package com.galnevia.process.finance.vo;

import java.util.Date;

public class ProjectWorkloadInfo
{
    public Date workdate;   // 工作量日期

    private class WorkValue
    {
        private double work;   // 工作量

        private WorkValue()
        {
            work = 0.00;
        }

        private void add(double dwork)
        {
            work += dwork;
        }

        private double getWork()
        {
            return work;
        }
    }

    private WorkValue actualwork = new WorkValue();    // 实际工作量
    private WorkValue planwork = new WorkValue();       // 计划工作量
    private WorkValue basework = new WorkValue();       // 基准工作量

    /**
     * 见ProjectCostInfo.canSumFiscal说明
     * @param finfo
     * @return
     */
    public boolean canSumFiscal(ProjectFiscalInfo finfo)
    {
        boolean result = false;
        // Only the end of the period is checked: a workdate equal to enddate counts, and so does a
        // workdate before startdate. workdate and finfo.enddate must be non-null.
        if ( workdate.compareTo(finfo.enddate) <= 0 )
        {
            result = true;
        }

        return result;
    }

    private double getWork(WorkValue work)
    {
        return work.getWork();
    }

    public double getWork(int budgettypeid)
    {
        double result = 0.00;
        // Only codes 0 and 1 are handled here; 2, 3 and any other code return 0.0.
        switch ( budgettypeid )
        {
        case 0: // 计划
            result = getWork(planwork);
            break;
        case 1: // 基准
            result = getWork(basework);
            break;
        default:
            break;
        }

        return result;
    }

    public double getActualWork()
    {
        return getWork(actualwork);
    }

    /**
     * Adds rather than overwrites: setPlanWork(8) followed by setPlanWork(4) leaves the plan total
     * at 12.
     */
    private void setWork(WorkValue work, double dwork)
    {
        work.add(dwork);
    }

    public void setPlanWork(double dwork)
    {
        setWork(planwork, dwork);
    }

    public void setBaseWork(double dwork)
    {
        setWork(basework, dwork);
    }

    public void setActualWork(double dwork)
    {
        setWork(actualwork, dwork);
    }
}
