/*
 * Reads workflow rows for the "my work" views and reassigns workflow step handlers, sending every
 * query through the DBManager given to the constructor. getWorkflowList builds one SQL string from
 * the category, the range code and optional filters in params. It counts the rows of that query to
 * fill pageTotal and rowTotal, fetches a single page, and turns each row into a MyWorkflowVO.
 * getWorkflowInfo builds a similar query for one workflow step, without paging. updateWorkflowInfo
 * passes a handler change to VPWFExcutor and records it through BizLogger. pageTotal and rowTotal
 * belong to the instance and are overwritten by each getWorkflowList call, so the getters report
 * only the latest list query.
 */
package com.galnevia.process.mywork.dao;

import com.galnevia.business.logger.BizLogger;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.EntityUtils;
import com.galnevia.process.mywork.vo.MyWorkflowVO;
import com.galnevia.process.system.riskConfig.bean.CommonUtilFunction;
import com.galnevia.web.action.UserInfo;
import com.galnevia.workflow.VPWFExcutor;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * Holds one DBManager and the paging totals of the last list query; the two list overloads, the
 * single-item reader and the handler change all build their SQL by string concatenation against
 * the same tables.
 */
public class WorkFlowsDAO {
	/**
	 * Shared by the catch blocks of the three public methods, which log the failing SQL or
	 * exception text before rethrowing.
	 */
	private static ILogger log = LoggerManager.getInstance().create(
			WorkFlowsDAO.class.getName());
	// 引入dbm对象；
	private DBManager dbm = null;
	// 日期转换的工具包
	private DateUtil dateUtil = new DateUtil();

	// 总页数；
	private int pageTotal = 0;

	// 总行数；
	private int rowTotal = 0;

	/**
	 * 构造函数；
	 * 
	 * @param dbm
	 */
	public WorkFlowsDAO(DBManager dbm) {
		// No query runs here; a null dbm would only fail with a NullPointerException at the first
		// query made through it.
		this.dbm = dbm;
	}

	/**
	 * 取得页面总页数；
	 * 
	 * @return
	 */
	public int getPageTotal() {
		// Value computed by setPageTotal during the most recent getWorkflowList call; 0 if no list
		// has been read yet.
		return this.pageTotal;
	}

	/**
	 * 取得数据总行数；
	 * 
	 * @return
	 */
	public int getRowTotal() {
		// Comes from the count query, so it includes rows that the mapping loop later drops for an
		// empty object name.
		return this.rowTotal;
	}

	/**
	 * 根据总行数和每页多少行，计算出页面总数
	 * 
	 * @param rowTotal
	 *            总行数
	 * @param pageRow
	 *            每页多少行
	 */
	private void setPageTotal(int rowTotal, int pageRow) {
		// The page count is computed by CommonUtilFunction from the two arguments; both totals are
		// written in the same call so the two getters always describe the same query.
		this.pageTotal = CommonUtilFunction.getPageTotal(rowTotal, pageRow);
		this.rowTotal = rowTotal;
	}

	/**
	 * 获取工作流列表
	 * 
	 * @param category
	 *            持有类型
	 * @param workflowType
	 *            工作流类型
	 * @param userId
	 *            用户id
	 * @param requestPageNum
	 *            请求的页码
	 * @param rowsPerPage
	 *            每页行数
	 * @param params
	 *            过滤条件
	 * @param orderby
	 *            排序
	 * @return
	 */
	public ArrayList getWorkflowList(String category, int workflowType,
			int userId, int requestPageNum, int rowsPerPage, HashMap params,
			String orderby) throws Exception {

		// Passes a null systemType, which never equals "workPanelHandleFlowCount", so this
		// overload always gets mapped MyWorkflowVO objects.
		return getWorkflowList(category, workflowType, userId, requestPageNum,
				rowsPerPage, params, orderby, null);
	}

