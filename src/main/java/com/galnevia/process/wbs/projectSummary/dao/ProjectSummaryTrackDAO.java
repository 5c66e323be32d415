/*
 * Reads one project's summary and its descendant projects through the supplied DBManager, and
 * turns raw column values into display strings. getProjectSummaryInfoVO runs one query on
 * pj_baseinfo, with nested subselects for the principal user's name and the status label. It then
 * derives the deviation text, the weekday of the planned end and the rounded completion percent
 * through the private helpers, and fills a ProjectSummaryInfoVO. getChildProjectList finds
 * descendants by prefix-matching sequencekey. Both public methods catch every exception, log it,
 * and return an empty or partly built result instead of throwing.
 */
package com.galnevia.process.wbs.projectSummary.dao;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.NumberUtils;
import com.galnevia.process.wbs.projectSummary.vo.ProjectSummaryInfoVO;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

/**
 * 项目摘要 跟踪前部分的方案
 */
public class ProjectSummaryTrackDAO
{

	private static ILogger log = LoggerManager.getInstance().create(ProjectSummaryTrackDAO.class.getName());

	/**
	 * Query helper used by every method; the caller supplies it and nothing here closes it.
	 */
	private DBManager dbm = null;

	public ProjectSummaryTrackDAO(DBManager dbm)
	{
		this.dbm = dbm;
	}

	public ProjectSummaryInfoVO getProjectSummaryInfoVO(String objectId, String showZero)
	{
		ProjectSummaryInfoVO vo = new ProjectSummaryInfoVO();
		try
		{
			StringBuffer sql = new StringBuffer();
			// Both ids go through numericValue, which throws on non-numeric text, so a bad id ends
			// in the catch below and the VO comes back with no fields set.
			String projectId = numericValue(objectId);
			// showZero serves twice: as the workflow object id for the status-name lookup, and as
			// the switch that picks which role type's principal is reported as owner.
			String statObjectId = numericValue(showZero);

			String role = "";

			// "0" selects roletypeid 3; any other numeric value selects roletypeid 4.
			if ("0".equals(showZero))
			{
				role = "3";
			} else
			{
				role = "4";
			}

			// The owner subselect takes the first principal user (rownum=1) holding that role on
			// the project; the status subselect maps the row's currentstatus statid to its name
			// for that object id.
			sql.append("select projectid,projectname,").append(
					"(select username from org_userinfo where userid=" + "(select userid from pj_projectaccess where projectid=").append(
					projectId).append(" and ").append(" roleid=(select roleid from org_role where roletypeid = ").append(role).append(" and principal=1) and rownum=1))owner,").append(
					" completepercent,planenddate,requireenddate,").append("(select statname from workprocess_stat where objectid =").append(
					statObjectId).append(" and statid = currentstatus)currentstatus").append(" from pj_baseinfo where projectid=").append(
					projectId);
			// The Hashtable is keyed by upper-case column names, which is why every lookup below
			// calls toUpperCase.
			Hashtable hm = dbm.executeQueryHashtable(sql.toString());

			String planenddate = hm.get("planenddate".toUpperCase()).toString();
			if (planenddate != null && !"".equals(planenddate))
				planenddate = DateUtil.convertStringToString2(planenddate);
			String requireend_planend = getRequireend_planend(hm.get("requireenddate".toUpperCase()).toString(), planenddate);

			String completepercent = hm.get("completepercent".toUpperCase()).toString();
			// An empty percent counts as 0, so Double.valueOf does not fail on "".
			if (completepercent == null || "".equals(completepercent))
			{
				completepercent = "0";
			}
			double compper = Double.valueOf(completepercent).doubleValue();
			// The percent is reformatted through NumberUtils.getFractionTow, with 0 for both extra
			// arguments.
			completepercent = NumberUtils.getFractionTow(compper + "", 0, 0);

			// Setters run only after every value has been derived, so a failure above leaves all
			// fields unset.
			vo.setRequireend_planend(requireend_planend);
			vo.setCurrentstatus(hm.get("currentstatus".toUpperCase()).toString());
			vo.setPlanenddate(planenddate);
			vo.setPlanenddateStr(getWeekFromDate(planenddate));
			vo.setCompletepercent(completepercent);
			vo.setOwner(hm.get("owner".toUpperCase()).toString());
		} catch (Exception e)
		{
			e.printStackTrace();
			log.error("error getProjectSummaryInfoVO:", e);
		}
		return vo;
	}

