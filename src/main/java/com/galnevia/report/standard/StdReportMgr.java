/*
 * Builds weekly and monthly standard reports for each project, and for each department when the
 * report object is kept, from lists loaded through a StdReportDAO. Each start overload makes a
 * StdDateInfo for the date, calls init to load the project, activity, subject, department and
 * calendar lists into fields, then passes each project to dealRpt. dealRpt builds a StdReport
 * through initRpt when none exists and runs its information steps. The dao field must be set
 * before init or dealRpt run. The stat flag is reset for each item and cleared by logErr, and it
 * decides whether the item counts as a success.
 */
package com.galnevia.report.standard;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.report.standard.dao.StdReportDAO;
import com.galnevia.report.standard.kettle.Pan;
import com.galnevia.report.standard.vo.StdDateInfo;
import com.galnevia.report.standard.vo.StdDeptInfo;
import com.galnevia.report.standard.vo.StdProjectInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import org.pentaho.di.core.exception.KettleException;

public class StdReportMgr {
	private static ILogger log = LoggerManager.getInstance().create(
			StdReportMgr.class.getName());
	private ArrayList pjlist; // 项目集合
	private ArrayList deptlist; // 部门
	private ArrayList actlist; // 活动集合
	private ArrayList subjectlist; // 科目集合
	private ArrayList calendarlist; // 日历集合
	private StdReport rpt = null;

	/**
	 * Reset to true before each project or department and set false by logErr; an item adds to the
	 * success count only if stat is still true after its steps.
	 */
	private boolean stat = true;