	/**
	 * 获取工作流列表
	 * 
	 * @param category
	 *            持有类型
	 * @param workflowType
	 *            工作流类型
	 * @param userId
	 *            用户id
	 * @param requestPageNum
	 *            请求的页码
	 * @param rowsPerPage
	 *            每页行数
	 * @param params
	 *            过滤条件
	 * @param orderby
	 *            排序
	 * @param systemType
	 *            为"workPanelHandleFlowCount"时直接返回查询结果行
	 * @return
	 */
	public ArrayList getWorkflowList(String category, int workflowType,
			int userId, int requestPageNum, int rowsPerPage, HashMap params,
			String orderby, String systemType) throws Exception {
		// Stays empty when the requested page has no rows.
		ArrayList workflowList = new ArrayList();
		// condition1 is added to the inner WHERE over obj_workflow a and obj_wfstep b; condition2
		// is added to the outer WHERE over wf, where computed columns such as objectname exist.
		String condition1 = "";
		String condition2 = "";

		// 组织待办条件
		if (category.equals("416")) { // 我的流程
			condition1 += " and a.status=1 and b.status=1 and a.initperson="
					+ userId;
		} else if (category.equals("412")) { // 我的待办
			condition1 += " and a.status=1 and b.status=1 and b.userID="
					+ userId;
		} else if (category.equals("413")) { // 我的审批
			// The subquery only selects which workflows qualify; each returned row still carries
			// whichever open step of that workflow b matched, not necessarily the user's own step.
			condition1 += " and a.status=1 and b.status=1"
					+ " and a.wfid in (select vv.WFID from obj_wfstep vv where vv.userid="
					+ userId + " and vv.status=" + 2 + ")";
		} else if (category.equals("414")) { // 我的审阅
			// No condition is placed on b here, so every step of each closed workflow joins;
			// because 414 selects no step columns, DISTINCT collapses them to one row per
			// workflow.
			condition1 += " and a.status=" + 2 + " and a.wfid"
					+ " in (select vv.WFID from obj_wfstep vv where vv.userid="
					+ userId + " and vv.status=" + 2 + ")";
		} else if (category.equals("415")) { // 抄送
			// Copy steps of this user, matched by step type.
			condition1 += " and a.status=1 and b.status=1 and b.steptype in("
					+ 4 + "," + 8 + "," + 6 + ") and b.userID=" + userId;
		}else if(category.equals("417")){ // 我发起的流程--已完成
			// Like 414, this category selects no step columns, so DISTINCT yields one row per
			// finished workflow started by the user.
			condition1 += " and a.status=2 and a.initperson=" + userId;
		}

		// Range codes come in six series spaced 9 apart (420, 429, ..., 465), and codes at the
		// same place in each series mean the same range; every range ends at the last day of the
		// current week.
		if(workflowType == 420 || workflowType == 429
				|| workflowType == 438 || workflowType == 447
				|| workflowType == 456 || workflowType == 465){ // 本周动态
			// Computed from the current time on each call, so the same request can return
			// different rows in a different week.
			Date startdate = DateUtil.getFirstDayOfWeek(new Date());
			Date enddate = DateUtil.getLastDayOfWeek(new Date());
			// Wrapping both sides in to_char/to_date with 'yyyy-MM-dd' drops the time part, so a
			// workflow started late on the last day of the range still matches the <= bound.
			condition1 += " and to_date(to_char(a.startdate,'yyyy-MM-dd'),'yyyy-MM-dd') >= to_date(to_char("
					+ DateUtil.convertDate(startdate)
					+ ",'yyyy-MM-dd'),'yyyy-MM-dd')";
			condition1 += " and to_date(to_char(a.startdate,'yyyy-MM-dd'),'yyyy-MM-dd') <= to_date(to_char("
					+ DateUtil.convertDate(enddate)
					+ ",'yyyy-MM-dd'),'yyyy-MM-dd')";
		} else if (workflowType == 421 || workflowType == 430
				|| workflowType == 439 || workflowType == 448
				|| workflowType == 457 || workflowType == 466) {// 前两周动态
			// Starting 7 days before this week's first day gives the previous week plus the
			// current one; the 14 and 21 offsets below give three and four whole weeks.
			Date startdate = DateUtil.addDays(DateUtil
					.getFirstDayOfWeek(new Date()), -7);
			Date enddate = DateUtil.getLastDayOfWeek(new Date());
			condition1 += " and to_date(to_char(a.startdate,'yyyy-MM-dd'),'yyyy-MM-dd') >= to_date(to_char("
					+ DateUtil.convertDate(startdate)
					+ ",'yyyy-MM-dd'),'yyyy-MM-dd')";
			condition1 += " and to_date(to_char(a.startdate,'yyyy-MM-dd'),'yyyy-MM-dd') <= to_date(to_char("
					+ DateUtil.convertDate(enddate)
					+ ",'yyyy-MM-dd'),'yyyy-MM-dd')";
		} else if (workflowType == 422 || workflowType == 431
				|| workflowType == 440 || workflowType == 449
				|| workflowType == 458 || workflowType == 467) {// 前三周动态
			Date startdate = DateUtil.addDays(DateUtil
					.getFirstDayOfWeek(new Date()), -14);
			Date enddate = DateUtil.getLastDayOfWeek(new Date());
			condition1 += " and to_date(to_char(a.startdate,'yyyy-MM-dd'),'yyyy-MM-dd') >= to_date(to_char("
					+ DateUtil.convertDate(startdate)
					+ ",'yyyy-MM-dd'),'yyyy-MM-dd')";
			condition1 += " and to_date(to_char(a.startdate,'yyyy-MM-dd'),'yyyy-MM-dd') <= to_date(to_char("
					+ DateUtil.convertDate(enddate)
					+ ",'yyyy-MM-dd'),'yyyy-MM-dd')";
		} else if (workflowType == 423 || workflowType == 432
				|| workflowType == 441 || workflowType == 450
				|| workflowType == 459 || workflowType == 468) {// 前四周动态
			Date startdate = DateUtil.addDays(DateUtil
					.getFirstDayOfWeek(new Date()), -21);
			Date enddate = DateUtil.getLastDayOfWeek(new Date());
			condition1 += " and to_date(to_char(a.startdate,'yyyy-MM-dd'),'yyyy-MM-dd') >= to_date(to_char("
					+ DateUtil.convertDate(startdate)
					+ ",'yyyy-MM-dd'),'yyyy-MM-dd')";
			condition1 += " and to_date(to_char(a.startdate,'yyyy-MM-dd'),'yyyy-MM-dd') <= to_date(to_char("
					+ DateUtil.convertDate(enddate)
					+ ",'yyyy-MM-dd'),'yyyy-MM-dd')";
		} else if (workflowType == 424 || workflowType == 433
				|| workflowType == 442 || workflowType == 451
				|| workflowType == 460 || workflowType == 469) {// 一个月动态
			// Month-based ranges shift this week's first day back by whole months (1, 2, 5 and 11
			// in the branches below), while the end stays at this week's last day.
			Date startdate = DateUtil.addMonths(DateUtil
					.getFirstDayOfWeek(new Date()), -1);
			Date enddate = DateUtil.getLastDayOfWeek(new Date());
			condition1 += " and to_date(to_char(a.startdate,'yyyy-MM-dd'),'yyyy-MM-dd') >= to_date(to_char("
					+ DateUtil.convertDate(startdate)
					+ ",'yyyy-MM-dd'),'yyyy-MM-dd')";
			condition1 += " and to_date(to_char(a.startdate,'yyyy-MM-dd'),'yyyy-MM-dd') <= to_date(to_char("
					+ DateUtil.convertDate(enddate)
					+ ",'yyyy-MM-dd'),'yyyy-MM-dd')";
		} else if (workflowType == 425 || workflowType == 434
				|| workflowType == 443 || workflowType == 452
				|| workflowType == 461 || workflowType == 470) {// 两个月动态
			Date startdate = DateUtil.addMonths(DateUtil
					.getFirstDayOfWeek(new Date()), -2);
			Date enddate = DateUtil.getLastDayOfWeek(new Date());
			condition1 += " and to_date(to_char(a.startdate,'yyyy-MM-dd'),'yyyy-MM-dd') >= to_date(to_char("
					+ DateUtil.convertDate(startdate)
					+ ",'yyyy-MM-dd'),'yyyy-MM-dd')";
			condition1 += " and to_date(to_char(a.startdate,'yyyy-MM-dd'),'yyyy-MM-dd') <= to_date(to_char("
					+ DateUtil.convertDate(enddate)
					+ ",'yyyy-MM-dd'),'yyyy-MM-dd')";
		} else if (workflowType == 426 || workflowType == 435
				|| workflowType == 444 || workflowType == 453
				|| workflowType == 462 || workflowType == 471) {// 半年动态
			Date startdate = DateUtil.addMonths(DateUtil
					.getFirstDayOfWeek(new Date()), -5);
			Date enddate = DateUtil.getLastDayOfWeek(new Date());
			condition1 += " and to_date(to_char(a.startdate,'yyyy-MM-dd'),'yyyy-MM-dd') >= to_date(to_char("
					+ DateUtil.convertDate(startdate)
					+ ",'yyyy-MM-dd'),'yyyy-MM-dd')";
			condition1 += " and to_date(to_char(a.startdate,'yyyy-MM-dd'),'yyyy-MM-dd') <= to_date(to_char("
					+ DateUtil.convertDate(enddate)
					+ ",'yyyy-MM-dd'),'yyyy-MM-dd')";
		} else if (workflowType == 427 || workflowType == 436
				|| workflowType == 445 || workflowType == 454
				|| workflowType == 463 || workflowType == 472) {// 一年动态
			Date startdate = DateUtil.addMonths(DateUtil
					.getFirstDayOfWeek(new Date()), -11);
			Date enddate = DateUtil.getLastDayOfWeek(new Date());
			condition1 += " and to_date(to_char(a.startdate,'yyyy-MM-dd'),'yyyy-MM-dd') >= to_date(to_char("
					+ DateUtil.convertDate(startdate)
					+ ",'yyyy-MM-dd'),'yyyy-MM-dd')";
			condition1 += " and to_date(to_char(a.startdate,'yyyy-MM-dd'),'yyyy-MM-dd') <= to_date(to_char("
					+ DateUtil.convertDate(enddate)
					+ ",'yyyy-MM-dd'),'yyyy-MM-dd')";
		} else if (workflowType != 428 && workflowType != 437
				&& workflowType != 446 && workflowType != 455
				&& workflowType != 464 && workflowType != 473) {
			// 其它动态类型不加条件，其余情况按查询条件过滤
			String objectmanager = "";
			// The default "0" matches none of the flag cases below, so no start-date filter is
			// added.
			String startdateflag = "0";
			String date1 = "";
			String date2 = "";

			// 查询条件————工作流名称
			String workflowName = params.get("workflowName") == null
					? ""
					: params.get("workflowName").toString();
			if (!workflowName.equals("")) {
				// Single quotes are doubled so the value stays inside the SQL literal, and the %
				// on both sides turns it into a substring match.
				condition1 += " and a.flowname like '%" + workflowName.replace("'", "''") + "%'";
			}

			// 查询条件————对象类型
			String objecttype = params.get("objtype") == null
					? ""
					: params.get("objtype").toString();
			if (!objecttype.equals("")) {
				// objtype may hold several codes separated by commas; toIntList parses each one,
				// so "3, 11" becomes "3,11", while a non-numeric entry throws
				// NumberFormatException before any query runs.
				condition1 += " and a.objecttype in (" + toIntList(objecttype) + ")";
			}

			// 查询条件————抄送人
			if (category.equals("415")) {
				objectmanager = params.get("userID") == null
						? "0"
						: params.get("userID").toString();
				if (!objectmanager.equals("0")) {
					condition1 += " and b.userID =" + Integer.parseInt(objectmanager.trim());
				}
			}

			// 查询条件————对象名称
			objectmanager = params.get("objectname") == null
					? ""
					: params.get("objectname").toString();
			// Goes into condition2 rather than condition1 because objectname is a CASE alias
			// computed in the inner select and can only be filtered in the outer query.
			if (!objectmanager.equals("")) {
				condition2 += " and wf.objectname like '%" + objectmanager.replace("'", "''") + "%'";
			}

			// 查询条件————开始时间
			startdateflag = params.get("startdateflag") == null
					? "0"
					: params.get("startdateflag").toString();
			// Flags "1" to "8" repeat the ranges of the workflowType series for a user-chosen
			// filter; "9" uses dates taken from params.
			if (startdateflag.equals("1")) { // 本周
				java.util.Date startdate = DateUtil
						.getFirstDayOfWeek(new java.util.Date());
				java.util.Date enddate = DateUtil
						.getLastDayOfWeek(new java.util.Date());
				condition1 += " and to_date(to_char(a.startdate,'yyyy-MM-dd'),'yyyy-MM-dd') >= to_date(to_char("
						+ DateUtil.convertDate(startdate)
						+ ",'yyyy-MM-dd'),'yyyy-MM-dd')";
				condition1 += " and to_date(to_char(a.startdate,'yyyy-MM-dd'),'yyyy-MM-dd') <= to_date(to_char("
						+ DateUtil.convertDate(enddate)
						+ ",'yyyy-MM-dd'),'yyyy-MM-dd')";
			} else if (startdateflag.equals("2")) { // 前1周
				java.util.Date startdate = DateUtil.addDays(DateUtil
						.getFirstDayOfWeek(new java.util.Date()), -7);
				java.util.Date enddate = DateUtil
						.getLastDayOfWeek(new java.util.Date());
				condition1 += " and to_date(to_char(a.startdate,'yyyy-MM-dd'),'yyyy-MM-dd') >= to_date(to_char("
						+ DateUtil.convertDate(startdate)
						+ ",'yyyy-MM-dd'),'yyyy-MM-dd')";
				condition1 += " and to_date(to_char(a.startdate,'yyyy-MM-dd'),'yyyy-MM-dd') <= to_date(to_char("
						+ DateUtil.convertDate(enddate)
						+ ",'yyyy-MM-dd'),'yyyy-MM-dd')";
			} else if (startdateflag.equals("3")) { // 前2周
				java.util.Date startdate = DateUtil.addDays(DateUtil
						.getFirstDayOfWeek(new java.util.Date()), -14);
				java.util.Date enddate = DateUtil
						.getLastDayOfWeek(new java.util.Date());
				condition1 += " and to_date(to_char(a.startdate,'yyyy-MM-dd'),'yyyy-MM-dd') >= to_date(to_char("
						+ DateUtil.convertDate(startdate)
						+ ",'yyyy-MM-dd'),'yyyy-MM-dd')";
				condition1 += " and to_date(to_char(a.startdate,'yyyy-MM-dd'),'yyyy-MM-dd') <= to_date(to_char("
						+ DateUtil.convertDate(enddate)
						+ ",'yyyy-MM-dd'),'yyyy-MM-dd')";
			} else if (startdateflag.equals("4")) { // 前3周
				java.util.Date startdate = DateUtil.addDays(DateUtil
						.getFirstDayOfWeek(new java.util.Date()), -21);
				java.util.Date enddate = DateUtil
						.getLastDayOfWeek(new java.util.Date());
				condition1 += " and to_date(to_char(a.startdate,'yyyy-MM-dd'),'yyyy-MM-dd') >= to_date(to_char("
						+ DateUtil.convertDate(startdate)
						+ ",'yyyy-MM-dd'),'yyyy-MM-dd')";
				condition1 += " and to_date(to_char(a.startdate,'yyyy-MM-dd'),'yyyy-MM-dd') <= to_date(to_char("
						+ DateUtil.convertDate(enddate)
						+ ",'yyyy-MM-dd'),'yyyy-MM-dd')";
			} else if (startdateflag.equals("5")) { // 1个月
				java.util.Date startdate = DateUtil.addMonths(DateUtil
						.getFirstDayOfWeek(new java.util.Date()), -1);
				java.util.Date enddate = DateUtil
						.getLastDayOfWeek(new java.util.Date());
				condition1 += " and to_date(to_char(a.startdate,'yyyy-MM-dd'),'yyyy-MM-dd') >= to_date(to_char("
						+ DateUtil.convertDate(startdate)
						+ ",'yyyy-MM-dd'),'yyyy-MM-dd')";
				condition1 += " and to_date(to_char(a.startdate,'yyyy-MM-dd'),'yyyy-MM-dd') <= to_date(to_char("
						+ DateUtil.convertDate(enddate)
						+ ",'yyyy-MM-dd'),'yyyy-MM-dd')";
			} else if (startdateflag.equals("6")) { // 2个月
				java.util.Date startdate = DateUtil.addMonths(DateUtil
						.getFirstDayOfWeek(new java.util.Date()), -2);
				java.util.Date enddate = DateUtil
						.getLastDayOfWeek(new java.util.Date());
				condition1 += " and to_date(to_char(a.startdate,'yyyy-MM-dd'),'yyyy-MM-dd') >= to_date(to_char("
						+ DateUtil.convertDate(startdate)
						+ ",'yyyy-MM-dd'),'yyyy-MM-dd')";
				condition1 += " and to_date(to_char(a.startdate,'yyyy-MM-dd'),'yyyy-MM-dd') <= to_date(to_char("
						+ DateUtil.convertDate(enddate)
						+ ",'yyyy-MM-dd'),'yyyy-MM-dd')";
			} else if (startdateflag.equals("7")) { // 半年
				java.util.Date startdate = DateUtil.addMonths(DateUtil
						.getFirstDayOfWeek(new java.util.Date()), -5);
				java.util.Date enddate = DateUtil
						.getLastDayOfWeek(new java.util.Date());
				condition1 += " and to_date(to_char(a.startdate,'yyyy-MM-dd'),'yyyy-MM-dd') >= to_date(to_char("
						+ DateUtil.convertDate(startdate)
						+ ",'yyyy-MM-dd'),'yyyy-MM-dd')";
				condition1 += " and to_date(to_char(a.startdate,'yyyy-MM-dd'),'yyyy-MM-dd') <= to_date(to_char("
						+ DateUtil.convertDate(enddate)
						+ ",'yyyy-MM-dd'),'yyyy-MM-dd')";
			} else if (startdateflag.equals("8")) { // 1年
				java.util.Date startdate = DateUtil.addMonths(DateUtil
						.getFirstDayOfWeek(new java.util.Date()), -11);
				java.util.Date enddate = DateUtil
						.getLastDayOfWeek(new java.util.Date());
				condition1 += " and to_date(to_char(a.startdate,'yyyy-MM-dd'),'yyyy-MM-dd') >= to_date(to_char("
						+ DateUtil.convertDate(startdate)
						+ ",'yyyy-MM-dd'),'yyyy-MM-dd')";
				condition1 += " and to_date(to_char(a.startdate,'yyyy-MM-dd'),'yyyy-MM-dd') <= to_date(to_char("
						+ DateUtil.convertDate(enddate)
						+ ",'yyyy-MM-dd'),'yyyy-MM-dd')";
			} else if (startdateflag.equals("9")) { // 自定义日期
				// date3 and date4 supply the custom dates; date2 is only read by flagtype "4".
				date1 = params.get("date3") == null
						? ""
						: params.get("date3").toString();
				date2 = params.get("date4") == null
						? ""
						: params.get("date4").toString();
				// With flagtype absent the default "1" applies: start date strictly before date1.
				String flagtype = params.get("flagtype") == null
						? "1"
						: params.get("flagtype").toString();
				// "1" means before date1, "2" after, "3" the same day, "4" between date1 and date2
				// inclusive; any other flagtype adds no condition.
				if (flagtype.equals("1")) {
					condition1 += " and to_date(to_char(a.startdate,'yyyy-MM-dd'),'yyyy-MM-dd') < to_date(to_char("
							+ DateUtil.convertDate(date1) + ",'yyyy-MM-dd'),'yyyy-MM-dd')";
				} else if (flagtype.equals("2")) {
					condition1 += " and to_date(to_char(a.startdate,'yyyy-MM-dd'),'yyyy-MM-dd') > to_date(to_char("
							+ DateUtil.convertDate(date1) + ",'yyyy-MM-dd'),'yyyy-MM-dd')";
				} else if (flagtype.equals("3")) {
					condition1 += " and to_date(to_char(a.startdate,'yyyy-MM-dd'),'yyyy-MM-dd') = to_date(to_char("
							+ DateUtil.convertDate(date1) + ",'yyyy-MM-dd'),'yyyy-MM-dd')";
				} else if (flagtype.equals("4")) {
					condition1 += " and to_date(to_char(a.startdate,'yyyy-MM-dd'),'yyyy-MM-dd') >= to_date(to_char("
							+ DateUtil.convertDate(date1) + ",'yyyy-MM-dd'),'yyyy-MM-dd')";
					condition1 += " and to_date(to_char(a.startdate,'yyyy-MM-dd'),'yyyy-MM-dd') <= to_date(to_char("
							+ DateUtil.convertDate(date2) + ",'yyyy-MM-dd'),'yyyy-MM-dd')";
				}
			}
		}

		// ***************************** 拼sql
		// StringBuffer
		// *****************************
		StringBuffer ssql = new StringBuffer();
		// The outer "wf.*" is later replaced with "count(*)" to build the count query, so that
		// text must appear only here in the statement.
		ssql
				.append("select wf.* from (select distinct a.objecttype, a.objectid, a.wfid, a.flowname, a.startdate");
		// 待办、
		if (category.equals("416")
				|| category.equals("412")
				|| category.equals("413")
				|| category.equals("415")) {
			ssql
					.append(" , b.wfstepid, b.stepname, b.startdate stepstart");
			ssql.append(" , b.steptype, b.stepid,b.userID");
		}

		// ******************************************************************************
		// 对象类型
		// ******************************************************************************

		ssql.append(" ,case a.objecttype when 0 then '项目群组'");
		ssql.append(" when 1 then '项目'");
		ssql.append(" when 3 then '项目'");
		ssql.append(" when 4 then '项目'");
		ssql.append(" when 11 then '新需求/变更'");
		ssql.append(" when 12 then '维护'");
		ssql.append(" when 90 then '缺陷'");
		ssql.append(" when 91 then '问题'");
		ssql.append(" when 21 then '高层计划-阶段'");
		ssql.append(" when 22 then '高层计划-交付物'");
		ssql.append(" when 23 then '高层计划-里程碑'");
		ssql.append(" when 24 then '高层计划-活动'");
		ssql.append(" when 31 then 'WBS元素'");
		ssql.append(" when 9 then '合同'");
		ssql.append(" when 41 then '文档'");
		ssql.append(" when 45 then '预算明细'");
		ssql.append(" when 46 then '费用明细'");
		ssql.append(" when 119 then '发布'");
		
		// 简单对象
		ssql.append(" when 2001 then '简单对象'");
		ssql.append(" when 2002 then '简单对象'");
		ssql.append(" when 2003 then '简单对象'");
		ssql.append(" when 2004 then '简单对象'");
		ssql.append(" when 2005 then '简单对象'");
		ssql.append(" when 2006 then '简单对象'");
		ssql.append(" when 2007 then '简单对象'");
		ssql.append(" when 2008 then '简单对象'");
		ssql.append(" when 2009 then '简单对象'");
		ssql.append(" when 2010 then '简单对象'");
		
		// Any code without a WHEN above, including simple-object types above 2010, takes its label
		// from entity_info.displayname.
		ssql.append(" else (select c1.displayname from entity_info c1 where c1.entityid =a.objecttype) end objecttypename");

		// *******************************************************************************
		// 对象名称
		// *******************************************************************************
		ssql
				.append(" ,case a.objecttype when 0"
						+ " then (select c2.projectname from pj_baseinfo c2 where c2.projectid=a.objectid)");
		// Each known type reads its name by a.objectid from its own table; types 21 to 24 share
		// pj_phase and differ only by phaseorstep (21→0, 22→2, 23→3, 24→1), the same mapping used
		// later to fill phaseOrStep.
		ssql
				.append(" when 1"
						+ " then (select c3.projectname from pj_baseinfo c3 where c3.projectid=a.objectid)");
		ssql
				.append(" when 3"
						+ " then (select c4.projectname from pj_baseinfo c4 where c4.projectid=a.objectid)");
		ssql
				.append(" when 4"
						+ " then (select c5.projectname from pj_baseinfo c5 where c5.projectid=a.objectid)");
		ssql
				.append(" when 11"
						+ " then (select c6.changename from pj_change c6 where c6.changeid=a.objectid)");
		ssql
				.append(" when 12"
						+ " then (select c7.name from pj_maintain c7 where c7.maintainid=a.objectid)");
		ssql
				.append(" when 90"
						+ " then (select c8.name from dmd_bug c8 where c8.bugid=a.objectid)");
		ssql
				.append(" when 91"
						+ " then (select c9.PROBLEMNAME from pj_problem c9 where c9.problemid=a.objectid)");
		ssql
				.append(" when 21"
						+ " then (select c10.phasename from pj_phase c10 where c10.phaseorstep = 0 and c10.phaseid=a.objectid)");
		ssql
				.append(" when 22"
						+ " then (select c11.phasename from pj_phase c11 where c11.phaseorstep = 2 and c11.phaseid=a.objectid)");
		ssql
				.append(" when 23"
						+ " then (select c12.phasename from pj_phase c12 where c12.phaseorstep = 3 and c12.phaseid=a.objectid)");
		ssql
				.append(" when 24"
						+ " then (select c12.phasename from pj_phase c12 where c12.phaseorstep = 1 and c12.phaseid=a.objectid)");
		ssql
				.append(" when 31"
						+ " then (select c13.taskname from tk_baseinfo c13 where c13.taskid=a.objectid)");
		ssql
				.append(" when 9"
						+ " then (select c14.contractname from fin_cbs_baseinfo c14 where c14.contractid=a.objectid)");
		ssql
		.append(" when 41"
				+ " then (select c41.name from doc_baseinfo c41 where c41.docid=a.objectid)");
		ssql
		.append(" when 45"
				+ " then (select c45.name from budgetdetails c45 where c45.id=a.objectid)");
		ssql
		.append(" when 46"
				+ " then (select c46.name from feedetails c46 where c46.id=a.objectid)");
				
		// 发布
		ssql.append(" when 119"
				+ " then (select c15.publishname from publish_baseinfo c15 where c15.publishid=a.objectid)");
		
		// 简单对象
		ssql.append(" when 2001 then (select c16.name from simpobj_2001 c16 where c16.id=a.objectid)");
		ssql.append(" when 2002 then (select c17.name from simpobj_2002 c17 where c17.id=a.objectid)");
		ssql.append(" when 2003 then (select c18.name from simpobj_2003 c18 where c18.id=a.objectid)");
		ssql.append(" when 2004 then (select c19.name from simpobj_2004 c19 where c19.id=a.objectid)");
		ssql.append(" when 2005 then (select c20.name from simpobj_2005 c20 where c20.id=a.objectid)");
		ssql.append(" when 2006 then (select c21.name from simpobj_2006 c21 where c21.id=a.objectid)");
		ssql.append(" when 2007 then (select c22.name from simpobj_2007 c22 where c22.id=a.objectid)");
		ssql.append(" when 2008 then (select c23.name from simpobj_2008 c23 where c23.id=a.objectid)");
		ssql.append(" when 2009 then (select c24.name from simpobj_2009 c24 where c24.id=a.objectid)");
		ssql.append(" when 2010 then (select c25.name from simpobj_2010 c25 where c25.id=a.objectid)");
		
		
		// 追加 entityid>2010 的简单对象
		String sql = "select entityid from entity_table where entityid>" + 2010;
		// Simple-object types above 2010 are read from entity_table on every call; each one
		// EntityUtils accepts gets its own WHEN, for example 2015 gives "when 2015 then (select
		// c2015.name from simpobj_2015 c2015 where c2015.id=a.objectid)". This query runs outside
		// the try, so its failures are not logged here.
		Vector objectTypes = dbm.executeQueryVector3(sql);
		Iterator it = objectTypes.iterator();
		while(it.hasNext()){
			Hashtable objectTypeH = (Hashtable) it.next();
			int objectType = Integer.parseInt(objectTypeH.get("ENTITYID").toString());
			if(EntityUtils.isSimpleObject(objectType)){
				ssql.append(" when " + objectType + " then (select c" + objectType + ".name from " + "simpobj_" + objectType + " c" + objectType + " where c"+objectType+".id=a.objectid)");
			}
		}
		
		// Types matched by no WHEN read tsname from ts_baseinfo; reusing alias c16 here and in the
		// 2001 branch causes no clash because each scalar subquery has its own scope.
		ssql
				.append(" else (select c16.tsname from ts_baseinfo c16 where c16.tsid=a.objectid) end objectname");
		
		// 待办、
		if (category.equals("416")
				|| category.equals("412")
				|| category.equals("413")
				|| category.equals("415")) {
			// Returns the step user's name, with NVL putting '' in place when no org_userinfo row
			// matches.
			ssql.append(", NVL((select u.username from org_userinfo u where u.userid = b.userid), '') username");
		}
		
		// ******************************************************************************
		// FROM 语句
		// ******************************************************************************
		ssql.append(" from obj_workflow a, obj_wfstep b");

		// Only rows with a.delflag=0 are kept; condition1 always begins with " and", so it
		// attaches directly after this predicate.
		ssql.append(" where a.delflag=0 " + condition1);
		// Steps are tied to their workflow on all three keys, objecttype, objectid and wfid.
		ssql
				.append(" and b.objecttype=a.objecttype and b.objectid=a.objectid and b.wfid = a.wfid");
		ssql.append(") wf");

		// "1=1" lets condition2, which begins with " and" or is empty, be appended unchanged.
		ssql.append(" where 1=1 " + condition2);

		// ******************************************************************************
		// 计算页数
		// ******************************************************************************
		setPageTotal(dbm.executeQueryInt(ssql.toString().replace("wf.*",
				"count(*)")), rowsPerPage); // 计算除了数据中总共多少行
		// The count ran on the statement before ORDER BY was appended; a request past the end is
		// pulled back, so with pageTotal 3 a request for page 5 fetches page 3.
		requestPageNum = requestPageNum > pageTotal ? pageTotal
				: requestPageNum;

		// ******************************************************************************
		// 最后的select语句
		// ******************************************************************************
		ssql.append(" order by " + checkOrderBy(orderby));

		// ORDER BY comes from checkOrderBy, and executeQueryVector4 receives the clamped page
		// number and rowsPerPage to return only that page.
		try {
			Vector v = dbm.executeQueryVector4(ssql.toString(), requestPageNum,
					rowsPerPage);

			// Raw Hashtable rows are returned for this systemType, skipping VO mapping and the
			// empty-name drop; calling equals on the literal keeps a null systemType from
			// throwing.
			if ("workPanelHandleFlowCount".equals(systemType)) {
				workflowList = new ArrayList(v);
				return workflowList;
			}

			Iterator i = v.iterator();
			Hashtable h = new Hashtable();
			MyWorkflowVO demoProject;
			// One MyWorkflowVO per result row, using the upper-case column keys returned by
			// DBManager.
			while (i.hasNext()) {
				h = (Hashtable) i.next();
				demoProject = new MyWorkflowVO();

				// 工作流属性
				demoProject.pjprocessid = Integer.parseInt(h.get("WFID")
						.toString()); // 流程id
				demoProject.processname = h.get("FLOWNAME").toString(); // 流程名称
				demoProject.processtype = h.get("OBJECTTYPENAME").toString(); // 流程类型

				// 工作流审批状态
				if (category.equals("416")
						|| category.equals("412")
						|| category.equals("415")
						|| category.equals("413")) {
					demoProject.stepnum = Integer.parseInt(h.get("STEPID")
							.toString()); // 步骤号
					demoProject.stepname = h.get("STEPNAME").toString(); // 流程步骤名称
					demoProject.stepInsID = Integer.parseInt(h.get("WFSTEPID")
							.toString()); // 步骤实例id
					demoProject.username = h.get("USERNAME").toString();
					demoProject.userID = Integer
							.parseInt(h.get("USERID").toString()); // 用户id
				}

				// 对象属性
				demoProject.projectid = Integer.parseInt(h.get("OBJECTID")
						.toString());
				// The status is 1 for every row, whatever the category.
				demoProject.status = 1; // 工作流对象的状态 注意 这里的 status：1 未处理 2
										// 处理完成
				demoProject.projectname = h.get("OBJECTNAME").toString();
				// 对象名称为空的数据丢弃
				if ((demoProject.projectname == null)
						|| (demoProject.projectname.length() == 0)) {
					continue;
				}
				// Default object kind; only the project branch below overwrites it.
				demoProject.projectType = 1; // 工作流对象的类型
				demoProject.startdate = h.get("STARTDATE").toString();
				demoProject.type = Integer.parseInt(h.get("OBJECTTYPE")
						.toString()); // 对象类型

				// 对象类型 -> phaseOrStep
				Map map = new HashMap();
				// Rebuilt for every row; these values must match the phaseorstep constants used in
				// the object-name CASE.
				map.put(new Integer(21), new Integer(0));
				map.put(new Integer(22), new Integer(2));
				map.put(new Integer(23), new Integer(3));
				map.put(new Integer(24), new Integer(1));

				// 如果 对象的类型为阶段，交付物，里程碑，活动
				if (map.containsKey(new Integer(demoProject.type))) {
					// phaseid keeps the phase id, while projectid is replaced below by the id of
					// the owning project.
					demoProject.phaseid = demoProject.projectid; // 获取phase的id
					demoProject.phaseOrStep = ((Integer) map.get(Integer.valueOf(demoProject.type)))
							.intValue();

					// The LEFT JOIN still returns the phase row when no project matches, which is
					// why PROJECTID is checked for null and blank before parsing.
					String phasesql = "select p.projectid,p.projectname,a.methodtemplateid from pj_phase a  left join pj_baseinfo p on p.projectid = a.projectid  where a.phaseOrStep = "
							+ demoProject.phaseOrStep
							+ " and a.phaseid = "
							+ demoProject.projectid;
					Hashtable table = this.dbm.executeQueryHashtable(phasesql);
					if ((table != null) && (table.size() > 0)) {
						String phaseProjectId = (String) table.get("PROJECTID");
						if (phaseProjectId != null && phaseProjectId.trim().length() > 0) {
							demoProject.projectid = new Integer(phaseProjectId.trim()).intValue();
						}
						// The project name becomes a prefix of the phase name, for example "Alpha"
						// and "Design" give "Alpha-Design".
						demoProject.projectname = (String) table
								.get("PROJECTNAME")
								+ "-" + demoProject.projectname;

						String methodTemplateId = (String) table.get("METHODTEMPLATEID");
						if (methodTemplateId != null && methodTemplateId.trim().length() > 0) {
							demoProject.methodtemplateid = new Integer(methodTemplateId.trim()).intValue();
						}
					}
				} else if (demoProject.type == 31) { // 如果对象的类型为Task
					// phaseid keeps the task id and projectid becomes the project that owns the
					// task in tk_baseinfo.
					demoProject.phaseid = demoProject.projectid;// 获取task的id
					String tasksql = "select projectid from tk_baseinfo where taskid="
							+ demoProject.projectid;
					demoProject.projectid = dbm.executeQueryLong(tasksql);
				} else if (demoProject.type == 9
						|| demoProject.type == 41
						|| demoProject.type == 45
						|| demoProject.type == 46) { // 合同、文档、预算明细、费用明细
					// For these types phaseid and projectid both hold the object id; no further
					// lookup runs.
					demoProject.phaseid = demoProject.projectid; // 获取对象的id
				} else if (demoProject.type == 0
						|| demoProject.type == 1
						|| demoProject.type == 3
						|| demoProject.type == 4) { // 如果对象的类型为项目
					// Project-like types read their kind from pj_baseinfo.type, replacing the
					// default of 1.
					demoProject.projectType = dbm
							.executeQueryInt("select type from pj_baseinfo where projectid = "
									+ demoProject.projectid);
				}

				workflowList.add(demoProject);
			}
		} catch (Exception ex) {
			// The full SQL is logged, and callers receive a plain Exception that carries only the
			// message, without the original type or stack trace.
			log
					.info("Erroe occur while getWorkflowList:sql String is:"
							+ ssql.toString() + " and Exception info is:"
							+ ex.toString());
			throw new Exception(ex.getMessage());
		}

		return workflowList;
	}

