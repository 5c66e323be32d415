/*
 * Compares planned and actual work over the period startdate..enddate and returns the summary as a
 * CMMIWorkTimeInfo. compare stores its arguments in fields and then runs three passes in a fixed
 * order: the new baseline, the current baseline, and finally the timesheet entries. The two
 * baseline passes set each visited task's forecastenddate from the matching timesheet entry. They
 * also widen the info date ranges that the timesheet pass then extends. Instance state is rebuilt
 * on every compare call, so one object should not run two compares at once.
 */
package com.galnevia.process.cmmi.report;

import com.galnevia.process.cmmi.report.msp.CMMITaskBaseCollectionInfo;
import com.galnevia.process.cmmi.report.msp.CMMITaskBaseInfo;
import com.galnevia.process.cmmi.report.msp.CMMITimesheetTaskInfo;
import com.galnevia.process.cmmi.report.msp.CMMIWorkTimeInfo;

import java.util.ArrayList;
import java.util.Date;

public class CMMIWorktimeAct {
	private CMMIWorkTimeInfo info;
	private Date startdate;
	private Date enddate;
	private CMMITaskBaseCollectionInfo newbase;
	private CMMITaskBaseCollectionInfo curbase;
	/**
	 * Raw list of CMMITimesheetTaskInfo entries; every scan walks it from the last element
	 * backwards.
	 */
	private ArrayList mspactualtasklist;

	public CMMIWorktimeAct() {
	}

	/*
	 * 期間内の計画と実績を比較する
	 */
	public CMMIWorkTimeInfo compare(Date startdate, Date enddate, CMMITaskBaseCollectionInfo newbase,
	CMMITaskBaseCollectionInfo curbase, ArrayList mspactualtasklist) {
		info = new CMMIWorkTimeInfo();
		this.startdate = startdate;
		this.enddate = enddate;
		this.newbase = newbase;
		this.curbase = curbase;
		this.mspactualtasklist = mspactualtasklist;
		// Reset here because findTimesheet only ever sets it to true, and a value left from an
		// earlier compare would otherwise null forecastenddate.
		hasnottimesheet = false;
		compareTask1();
		compareTask2();
		// Runs last because it only pushes planenddate and curplanenddate later than the values
		// the two baseline passes have already set.
		compareTask40();
		return info;
	}

	private void compareTask1() {
		for (int i = 0; i < newbase.size(); i++) {
			CMMITaskBaseInfo newtask = newbase.get(i);
			// Tasks whose planned end is inside the period widen the plan range and get a fresh
			// forecast. The loop returns at the first task whose planned end is after enddate, so
			// no later task is visited. Any other task only folds its existing forecastenddate
			// into notfinishenddate.
			if (CMMIDateUtil.between(newtask.planenddate, startdate, enddate)) {
				if (info.planstartdate == null || CMMIDateUtil.before(newtask.planstartdate, info.planstartdate))
					info.planstartdate = newtask.planstartdate;
				if (info.planenddate == null || CMMIDateUtil.after(newtask.planenddate, info.planenddate))
					info.planenddate = newtask.planenddate;
				findTimesheet(newtask, 0);
				info.notfinishenddate = CMMIDateUtil.getMinDate(info.notfinishenddate, newtask.forecastenddate);
				// Once any in-period task has had no timesheet, the flag stays set, so the overall
				// forecast is cleared after this and every later in-period task.
				if (hasnottimesheet)
					info.forecastenddate = null;
			} else if (CMMIDateUtil.after(newtask.planenddate, enddate))
				return;
			else
				info.notfinishenddate = CMMIDateUtil.getMinDate(info.notfinishenddate, newtask.forecastenddate);
		}

	}

	private boolean hasnottimesheet = false;

