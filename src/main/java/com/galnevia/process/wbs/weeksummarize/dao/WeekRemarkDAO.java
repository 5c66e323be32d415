/*
 * Data access for weekly remarks kept in pj_weekSumarize, where a row is identified by project id
 * plus start date. getWeekStartEndDate turns any date into a week range. The insert, update and
 * lookup methods build SQL strings, passing numbers through numberLiteral and text through
 * textLiteral, and afterNow compares a week start with the current week. Dates travel as
 * yyyy-MM-dd strings and are converted by to_date inside the SQL.
 */
package com.galnevia.process.wbs.weeksummarize.dao;

import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

public class WeekRemarkDAO {

	/**
	 * 查询一周时间开始日期和结束日期
	 * 
	 * @param startDate
	 *            周报开始时间
	 * @param endDate
	 *            周报结束时间
	 * @param delayDays
	 *            在周初日期上偏移的天数
	 * @return
	 * @throws ParseException
	 */
	public String getWeekStartEndDate(String startDate, String endDate,
			int delayDays) throws ParseException {
		Calendar cS = Calendar.getInstance();
		Calendar cE = Calendar.getInstance();
		DateUtil dateUtil = new DateUtil();
		Date date = new Date();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		int year = 0;
		int month = 0;
		int day = 0;
		Date newDate = null;
		// With no start date the range is built around today, and a start date not in yyyy-MM-dd
		// form makes parse throw ParseException.
		if (startDate != null) {
			format = new SimpleDateFormat("yyyy-MM-dd");
			date = format.parse(startDate);
		}
		newDate = dateUtil.getFirstDayOfWeek(date);
		// Date.getMonth is zero-based like Calendar's month field, so the value can be set
		// directly. Calendar.set keeps the current time of day, which the date-only format then
		// drops.
		year = newDate.getYear() + 1900;// 获得当前周的年
		month = newDate.getMonth();// 获得当前周的月
		day = newDate.getDate();// 获得当前周的日
		cE.set(year, month, day);
		cS.set(year, month, day);
		// Both ends shift by delayDays: with 2, the range runs from two days after the week's
		// first day to eight days after it.
		cE.add(Calendar.DATE, 6 + delayDays);// 本周周末
		cS.add(Calendar.DATE, 0 + delayDays);// 本周周初
		String startDateNow = format.format(cS.getTime());// 获得该时间的String
		String endDateNow = format.format(cE.getTime());// 获得本周时间的String
		return startDateNow + "]" + endDateNow;
	}

	/**
	 * 保存周报摘要
	 * 
	 * @param projectID
	 *            项目id
	 * @param dbm
	 *            数据库连接对象
	 * @param remark
	 *            摘要备注
	 * @param startDate
	 *            周报开始时间
	 * @param endDate
	 *            周报结束时间
	 * @param weekProgress
	 *            周进展
	 * @throws SQLException
	 */
	public void saveWeekSumarize(String projectID, DBManager dbm,
			String remark, String startDate, String endDate, String weekProgress)
			throws SQLException {
		StringBuffer sql = new StringBuffer();
		sql.append(
				"insert into pj_weekSumarize (projectID,startdate,enddate,Indicatorvalue,remark) ")
				.append("values ").append("(").append(numberLiteral(projectID)).append(",")
				.append("to_date('").append(textLiteral(startDate))
				.append("','yyyy-MM-dd')").append(",").append(
						"to_date('" + textLiteral(endDate) + "','yyyy-MM-dd')").append(",")
				.append(numberLiteral(weekProgress)).append(",'").append(textLiteral(remark)).append("')");
		dbm.insert(sql.toString());
	}

	/**
	 * Null becomes the SQL keyword null; other values are trimmed and must parse as BigDecimal, or
	 * NumberFormatException is thrown.
	 */
	private static String numberLiteral(String value) {
		if (value == null) {
			return "null";
		}
		return new BigDecimal(value.trim()).toPlainString();
	}

	/**
	 * Doubles each single quote so the value stays inside its quoted literal, e.g. it's becomes
	 * it''s. String.valueOf turns null into the four letters null.
	 */
	private static String textLiteral(String value) {
		return String.valueOf(value).replace("'", "''");
	}

	/**
	 * 更新周报摘要
	 * 
	 * @param projectID
	 *            项目id
	 * @param dbm
	 *            数据库连接对象
	 * @param remark
	 *            备注
	 * @param startDate
	 *            周报开始日期
	 * @param weekProgress
	 *            周进展
	 * @throws SQLException
	 */
	public void updateWeekSumarize(String projectID, DBManager dbm,
			String remark, String startDate, String weekProgress)
			throws SQLException {
		StringBuffer sql = new StringBuffer();
		// Only the progress value and the remark change. The row is matched on project and start
		// date, and the end date is left as stored.
		sql.append("update pj_weekSumarize set ").append("Indicatorvalue=")
				.append(numberLiteral(weekProgress)).append(",remark='").append(textLiteral(remark))
				.append("'").append(" ").append("where projectID=").append(
						numberLiteral(projectID)).append(" and startdate=").append(
						"to_date('" + textLiteral(startDate) + "','yyyy-MM-dd') ");
		dbm.update(sql.toString());
	}

	/**
	 * 返回指定日期的周摘要信息
	 * 
	 * @param dbm
	 * @param projectID
	 *            项目id
	 * @param startDate
	 *            周报开始日期
	 * @return
	 * @throws SQLException
	 * @throws Exception
	 */
	public Hashtable getWeekSumarizeInfo(DBManager dbm, String projectID,
			String startDate) throws SQLException, Exception {
		Hashtable weeksummarizeinfo = new Hashtable();
		Vector vector = dbm
				.executeQueryVector3("select * from pj_weekSumarize where projectID="
						+ numberLiteral(projectID)
						+ " and startdate="
						+ "to_date('"
						+ textLiteral(startDate)
						+ "','yyyy-MM-dd')");
		// With no matching row an empty Hashtable is returned, never null, and with several rows
		// only the first is used.
		if (vector != null && vector.size() > 0) {
			weeksummarizeinfo = (Hashtable) vector.get(0);
		}
		return weeksummarizeinfo;

	}

	/**
	 * 判断当前周是否大于现在的日期
	 * 
	 * @param startDate
	 *            周开始时间
	 * @return
	 * @throws ParseException
	 */
	public boolean afterNow(String startDate) throws ParseException {
		boolean afterNow = false;
		DateUtil dateUtil = new DateUtil();
		// The current week's first day is taken without any delayDays offset, and the result is
		// true only when DateUtil.getDays returns a positive count.
		int days = dateUtil.getDays(startDate, new SimpleDateFormat(
				"yyyy-MM-dd").format(dateUtil.getFirstDayOfWeek(new Date())));
		if (days > 0)// 当前周是未来周
		{
			afterNow = true;
		}
		return afterNow;
	}
}