	/**
	 * 返回单个工作流的信息
	 * 
	 * @param PCprocessID
	 *            工作流ID
	 * @param PCstepInsID
	 *            步骤实例ID
	 * @return
	 * @throws Exception
	 */
	public MyWorkflowVO getWorkflowInfo(String PCprocessID, String PCstepInsID)
			throws Exception {
		// Returned even when no row matches, in which case it keeps the MyWorkflowVO defaults.
		MyWorkflowVO demoWorkflowItem = new MyWorkflowVO();

		StringBuffer ssql = new StringBuffer();
		// Mirrors the list query but always selects step columns and has no outer wrapper, count
		// or paging.
		ssql
				.append("select distinct a.objecttype, a.objectid, a.wfid, a.flowname, a.startdate");
		// 待办、
		ssql.append(" , b.wfstepid, b.stepname, b.startdate stepstart");
		ssql.append(" , b.steptype, b.stepid,b.userID");

		// ******************************************************************************
		// 对象类型
		// ******************************************************************************
		ssql.append(" ,case a.objecttype when 0 then '项目群组'");
		ssql.append(" when 1 then '项目'");
		ssql.append(" when 3 then '项目'");
		ssql.append(" when 4 then '项目'");
		ssql.append(" when 11 then '新需求/变更'");
		ssql.append(" when 12 then '维护'");
		ssql.append(" when 90 then '缺陷'");
		ssql.append(" when 91 then '问题'");
		ssql.append(" when 21 then '高层计划-阶段'");
		ssql.append(" when 22 then '高层计划-交付物'");
		ssql.append(" when 23 then '高层计划-里程碑'");
		ssql.append(" when 31 then '任务计划WBS元素'");
		ssql.append(" when 9 then '合同'");
		ssql.append(" when 41 then '文档'");
		ssql.append(" when 45 then '预算明细'");
		ssql.append(" when 46 then '费用明细'");
		
		// 发布
		ssql.append(" when 119 then '发布'");
		
		// 简单对象
		ssql.append(" when 2001 then '简单对象'");
		ssql.append(" when 2002 then '简单对象'");
		ssql.append(" when 2003 then '简单对象'");
		ssql.append(" when 2004 then '简单对象'");
		ssql.append(" when 2005 then '简单对象'");
		ssql.append(" when 2006 then '简单对象'");
		ssql.append(" when 2007 then '简单对象'");
		ssql.append(" when 2008 then '简单对象'");
		ssql.append(" when 2009 then '简单对象'");
		ssql.append(" when 2010 then '简单对象'");
		// Type 24 has no WHEN in either CASE of this query, so its label comes from entity_info
		// and its name from ts_baseinfo.
		ssql
				.append(" else (select c1.displayname from entity_info c1 where c1.entityid =a.objecttype) end objecttypename");

		// *******************************************************************************
		// 对象名称
		// *******************************************************************************
		ssql
				.append(" ,case a.objecttype when 0"
						+ " then (select c2.projectname from pj_baseinfo c2 where c2.projectid=a.objectid)");
		ssql
				.append(" when 1"
						+ " then (select c3.projectname from pj_baseinfo c3 where c3.projectid=a.objectid)");
		ssql.append(" when 3"
				+ " then (select c4.projectname from pj_baseinfo c4 where c4.projectid=a.objectid)");
		ssql
				.append(" when 4"
						+ " then (select c5.projectname from pj_baseinfo c5 where c5.projectid=a.objectid)");
		ssql
				.append(" when 11"
						+ " then (select c6.changename from pj_change c6 where c6.changeid=a.objectid)");
		ssql
				.append(" when 12"
						+ " then (select c7.name from pj_maintain c7 where c7.maintainid=a.objectid)");
		ssql
				.append(" when 90"
						+ " then (select c8.name from dmd_bug c8 where c8.bugid=a.objectid)");
		ssql
				.append(" when 91"
						+ " then (select c9.PROBLEMNAME from pj_problem c9 where c9.problemid=a.objectid)");
		ssql
				.append(" when 21"
						+ " then (select c10.phasename from pj_phase c10 where c10.phaseorstep = 0 and c10.phaseid=a.objectid)");
		ssql
				.append(" when 22"
						+ " then (select c11.phasename from pj_phase c11 where c11.phaseorstep = 2 and c11.phaseid=a.objectid)");
		ssql
				.append(" when 23"
						+ " then (select c12.phasename from pj_phase c12 where c12.phaseorstep = 3 and c12.phaseid=a.objectid)");
		ssql
				.append(" when 31"
						+ " then (select c13.taskname from tk_baseinfo c13 where c13.taskid=a.objectid)");
		ssql
				.append(" when 9"
						+ " then (select c14.contractname from fin_cbs_baseinfo c14 where c14.contractid=a.objectid)");
		ssql
		.append(" when 41"
				+ " then (select c41.name from doc_baseinfo c41 where c41.docid=a.objectid)");
		ssql
		.append(" when 45"
				+ " then (select c45.name from budgetdetails c45 where c45.id=a.objectid)");
		ssql
		.append(" when 46"
				+ " then (select c46.name from feedetails c46 where c46.id=a.objectid)");

		
		// 发布
		ssql.append(" when 119"
				+ " then (select c15.publishname from publish_baseinfo c15 where c15.publishid=a.objectid)");
		
		// 简单对象
		ssql.append(" when 2001 then (select c16.name from simpobj_2001 c16 where c16.id=a.objectid)");
		ssql.append(" when 2002 then (select c17.name from simpobj_2002 c17 where c17.id=a.objectid)");
		ssql.append(" when 2003 then (select c18.name from simpobj_2003 c18 where c18.id=a.objectid)");
		ssql.append(" when 2004 then (select c19.name from simpobj_2004 c19 where c19.id=a.objectid)");
		ssql.append(" when 2005 then (select c20.name from simpobj_2005 c20 where c20.id=a.objectid)");
		ssql.append(" when 2006 then (select c21.name from simpobj_2006 c21 where c21.id=a.objectid)");
		ssql.append(" when 2007 then (select c22.name from simpobj_2007 c22 where c22.id=a.objectid)");
		ssql.append(" when 2008 then (select c23.name from simpobj_2008 c23 where c23.id=a.objectid)");
		ssql.append(" when 2009 then (select c24.name from simpobj_2009 c24 where c24.id=a.objectid)");
		ssql.append(" when 2010 then (select c25.name from simpobj_2010 c25 where c25.id=a.objectid)");
		
		// 追加 entityid>2010 的简单对象
		String sql = "select entityid from entity_table where entityid>" + 2010;
		Vector objectTypes = dbm.executeQueryVector3(sql);
		Iterator it = objectTypes.iterator();
		while(it.hasNext()){
			Hashtable objectTypeH = (Hashtable) it.next();
			int objectType = Integer.parseInt(objectTypeH.get("ENTITYID").toString());
			if(EntityUtils.isSimpleObject(objectType)){
				ssql.append(" when " + objectType + " then (select c" + objectType + ".name from " + "simpobj_" + objectType + " c" + objectType + " where c"+objectType+".id=a.objectid)");
			}
		}
	
		ssql
				.append(" else (select c16.tsname from ts_baseinfo c16 where c16.tsid=a.objectid) end objectname");

		// 待办、
		ssql.append(", NVL((select u.username from org_userinfo u where u.userid = b.userid), '') username");

		// ******************************************************************************
		// FROM 语句
		// ******************************************************************************
		ssql.append(" from obj_workflow a, obj_wfstep b");

		// Both ids are trimmed and parsed to int, so non-numeric input throws
		// NumberFormatException here, before the try, and is not logged by this method.
		ssql.append(" where a.delflag=0 and a.wfid=" + Integer.parseInt(PCprocessID.trim())
				+ " and b.wfstepid=" + Integer.parseInt(PCstepInsID.trim()));
		ssql
				.append(" and b.objecttype=a.objecttype and b.objectid=a.objectid and b.wfid = a.wfid");

		try {
			// Not paged; only the first row is used, and the DISTINCT select with a fixed wfid and
			// wfstepid normally yields a single row.
			Vector v = dbm.executeQueryVector3(ssql.toString());
			Iterator i = v.iterator();
			Hashtable h = new Hashtable();
			if (i.hasNext()) {
				h = (Hashtable) i.next();

				// 工作流属性
				demoWorkflowItem.pjprocessid = Integer.parseInt(h.get("WFID")
						.toString()); // 流程id
				demoWorkflowItem.processname = h.get("FLOWNAME").toString(); // 流程名称
				demoWorkflowItem.processtype = h.get("OBJECTTYPENAME")
						.toString(); // 流程类型

				// 工作流审批状态
				demoWorkflowItem.stepnum = Integer.parseInt(h.get("STEPID")
						.toString()); // 步骤号
				demoWorkflowItem.stepname = h.get("STEPNAME").toString(); // 流程步骤名称
				demoWorkflowItem.stepInsID = Integer.parseInt(h.get("WFSTEPID")
						.toString()); // 步骤实例id
				demoWorkflowItem.username = h.get("USERNAME").toString(); // 用户名称
				demoWorkflowItem.userID = Integer.parseInt(h.get("USERID")
						.toString()); // 用户id

				// 对象属性
				demoWorkflowItem.projectid = Integer.parseInt(h
						.get("OBJECTID").toString());
				demoWorkflowItem.status = 1; // 工作流对象的状态 注意 这里的 status：1 未处理
												// 2 处理完成
				demoWorkflowItem.projectname = h.get("OBJECTNAME").toString();
				demoWorkflowItem.projectType = 1; // 工作流对象的类型
				demoWorkflowItem.startdate = h.get("STARTDATE").toString();
				demoWorkflowItem.type = Integer.parseInt(h.get("OBJECTTYPE")
						.toString()); // 对象类型

				// Phase types 21 to 23 replace projectid with the owning project from pj_phase;
				// unlike the list, no project-name prefix or methodtemplateid is added.
				if (demoWorkflowItem.type == 21) { // 如果对象的类型为阶段
					demoWorkflowItem.phaseid = demoWorkflowItem.projectid; // 获取phase的id
					String phasesql = "select projectid from pj_phase where phaseOrStep = "
							+ 0
							+ " and phaseid="
							+ demoWorkflowItem.projectid;
					demoWorkflowItem.projectid = dbm
							.executeQueryLong(phasesql);
					demoWorkflowItem.phaseOrStep = 0;
				} else if (demoWorkflowItem.type == 22) { // 如果对象的类型为交付物
					demoWorkflowItem.phaseid = demoWorkflowItem.projectid; // 获取phase的id
					String phasesql = "select projectid from pj_phase where phaseOrStep = "
							+ 2
							+ " and phaseid="
							+ demoWorkflowItem.projectid;
					demoWorkflowItem.projectid = dbm
							.executeQueryLong(phasesql);
					demoWorkflowItem.phaseOrStep = 2;
				} else if (demoWorkflowItem.type == 23) { // 如果对象的类型为里程碑
					demoWorkflowItem.phaseid = demoWorkflowItem.projectid; // 获取phase的id
					String phasesql = "select projectid from pj_phase where phaseOrStep = "
							+ 3
							+ " and phaseid="
							+ demoWorkflowItem.projectid;
					demoWorkflowItem.projectid = dbm
							.executeQueryLong(phasesql);
					demoWorkflowItem.phaseOrStep = 3;
				} else if (demoWorkflowItem.type == 31) { // 如果对象的类型为Task
					demoWorkflowItem.phaseid = demoWorkflowItem.projectid;// 获取task的id
					String tasksql = "select projectid from tk_baseinfo where taskid="
							+ demoWorkflowItem.projectid;
					demoWorkflowItem.projectid = dbm.executeQueryLong(tasksql);
				} else if (demoWorkflowItem.type == 9
						|| demoWorkflowItem.type == 41
						|| demoWorkflowItem.type == 45
						|| demoWorkflowItem.type == 46) { // 合同、文档、预算明细、费用明细
					demoWorkflowItem.phaseid = demoWorkflowItem.projectid; // 获取对象的id
				} else if (demoWorkflowItem.type == 0
						|| demoWorkflowItem.type == 1
						|| demoWorkflowItem.type == 3
						|| demoWorkflowItem.type == 4) { // 如果对象的类型为项目
					demoWorkflowItem.projectType = dbm
							.executeQueryInt("select type from pj_baseinfo where projectid = "
									+ demoWorkflowItem.projectid);
				}
			}
		} catch (Exception ex) {
			log.info("Erroe occur while getWorkflowInfo:sql String is:"
					+ ssql.toString() + " and Exception info is:"
					+ ex.toString());
			throw new Exception(ex.getMessage());
		}

		return demoWorkflowItem;
	}