	public static void main(String[] args) {
		System.out.println("Start StdReportScheduleWeek ......");
		StdReportMgr std = new StdReportMgr();
		std.setPanFile4Week("fdfdfdfdf");
		try {
			System.out.println("Start StdReportScheduleWeek");
			std.start();
			System.out.println("End StdReportScheduleWeek");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public StdReportDAO dao;

	/**
	 * Records a failed step for the current item; processing of that item goes on unless the
	 * caller returns, and only the success count sees the failure.
	 */
	private void logErr(long pjid, String rptKey) {
		stat = false;
		log.error("!!!!项目[" + pjid + "]" + rptKey + "处理异常");
	}

	String panFile4Month;
	String panFile4Week;

	/**
	 * Passed to dao.setLastWeek right after each StdReportDAO is created.
	 */
	boolean isLastWeek;
	boolean isMonthRpt =false; //是否是月报

	public void start() {
		Calendar calen = Calendar.getInstance();
		Date date = calen.getTime();

		// Truncates today to midnight local time (milliseconds are not cleared); Calendar.getTime
		// returns a new Date, so calen is unaffected.
		date.setHours(0);
		date.setMinutes(0);
		date.setSeconds(0);

		//抽取ETL数据
		if((isMonthRpt || StdDateInfo.MonthEndDay(date) == 1) && panFile4Month != null)
			panStart4Month();

		// The monthly Kettle run above happens before the DAO exists, only when a monthly report
		// is due and panFile4Month is set.
		try {
			dao = new StdReportDAO();
			dao.setLastWeek(isLastWeek);

			// model 周、月
			start("w",false,"", date);

			// 月报
			if(isMonthRpt || StdDateInfo.MonthEndDay(date) == 1){
				// The monthly pass reuses the same dao after the weekly pass; isSaveRpt is false
				// for both, so neither pass reaches the department loop.
				start("m",false,"", date);
			}

		} catch (Exception e) {
			log.error(e.fillInStackTrace());
		} finally {
			// Only this overload closes dao; the DBManager overload below leaves it open.
			if (dao != null)
				dao.close();
		}
	}

	/**
	 * Runs only the weekly report, for one project, on a caller-supplied DBManager.
	 */
	public void start(DBManager db, boolean isLastWeek, long projectid) {
		Calendar calen = Calendar.getInstance();
		Date date = calen.getTime();

		date.setHours(0);
		date.setMinutes(0);
		date.setSeconds(0);

		try {
			dao = new StdReportDAO(db);
			dao.setLastWeek(isLastWeek);
			// model 周
			start("w", "", date, projectid);

		} catch (Exception e) {
			log.error(e.fillInStackTrace());
		}

	}

	/**自动执行kettle的数据抽取
	 */
	public void panStart4Month(){  //业务数据ETL
		// Read only so it can appear in the final log line.
		String curSimpleJndi = System.getProperty("java.naming.factory.initial");   //用于记录原来的jndi配置

		try {
			Pan ETL = new Pan();
			log.info("ETL抽取月报数据开始..");
			// Entries are separated by semicolons; for "a.ktr;b.ktr" the log shows
			// "a.ktr,ret=<code>b.ktr,ret=<code>" with no separator. The loop is bounded by
			// rlt.length, so every result index needs a matching file name.
			String[] panLst = panFile4Month.split(";");
			int[] rlt = ETL.pan(panLst);
			StringBuffer panrslt = new StringBuffer();
			for(int i=0;i<rlt.length;i++){
				panrslt.append(panLst[i]);
				panrslt.append(",ret=");
				panrslt.append(rlt[i]);
			}
			log.info("ETL抽取月报数据结束，处理结果：" + panrslt.toString()+",ol="+curSimpleJndi);

		} catch (KettleException e) {
			log.error(e.fillInStackTrace());
			System.err.println(e.fillInStackTrace());
		}
	}

	public void start(String model, String str, Date date, long projectid) {
		String name;
		int proCount = 0;
		name = "月报";
		if (model.equalsIgnoreCase("w"))
			name = "周报";
		StdDateInfo info = new StdDateInfo(model, date);

		log.info("----开始批处理" + name);
		init(name, projectid);
		// procount is the number of projects loaded, while proCount counts only those that passed
		// getProjectInfo with stat still true.
		int procount = pjlist.size();

		try {

			Iterator it = pjlist.iterator();
			while (it.hasNext()) {
				stat = true;
				StdProjectInfo pjinfo = (StdProjectInfo) it.next();
				// 指定执行project
				if (pjinfo.projectid != projectid)
					continue;
				String str2 = pjinfo.projectid + " " + pjinfo.projectcode + " "
						+ pjinfo.projectname;
				log.info("----项目[" + str2 + "]开始处理" + name);
				// dealRpt returns -1 only when getProjectInfo fails; that project is skipped
				// without being counted or sent to dao.msg.
				if (dealRpt(pjinfo, info, name, pjinfo.projectid, str) < 0)
					continue;
				if (stat)
					proCount++;

				dao.msg(str2 + name, pjinfo.projectid);
				log.info("----项目[" + str2 + "]处理完成" + name);
				// Clearing rpt makes the next dealRpt build a fresh report through initRpt with
				// the next project's id.
				rpt = null;// 释放标准报对象
			}
		} catch (Exception e) {
			e.printStackTrace();
			log.error(e.getMessage());
		}

		log.info("----批处理完成" + name + "共处理了" + procount + "个项目");
		log.info("---------其中成功处理了" + proCount + "个项目");

	}

	/**
	 * 以周报或月报为单位归集
	 *
	 * @param model
	 *            周报或月报
	 * @param isSaveRpt
	 *            是否保存rpt对象，true:保存 false:不保存
	 * @param date
	 *            归集的日期
	 */
	public void start(String model, boolean isSaveRpt, String str, Date date) {
		// 计算当前日期所属的周候月
		String name;
		int proCount = 0;
		name = "月报";
		if (model.equalsIgnoreCase("w"))
			name = "周报";
		StdDateInfo info = new StdDateInfo(model, date);

		log.info("----开始批处理" + name);
		init(name);
		int procount = pjlist.size();
		log.info("共处理周报[" + procount + "]个");

		// With isSaveRpt one StdReport, built with project id 0, serves every project and then the
		// department pass; without it each project gets a new report.
		if (isSaveRpt)
			// 保存标准报对象(初始化时获取一次固定信息)
			initRpt(info, name, 0, str);

		try {

			int cur = 0;
			Iterator it = pjlist.iterator();
			while (it.hasNext()) {
				stat = true;
				StdProjectInfo pjinfo = (StdProjectInfo) it.next();

				String str2 = pjinfo.projectid + " " + pjinfo.projectcode + " "
						+ pjinfo.projectname;
				log.info("----项目[" + str2 + "]开始处理" + name);
				if (dealRpt(pjinfo, info, name, pjinfo.projectid, str) < 0) {
					if (!isSaveRpt)
						rpt = null;// 释放标准报对象
					continue;
				}
				if (stat)
					proCount++;

				dao.msg(str2 + name, pjinfo.projectid);
				log.info("----项目[" + str2 + "]处理完成" + name);
				log.info("----已处理完成" + (++cur) + "个项目");
				if (!isSaveRpt)
					rpt = null;// 释放标准报对象
			}
		} catch (Exception e) {
			e.printStackTrace();
			log.error(e.getMessage());
		}

		log.info("----批处理完成" + name + "共处理了" + procount + "个项目");
		log.info("---------其中成功处理了" + proCount + "个项目");

		// The department pass needs the kept report, so it runs only when isSaveRpt is true.
		if (!isSaveRpt)
			return;

		// deptcount is every loaded department; deptcount2 counts those where stat is still true
		// after getDeptWorkInfo.
		int deptcount = deptlist.size();
		int deptcount2 = 0;

		// 处理部门日报
		rpt.getDeptInfo(deptlist);
		try {

			Iterator it = deptlist.iterator();
			while (it.hasNext()) {
				stat = true;
				StdDeptInfo pjinfo = (StdDeptInfo) it.next();

				String str2 = pjinfo.deptid + " " + pjinfo.deptcode + " "
						+ pjinfo.deptname;
				log.info("----项目[" + str2 + "]开始处理" + name);
				rpt.getDeptWorkInfo(pjinfo.deptid);
				if (stat)
					deptcount2++;
				log.info("----项目[" + str2 + "]处理完成" + name);
			}
		} catch (Exception e) {
			e.printStackTrace();
			log.error(e.getMessage());
		}

		log.info("----批处理完成" + name + "共处理了" + deptcount + "个部门");
		log.info("---------其中成功处理了" + deptcount2 + "个部门");
	}

	// 初始化
	private void init(String name) {
		init(name, -1);
	}

	/**
	 * dao.init runs before the lists are loaded. Exceptions are logged as fatal and swallowed, and
	 * the lists are left empty.
	 */
	private void init(String name, long projectid) {
		// If any call throws, all five lists are replaced by empty ones, so the loops run zero
		// times instead of meeting null.
		try {
			dao.init(name, projectid);
			pjlist = dao.getProjectList(projectid);
			actlist = dao.getActInfo();
			subjectlist = dao.getSubjectInfo();
			deptlist = dao.getDeptList();
			calendarlist = dao.getCalendarInfo();

		} catch (Exception e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			pjlist = new ArrayList();
			actlist = new ArrayList();
			subjectlist = new ArrayList();
			deptlist = new ArrayList();
			calendarlist = new ArrayList();
		}
	}

	/**
	 * 处理标准报的进度、工作、成本、其他及工作项信息
	 */
	private int dealRpt(StdReport rpt, String str, long pjid) {
		// Every step runs even after an earlier one fails; failures surface only through stat, and
		// the result is always 0.
		if (!rpt.getSchdInfo())
			logErr(pjid, str);
		if (!rpt.getWorkInfo())
			logErr(pjid, str);
		if (!rpt.getCostInfo())
			logErr(pjid, str);
		if (!rpt.getOtherInfo())
			logErr(pjid, str);
		if (!rpt.getWorkItemInfo())
			logErr(pjid, str);
		return 0;
	}

	/**
	 * 处理单个项目的标准报，失败返回-1
	 */
	private int dealRpt(StdProjectInfo pinfo, StdDateInfo inf, String str,
			long pjid, String structObjid) {
		// rpt is built on first use, so its base info comes from the first project handled after
		// it was last cleared.
		if (rpt == null)
			initRpt(inf, str, pjid, structObjid);
		// The project must be attached before getProjectInfo, which works on rpt.pjinfo.
		rpt.pjinfo = pinfo;
		if (!rpt.getProjectInfo()) {
			logErr(pjid, str);
			return -1;
		}

		// The return value is ignored; step failures show only in stat.
		dealRpt(rpt, str, pinfo.projectid);

		return 0;
	}

	private int initRpt(StdDateInfo inf, String str, long pjid,
			String structObjid) {

		// rpt is assigned before getBaseInfo, so it stays set when that call fails and -1 is
		// returned; no caller reads the result.
		rpt = new StdReport(dao);
		rpt.dateinfo = inf;
		// The report holds the same list objects init loaded, not copies.
		rpt.actlist = actlist;
		rpt.subjectlist = subjectlist;
		rpt.calendarlist = calendarlist;

		if (!rpt.getBaseInfo(str, pjid, structObjid)) {
			logErr(pjid, str);
			return -1;
		} else {
			return 0;
		}

	}

	/**
	 * Handles only projects whose id is a Long key in pjMap and departments whose id is a Long key
	 * in dePMap. Unlike the other overloads, init receives the model code rather than the report
	 * name.
	 */
	public void start(String model, boolean isSaveRpt, String str,
			HashMap pjMap, HashMap dePMap, Date date) {
		// 计算当前日期所属的周候月
		int procount = pjMap.size();
		String name;
		int proCount = 0;
		name = "月报";
		if (model.equalsIgnoreCase("w"))
			name = "周报";
		StdDateInfo info = new StdDateInfo(model, date);

		log.info("----开始批处理" + name);
		init(model);

		if (isSaveRpt)
			// 保存标准报对象(初始化时获取一次固定信息)
			initRpt(info, name, 0, str);

		try {

			Iterator it = pjlist.iterator();
			while (it.hasNext()) {
				stat = true;
				StdProjectInfo pjinfo = (StdProjectInfo) it.next();

				// Keys must be Long; an Integer key with the same value does not match.
				if (!pjMap.containsKey(new Long(pjinfo.projectid)))
					continue;

				String str2 = pjinfo.projectid + " " + pjinfo.projectcode + " "
						+ pjinfo.projectname;
				log.info("----项目[" + str2 + "]开始处理" + name);
				System.out
						.println("----项" + "目[" + str2 + "]开始处理" + name);
				if (dealRpt(pjinfo, info, name, pjinfo.projectid, str) < 0)
					continue;
				if (stat)
					proCount++;

				log.info("----项目[" + str2 + "]处理完成" + name);
				System.out
						.println("----项" + "目[" + str2 + "]处理完成" + name);

				if (!isSaveRpt)
					rpt = null;// 释放标准报对象
			}
		} catch (Exception e) {
			e.printStackTrace();
			log.error(e.getMessage());
		}

		log.info("----批处理完成" + name + "共处理了" + procount + "个项目");
		log.info("---------其中成功处理了" + proCount + "个项目");

		// A null dePMap gives a total of 0 and skips every department in the loop.
		int dePcount = dePMap == null ? 0 : dePMap.size();
		// 处理部门日报
		int dePcount2 = 0;
		if (isSaveRpt) {
			rpt.getDeptInfo(deptlist);
		}
		try {

			Iterator it = deptlist.iterator();
			while (it.hasNext()) {
				stat = true;
				StdDeptInfo pjinfo = (StdDeptInfo) it.next();

				if (dePMap == null || !dePMap.containsKey(new Long(pjinfo.deptid)))
					continue;

				String str2 = pjinfo.deptid + " " + pjinfo.deptcode + " "
						+ pjinfo.deptname;
				log.info("----项目[" + str2 + "]开始处理" + name);
				// Without isSaveRpt a listed department does no work but still counts as a
				// success, since stat stays true.
				if (isSaveRpt) {
					rpt.getDeptInfo(deptlist);
					rpt.getDeptWorkInfo(pjinfo.deptid);
				}
				if (stat)
					dePcount2++;
				log.info("----项目[" + str2 + "]处理完成" + name);
			}
		} catch (Exception e) {
			e.printStackTrace();
			log.error(e.getMessage());
		}

		log.info("----批处理完成" + name + "共处理了" + dePcount + "个部门");
		log.info("---------其中成功处理了" + dePcount2 + "个部门");
	}

	public String getPanFile4Month() {
		return panFile4Month;
	}

	public void setPanFile4Month(String panFile4Month) {
		this.panFile4Month = panFile4Month;
	}

	public String getPanFile4Week() {
		return panFile4Week;
	}

	public void setPanFile4Week(String panFile4Week) {
		this.panFile4Week = panFile4Week;
	}

	public String getSimpleJndi() {
		return simpleJndi;
	}

	public void setSimpleJndi(String simpleJndi) {
		this.simpleJndi = simpleJndi;
	}

	String simpleJndi;

	public boolean isLastWeek() {
		return isLastWeek;
	}

	public void setLastWeek(boolean isLastWeek) {
		this.isLastWeek = isLastWeek;
	}
}
