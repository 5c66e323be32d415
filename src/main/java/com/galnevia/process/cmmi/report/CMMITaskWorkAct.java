/*
 * Sums work totals for one reporting period at a time. computer walks baseline tasks and
 * computerActualWork walks daily timesheets. Each starts at a caller-held index and returns how
 * many entries it consumed, so the caller adds that to its index for the next period. Both stop at
 * the first entry past the period end, so the lists must be sorted by date. computerEV adds
 * progress-weighted planned work against two baselines. Totals are never reset, so one instance
 * accumulates across calls.
 */
package com.galnevia.process.cmmi.report;

import com.galnevia.process.cmmi.report.msp.CMMITaskBaseCollectionInfo;
import com.galnevia.process.cmmi.report.msp.CMMITaskBaseInfo;
import com.galnevia.process.cmmi.report.msp.CMMITimesheetDayInfo;
import com.galnevia.process.cmmi.report.msp.CMMITimesheetTaskInfo;

import java.util.ArrayList;
import java.util.Date;

public class CMMITaskWorkAct {
    // 基线日
    private Date basedate;
    // 非关联状态的当前BCWS
    private double bcws;
    // 计划工作量
    private double planwork;
    // 实际工作量
    private double actualwork;
    // 实际成本
    private double acwp;
    // 关联状态的基线任务实际工作量
    private double baseTaskWork1;
    /**
     * The fields ending in 1 and 2 pair with baseInfo1 and baseInfo2 in computerEV.
     */
    private double baseTaskWork2;
    // 关联状态的剩余任务工作量
    private double remainTaskWork1;
    private double remainTaskWork2;
    // 关联状态的当前收益
    private double ev1;
    private double ev2;

    public CMMITaskWorkAct() {
        super();
    }
    
    // 返回本次处理过的条目数
    public int computer(int count, CMMITaskBaseCollectionInfo collectionInfo, Date startdate, Date enddate, boolean excludeBcws){
        int i = count;
        for(;i < collectionInfo.size(); i++){
            CMMITaskBaseInfo baseinfo = collectionInfo.get(i);
            
            // Set before the date check, so it ends as the baseDate of the last entry examined,
            // including the one that stopped the loop.
            basedate = baseinfo.baseDate;       
            if(CMMIDateUtil.between(baseinfo.planenddate, startdate, enddate)){
                planwork = planwork + baseinfo.planwork;
            } else if(CMMIDateUtil.before(baseinfo.planenddate, startdate)){
                // With excludeBcws set, tasks that ended before the period are still consumed but
                // add nothing.
                if(!excludeBcws){
                    bcws = bcws + baseinfo.planwork;
                }
            } else{
                break;
            }
        }
        // Example: from count 0, with plan ends on the 5th, the 12th and next month's 3rd and a
        // period from the 8th to month end, the 5th goes to bcws, the 12th goes to planwork, the
        // 3rd stops the loop, and 2 is returned.
        return (i - count);
    }
    
    // 返回本次处理过的条目数
    public int computerActualWork(int count, ArrayList timesheetlist, Date startdate, Date enddate){
        int i = count;
        for(;i < timesheetlist.size(); i++){
            CMMITimesheetDayInfo timesheetinfo = (CMMITimesheetDayInfo)timesheetlist.get(i);
            if(CMMIDateUtil.between(timesheetinfo.timesheetdate, startdate, enddate)){
                actualwork = actualwork + timesheetinfo.getActualWork();
            } else if(CMMIDateUtil.before(timesheetinfo.timesheetdate, startdate)){
                // Entries before the period are consumed without being added.
                ;
            } else{
                break;
            }
        }
        return (i - count);
    }

    public int computerEV(int count, ArrayList timesheetlist, Date startdate, Date enddate,
        CMMITaskBaseCollectionInfo baseInfo1, CMMITaskBaseCollectionInfo baseInfo2){
        int i = count;

        for(;i < timesheetlist.size(); i++){
            CMMITimesheetTaskInfo timesheet = (CMMITimesheetTaskInfo)timesheetlist.get(i);
            if(CMMIDateUtil.between(timesheet.timesheetdate, startdate, enddate)){
                CMMITaskBaseInfo baseinfo1 = baseInfo1.getTask(timesheet.taskid);
                CMMITaskBaseInfo baseinfo2 = baseInfo2.getTask(timesheet.taskid);

                // An unfinished task counts only in a baseline where its plan end falls in this
                // period; its EV is planwork scaled by percent, so planwork 40 at 25 percent adds
                // 10.
                if(timesheet.percent < 100.00){
                    if(baseinfo1 != null && CMMIDateUtil.between(baseinfo1.planenddate, startdate, enddate)){
                        remainTaskWork1 = remainTaskWork1 + timesheet.remainwork;
                        ev1 = ev1 + (baseinfo1.planwork * timesheet.percent / 100.00);
                    }
                    if(baseinfo2 != null && CMMIDateUtil.between(baseinfo2.planenddate, startdate, enddate)){
                        remainTaskWork2 = remainTaskWork2 + timesheet.remainwork;
                        ev2 = ev2 + (baseinfo2.planwork * timesheet.percent / 100.00);
                    }
                } else{
                    if(baseinfo1 != null){
                        // A finished task adds its full planwork; if its baseline end is after the
                        // period, the same amount also goes to baseTaskWork.
                        if(CMMIDateUtil.after(baseinfo1.planenddate, enddate)){
                            baseTaskWork1 = baseTaskWork1 + baseinfo1.planwork;
                            ev1 = ev1 + baseinfo1.planwork;
                        } else{
                            ev1 = ev1 + baseinfo1.planwork;
                        }
                    }
                    if(baseinfo2 != null){
                        if(CMMIDateUtil.after(baseinfo2.planenddate, enddate)){
                            baseTaskWork2 = baseTaskWork2 + baseinfo2.planwork;
                            ev2 = ev2 + baseinfo2.planwork;
                        } else{
                            ev2 = ev2 + baseinfo2.planwork;
                        }
                    }
                }
            } else if(CMMIDateUtil.before(timesheet.timesheetdate, startdate)){
                // Entries after the period are passed over, but the first entry dated before
                // startdate ends the scan.
                break;
            }
        }
        return 0;
    }
    
    public Date getBasedate() {
        return basedate;
    }
    public double getBcws() {
        return bcws;
    }
    public double getPlanwork() {
        return planwork;
    }
    public double getActualwork() {
        return actualwork;
    }
    public double getAcwp() {
        return acwp;
    }
    public double getBaseTaskWork1() {
        return baseTaskWork1;
    }
    public double getBaseTaskWork2() {
        return baseTaskWork2;
    }
    public double getRemainTaskWork1() {
        return remainTaskWork1;
    }
    public double getRemainTaskWork2() {
        return remainTaskWork2;
    }
    public double getEV1() {
        return ev1;
    }
    public double getEV2() {
        return ev2;
    }
}