	/**
	 * 修改工作流信息
	 * 
	 * @param PCprocessID
	 *            工作流ID
	 * @param PCstepInsID
	 *            步骤ID
	 * @param operatorID
	 *            操作人id
	 * @param ui
	 *            用户基本信息
	 * @throws Exception
	 */
	public void updateWorkflowInfo(String PCprocessID, String PCstepInsID,
			String operatorID, UserInfo ui) throws Exception {
		try {
			// The executor acts as the current user; chgOwner receives the workflow and step
			// instance ids as ints and operatorID as the raw string.
			VPWFExcutor workflowexecutor = new VPWFExcutor(ui.getUserID(), this.dbm);
			// 修改审批人
			workflowexecutor.chgOwner(Integer.parseInt(PCprocessID), Integer
					.parseInt(PCstepInsID), operatorID);
			// 添加业务日志
			String sourceAuditor = dbm
					.executeQueryString("select username from org_userinfo where userid="
							+ ui.getUserID());
			// The names are looked up only after chgOwner returns, so a failed change writes no
			// business log; the source is the current user and the target is operatorID.
			String targetAuditor = dbm
					.executeQueryString("select username from org_userinfo where userid="
							+ Integer.parseInt(operatorID.trim()));
			String wfName = dbm
					.executeQueryString("select FLOWNAME from obj_workflow where wfid="
							+ Integer.parseInt(PCprocessID));
			// With flow X and users A and B the entry reads "流程名称:X   A将步骤处理人更改为:B".
			String content = "流程名称:" + wfName + "   " + sourceAuditor
					+ "将步骤处理人更改为:" + targetAuditor;
			// The entry is recorded through BizLogger with the same UserInfo and DBManager.
			BizLogger.getInstance().info("修改审批人", "修改审批人", content, ui, dbm);
		} catch (Exception ex) {
			// Unlike the other two methods, no SQL text is logged here, only the exception text.
			log.info("Erroe occur while updateWorkflowInfo:"
					+ "sql String is: and Exception info is:" + ex.toString());
			throw new Exception(ex.getMessage());
		}
	}

	/**
	 * Splits on commas and parses each trimmed part, so "3, 11" becomes "3,11"; an empty part, as
	 * in "3,,11", throws NumberFormatException.
	 */
	private static String toIntList(String value) {
		String[] parts = value.split(",");
		StringBuffer list = new StringBuffer();
		for (int k = 0; k < parts.length; k++) {
			if (k > 0) {
				list.append(",");
			}
			list.append(Integer.parseInt(parts[k].trim()));
		}
		return list.toString();
	}

	/**
	 * Accepts only letters, digits, underscores, dots, commas and whitespace, so "a.startdate
	 * desc" passes and "startdate(1)" throws IllegalArgumentException; a null value skips the
	 * check and is returned as is.
	 */
	private static String checkOrderBy(String orderby) {
		if (orderby != null && !orderby.matches("[\\w.,\\s]*")) {
			throw new IllegalArgumentException("Invalid order by: " + orderby);
		}
		return orderby;
	}
}