	/**
	 * 获取子项目列表
	 * 
	 * @param objectId
	 * @param showZero
	 * @return
	 */
	public List getChildProjectList(String objectId, String showZero)
	{
		List retList = new ArrayList();
		try
		{
			String projectId = numericValue(objectId);
			String _sequenceKey = dbm.executeQueryString("select sequencekey from pj_baseinfo where projectid=" + projectId);
			if (_sequenceKey != null)
			{
				// Single quotes are doubled so the key stays inside the quoted LIKE literal below.
				_sequenceKey = _sequenceKey.replace("'", "''");
			}
			StringBuffer sql = new StringBuffer();
			// Every project whose sequencekey starts with this project's key is treated as a
			// descendant; the projectid condition drops the project itself.
			sql.append("select projectid,projectname,type from pj_baseinfo where sequencekey like '").append(_sequenceKey).append("%' and projectid != ").append(
					projectId);
			// A null result keeps the empty list, so this method returns a list, never null.
			List ret = dbm.executeQueryVector3(sql.toString());
			if (ret != null)
			{
				retList = ret;
			}
		} catch (Exception e)
		{
			e.printStackTrace();
			log.error("error getChildProjectList:", e);
		}
		return retList;
	}

	/**
	 * @Description: 根据日期获取星期
	 * @param getday
	 * @return String
	 */

	private String getWeekFromDate(String getday)
	{
		String weekday;

		// An empty date returns an empty label without any parsing.
		if ("".equals(getday))
		{
			weekday = "";
			return weekday;
		}
		// 为了使用方便,此处使用SimpleDateFormat将string类型的参数转换为Date类型.
		SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd");
		Date date = null;
		try
		{
			date = format1.parse(getday);
		} catch (Exception e)
		{
			e.printStackTrace();
		}

		// 指定一个日期
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		// 这里为获取当前日期在本周并且是星期几
		int day = cal.get(Calendar.DAY_OF_WEEK);
		// Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday; for example 4 maps to
		// 星期三.
		switch (day)
		{
		case 1:
			weekday = "星期日";
			break;
		case 2:
			weekday = "星期一";
			break;
		case 3:
			weekday = "星期二";
			break;
		case 4:
			weekday = "星期三";
			break;
		case 5:
			weekday = "星期四";
			break;
		case 6:
			weekday = "星期五";
			break;
		case 7:
			weekday = "星期六";
			break;
		default:
			weekday = "";
			break;
		}
		return weekday;
	}

	/**
	 * Normalizes an id to plain decimal form, so " 0042 " becomes "42". Null passes through
	 * unchanged, and non-numeric text throws NumberFormatException.
	 */
	private static String numericValue(String value)
	{
		if (value == null)
		{
			return null;
		}
		return String.valueOf(Long.parseLong(value.trim()));
	}

	/**
	 * The sign of the day count picks the wording: -3 has its minus stripped and gives （比计划早3天）, 0
	 * gives （无偏差）, and 5 gives （比计划晚5天）.
	 */
	private String getRequireend_planend(String requireenddate, String planenddate) throws ParseException
	{
		int day = DateUtil.getDays(planenddate, requireenddate);

		if (day < 0)
		{
			String b = day + "";

			return "（比计划早" + b.replaceAll("-", "") + "天）";
		} else if (day == 0)
		{
			return "（无偏差）";
		} else
		{
			return "（比计划晚" + day + "天）";
		}

	}
}
