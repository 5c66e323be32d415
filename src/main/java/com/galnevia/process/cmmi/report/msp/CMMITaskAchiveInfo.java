/*
 * Builds a CMMISchdTaskDetailInfo for one date range from a new baseline, a current baseline and a
 * list of timesheet records. computer stores its arguments in fields and then runs three passes
 * over one fresh result. The first pass takes new-baseline tasks whose plan end lies in range, the
 * second does the same for the current baseline, and the third takes finished tasks found only in
 * timesheets. Because addTask and addTaskActual reject known ids, a task is built only by the
 * first pass that reaches it.
 */
package com.galnevia.process.cmmi.report.msp;

import com.galnevia.process.cmmi.report.CMMIDateUtil;

import java.util.ArrayList;
import java.util.Date;

/**
 * <p>Description: 根据当前基线和msp实际,第一基线,第二基线,生成一个没有基线,但是计算了实际完成的明细</p>
 */
public class CMMITaskAchiveInfo {
	private CMMISchdTaskDetailInfo info;

	private Date startdate;

	private Date enddate;

	private CMMITaskBaseCollectionInfo newbase;

	private CMMITaskBaseCollectionInfo curbase;

	private ArrayList mspactualtasklist;

	public CMMITaskAchiveInfo() {
	}

	
		

		
		// msp当前基线，第一基线，第二基线，msp实际工作量

		public CMMISchdTaskDetailInfo computer(Date startdate, Date enddate,
				CMMITaskBaseCollectionInfo newbase,
				CMMITaskBaseCollectionInfo curbase,	ArrayList mspactualtasklist) {
			this.startdate = startdate;
			this.enddate = enddate;
			this.newbase = newbase;
			this.curbase = curbase;
			this.mspactualtasklist = mspactualtasklist;
			info = new CMMISchdTaskDetailInfo();
			// Order matters: the new-baseline pass owns tasks that are in range in both baselines,
			// and computerActualWork depends on addTaskActual refusing ids already added here.
			computerPlanTask(this.newbase, this.curbase, 0);
			computerPlanTask(this.curbase, this.newbase, 1);
			computerActualWork();
			
			return info;
		}

	/**
	 * 
	 * <p>Title: 计算基线任务</p>
	 * @param base  需要计算计划事项的基线
	 * @param otherbase 基线对照
	 * @param type 0 :新基线;1:老基线
	*/
	private void computerPlanTask(CMMITaskBaseCollectionInfo base,
			CMMITaskBaseCollectionInfo otherbase, int type) {
		// type goes to both addTask and uptTask, so base fills one field set and otherbase fills
		// the other.
		int taskcomplete;
		for (int i = 0; i < base.size(); i++) {
			CMMITaskBaseInfo task = base.get(i);
			// Tasks outside the range are skipped, and the loop returns at the first task whose
			// plan end is after enddate, so base must be ordered by plan end for later in-range
			// tasks to be reached.
			if (CMMIDateUtil.between(task.planenddate, startdate, enddate)) {

				if (info.addTask(task.taskid,task.taskname,task.baseDate, task.planstartdate,
						task.planenddate,type)) {
					CMMITaskBaseInfo task1 = otherbase
							.getTask(task.taskid);
					if (task1 != null) {
						int complete=-1;
						// The flag is 0 when otherbase's plan end is in range, 2 when it is before
						// startdate, and otherwise 1.
						if (CMMIDateUtil.between(task1.planenddate, startdate, enddate)) {
							taskcomplete=0;
						} else if (CMMIDateUtil.before(task1.planenddate, startdate)) {
							taskcomplete=2;
						} else taskcomplete=1;
						info.uptTask(task.taskid,taskcomplete,task1.baseDate,
												task1.planstartdate,task1.planenddate,type);
					}
					// 计算完成标志
					boolean completebz=false;
					// Scans timesheets from the end and uses the first in-range record for this
					// task, which is the latest one when the list is in date order.
					for(int k=this.mspactualtasklist.size()-1;k>=0;k--){
						CMMITimesheetTaskInfo actualwork=(CMMITimesheetTaskInfo)this.mspactualtasklist.get(k);
						if(actualwork.taskid==task.taskid&&CMMIDateUtil.between(actualwork.timesheetdate, startdate, enddate)){
							int achiecomplete=0;
							// A task counts as finished only when percent is exactly 100 and the
							// record is not after enddate.
							if (actualwork.percent == 100 &&!CMMIDateUtil.after(actualwork.timesheetdate, enddate)) {
								achiecomplete=1;
							} 
							info.uptTask(task.taskid,achiecomplete,
									actualwork.actualstartdate,actualwork.actualenddate,
												actualwork.forecastfinish);
							completebz=true;
							break;
						}
					}
					// Without a record the task is still listed as unfinished, leaving only
					// CMMIDateUtil.now for getDate to measure against.
					if(completebz==false){
						info.uptTask(task.taskid, 0,null, null,null);
					}
				}
			}else{
				// 如果已经超出了时间,返回
				if (CMMIDateUtil.after(task.planenddate, enddate))
					return;
			}
		}
	}

	// 计算实际工作量
	private void computerActualWork() {
		// Walks timesheets newest first, assuming date order: the first record before startdate
		// ends the scan, and records after enddate are skipped.
		for (int k = this.mspactualtasklist.size() - 1; k >= 0; k--) {
			CMMITimesheetTaskInfo actualwork = (CMMITimesheetTaskInfo) this.mspactualtasklist
					.get(k);
			if (CMMIDateUtil.before(actualwork.timesheetdate, startdate))
				break;
			if (CMMIDateUtil.after(actualwork.timesheetdate, enddate)){
				continue;
			}

			// Only tasks present in the new baseline count.
			CMMITaskBaseInfo task = newbase.getTask(actualwork.taskid);
			if (task == null)
				continue;
			// Covers finished tasks whose new-baseline plan end lies outside the range, since
			// in-range ones were already handled by computerPlanTask.
			if (actualwork.percent == 100 &&!CMMIDateUtil.between(task.planenddate, startdate, enddate)){
				if(info.addTaskActual(actualwork.taskid,actualwork.actualstartdate, actualwork.actualenddate))
				{
					// 2 when the plan end is before startdate, otherwise 1.
					int plancomplete=0;
					if (CMMIDateUtil.before(task.planenddate, startdate)) {
						// 完成超期
						plancomplete=2;
					} else {
						// 正常完成
						plancomplete=1;
					}
					int curplancomplete=0;
					// Without a current-baseline task, curplancomplete is -1 and the current plan
					// dates stay null.
					CMMITaskBaseInfo curtask = curbase.getTask(task.taskid);
					if (curtask!=null) {
						int complete=0;
						if (CMMIDateUtil.before(curtask.planenddate, startdate)) {
							// 完成超期
							curplancomplete=2;
						} else {
							// 正常完成
							curplancomplete=1;
						}
						info.uptTaskActual(task.taskid, task.taskname,plancomplete,curplancomplete,task.baseDate,
							curtask.baseDate, task.planstartdate,
							task.planenddate, curtask.planstartdate, curtask.planenddate);
					}else{
						info.uptTaskActual(task.taskid, task.taskname,plancomplete,-1,task.baseDate,
								null, task.planstartdate,
								task.planenddate, null, null);
					}
				}
			
			}
		}

	}
	

		

		

}