	/**
	 * Takes the last entry in the list for this task that is dated inside the period; tts 0 means
	 * the new baseline, which also updates info.forecastenddate and the missing-timesheet flag.
	 */
	private void findTimesheet(CMMITaskBaseInfo newtask, int tts) {
		boolean has = false;
		for (int ii = mspactualtasklist.size() - 1; ii >= 0; ii--) {
			CMMITimesheetTaskInfo tt = (CMMITimesheetTaskInfo) mspactualtasklist.get(ii);
			if (tt.taskid == newtask.taskid && CMMIDateUtil.between(tt.timesheetdate, startdate, enddate)) {
				boolean bok = false;
				// The entry counts as finished only at exactly 100 percent; for example, 100 gives
				// actualenddate as the forecast, while 80 gives forecastfinish.
				if (tt.percent == 100d && !CMMIDateUtil.after(tt.timesheetdate, enddate))
					bok = true;
				if (!bok) {
					if (tts == 0 && (info.forecastenddate == null || CMMIDateUtil.after(tt.forecastfinish, info.forecastenddate)))
						info.forecastenddate = tt.forecastfinish;

					newtask.forecastenddate = tt.forecastfinish;
				} else
					newtask.forecastenddate = tt.actualenddate;

				has = true;
				break;
			}
		}

		if (!has) {
			if (tts == 0)
				hasnottimesheet = true;
			// With no timesheet, the planned end stands in as the task's forecast.
			newtask.forecastenddate = newtask.planenddate;
		}
	}

	/**
	 * Same choice of forecast as findTimesheet, but it accepts an entry of any date and touches no
	 * info field or flag.
	 */
	private void findTimesheet2(CMMITaskBaseInfo newtask, int tts) {
		boolean has = false;
		for (int ii = mspactualtasklist.size() - 1; ii >= 0; ii--) {
			CMMITimesheetTaskInfo tt = (CMMITimesheetTaskInfo) mspactualtasklist.get(ii);
			if (tt.taskid == newtask.taskid) {
				boolean bok = false;
				if (tt.percent == 100d && !CMMIDateUtil.after(tt.timesheetdate, enddate))
					bok = true;
				if (!bok)
					newtask.forecastenddate = tt.forecastfinish;
				else
					newtask.forecastenddate = tt.actualenddate;

				has = true;
				break;
			}
		}

		if (!has)
			newtask.forecastenddate = newtask.planenddate;
	}

	private void compareTask2() {
		for (int i = 0; i < curbase.size(); i++) {
			CMMITaskBaseInfo curtask = curbase.get(i);
			if (CMMIDateUtil.between(curtask.planenddate, startdate, enddate)) {
				if (info.curplanstartdate == null || CMMIDateUtil.before(curtask.planstartdate, info.curplanstartdate))
					info.curplanstartdate = curtask.planstartdate;
				if (info.curplanenddate == null || CMMIDateUtil.after(curtask.planenddate, info.curplanenddate))
					info.curplanenddate = curtask.planenddate;
				findTimesheet(curtask, 1);
				info.curnotfinishenddate = CMMIDateUtil.getMinDate(info.curnotfinishenddate, curtask.forecastenddate);
			} else if (CMMIDateUtil.after(curtask.planenddate, enddate))
				return;
			else {
				// Tasks that end before the period get their forecast from the latest timesheet
				// entry, whatever its date.
				findTimesheet2(curtask, 1);
				info.curnotfinishenddate = CMMIDateUtil.getMinDate(info.curnotfinishenddate, curtask.forecastenddate);
			}
		}

	}

	/**
	 * Collects tasks reported 100 percent done, with an actual end inside the period, into
	 * info.actualenddate. The plan end ranges are extended when such a task was planned to end
	 * after enddate.
	 */
	private void compareTask40() {
		for (int ii = mspactualtasklist.size() - 1; ii >= 0; ii--) {
			CMMITimesheetTaskInfo tt = (CMMITimesheetTaskInfo) mspactualtasklist.get(ii);
			// Stops at the first entry, counting from the end, dated before startdate; entries
			// earlier in the list are never examined.
			if (CMMIDateUtil.before(tt.timesheetdate, startdate))
				break;
			if (CMMIDateUtil.after(tt.timesheetdate, enddate) || tt.percent != 100d
			|| !CMMIDateUtil.between(tt.actualenddate, startdate, enddate))
				continue;

			if (info.actualenddate == null || CMMIDateUtil.after(tt.actualenddate, info.actualenddate))
				info.actualenddate = tt.actualenddate;
			CMMITaskBaseInfo newtask = newbase.getTask(tt.taskid);
			if (newtask != null && CMMIDateUtil.after(newtask.planenddate, enddate)
			&& (info.planenddate == null || CMMIDateUtil.after(newtask.planenddate, info.planenddate)))
				info.planenddate = newtask.planenddate;

			CMMITaskBaseInfo curtask = curbase.getTask(tt.taskid);
			if (curtask != null && CMMIDateUtil.after(curtask.planenddate, enddate)
			&& (info.curplanenddate == null || CMMIDateUtil.after(curtask.planenddate, info.curplanenddate)))
				info.curplanenddate = curtask.planenddate;
		}
	}
}
