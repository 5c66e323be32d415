/*
 * Serves the missed-timesheet report for a query by resource and a query by project, plus a side
 * request that returns the date range used for the dynamic week column headers. execute reads
 * request parameters into a map, hands it to resForgetTimesheetReportService through
 * TranUtil.doProcess, and passes the returned JSON rows and record count to returnData. returnData
 * either wraps the rows as a paged grid JSON reply, or builds Excel column titles, turns the JSON
 * rows into Hashtables with upper-cased keys, exports them and writes back the generated file name
 * as JSON. The class keeps no fields, so nothing is shared between requests.
 */
package com.galnevia.web.action.report.stdreport;

import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil2;
import com.galnevia.business.utils.Tools;
import com.galnevia.business.utils.exportExcelUtil.ExportExcelUtil;
import com.galnevia.business.utils.exportExcelUtil.vo.ExportExcelTitleVO;
import com.galnevia.business.utils.exportExcelUtil.vo.ExportExcelUtilVO;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ResForgetTimesheetReportAction extends GenReportAction {

	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute(
				"userInfo");

		// The local variable reuses the class name, so the later TranUtil.doProcess calls go
		// through this instance.
		TranUtil TranUtil = new TranUtil();
		String getDateState = request.getParameter("getdatestate");
		String method = request.getParameter("method");

		try {
			// 下拉获取表头时间
			if("1".equals(getDateState)){
				// Writes only the begin/end text from getDymicColumnData and returns null so
				// Struts does not forward; starttime and endtime must be in the day format
				// DateUtil2.parseDateDayFormat reads.
				String starttime = request.getParameter("starttime");
				String endtime = request.getParameter("endtime");
				String dymicColumnData = getDymicColumnData(starttime,endtime);
				response.setCharacterEncoding("UTF-8");
				response.getWriter().write(dymicColumnData);
				return null;
			}
			// 项目漏报工查询
			if ("project".equals(method)) {
				// The project query uses the same parameter keys as the resource query below, plus
				// projectid.
				CommandResponse response2 = TranUtil.doProcess(
						setServiceParamtersForProject(request),
						"getProjectForgetTimesheetData",
						"resForgetTimesheetReportService", userInfo);
				if (isError(response2, request)) {
					return mapping.findForward("error");
				} else {
					HashMap map2 = response2.getData();
					// pagerecnum arrives as a String and is parsed here; a missing or non-numeric
					// value throws and ends in the catch below, which forwards to error.
					returnData(request, response, (String) map2.get("jsonStr"),
							Integer.parseInt((String) map2.get("pagerecnum")),method);
					return null;
				}
			} else {// 资源漏报工查询
				HashMap parms = new HashMap();
				setCharSet(request);
				String starttime = request.getParameter("starttime");
				String endtime = request.getParameter("endtime");
				String ressourcename = request.getParameter("ressourcename");
				String departmentid = request.getParameter("departmentid");
				String containsub = request.getParameter("containsub");
				String timesheettype = request.getParameter("timesheettype");
				String weeksize = request.getParameter("weeksize");
				// When paging parameters are absent, start defaults to 0 and limit to 65536.
				String start = request.getParameter("start") == null ? "0"
						: request.getParameter("start");
				String limit = request.getParameter("limit") == null ? "65536"
						: request.getParameter("limit");
				parms.put("starttime", starttime);
				parms.put("endtime", endtime);
				parms.put("ressourcename", ressourcename);
				parms.put("departmentid", departmentid);
				parms.put("containsub", containsub);
				parms.put("timesheettype", timesheettype);
				parms.put("weeksize", weeksize);
				parms.put("start", start);
				parms.put("limit", limit);

				CommandResponse response2 = TranUtil.doProcess(parms,
						"getResForgetTimesheetData",
						"resForgetTimesheetReportService", userInfo);
				if (isError(response2, request)) {
					return mapping.findForward("error");
				} else {
					HashMap map2 = response2.getData();
					returnData(request, response, (String) map2.get("jsonStr"),
							Integer.parseInt((String) map2.get("pagerecnum")),method);
					return null;
				}
			}
		} catch (Exception e) {
			// Any exception from either branch is printed, stored as errorMessage with a fixed
			// prefix, and sent to the error forward.
			e.printStackTrace();
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}

	}

	/**
	 * 设置查询项目漏报工的参数
	 * 
	 * @param request
	 * @return
	 */
	private HashMap setServiceParamtersForProject(HttpServletRequest request) {
		HashMap parms = new HashMap();
		String projectid = request.getParameter("projectid");
		String starttime = request.getParameter("starttime");
		String endtime = request.getParameter("endtime");
		String ressourcename = request.getParameter("ressourcename");
		String departmentid = request.getParameter("departmentid");
		String containsub = request.getParameter("containsub");
		String timesheettype = request.getParameter("timesheettype");
		String weeksize = request.getParameter("weeksize");
		// Uses the same defaults as the resource branch in execute (start 0, limit 65536), so both
		// services get the same paging keys.
		String start = request.getParameter("start") == null ? "0" : request
				.getParameter("start");
		String limit = request.getParameter("limit") == null ? "65536"
				: request.getParameter("limit");
		parms.put("projectid", projectid);
		parms.put("starttime", starttime);
		parms.put("endtime", endtime);
		parms.put("ressourcename", ressourcename);
		parms.put("departmentid", departmentid);
		parms.put("containsub", containsub);
		parms.put("timesheettype", timesheettype);
		parms.put("weeksize", weeksize);
		parms.put("start", start);
		parms.put("limit", limit);
		return parms;
	}

	// 输出数据
	public void returnData(HttpServletRequest request,
			HttpServletResponse response, String jsonStr, int pagerecnum,String method)
			throws IOException {
		// A dumpExcel value of "0" selects the grid JSON reply and any other value selects the
		// Excel export; the parameter must be present because equals is called on it directly.
		if (request.getParameter("dumpExcel").equals("0")) {
			// jsonStr is a comma-joined list of row objects without brackets; for pagerecnum 12
			// and rows {a:1},{a:2} this gives
			// {'successProperty':true,'totalProperty':'12',root:[{a:1},{a:2}]}.
			String jsonStr2 = "{'successProperty':true,'totalProperty':'"
					+ pagerecnum + "',root:[" + jsonStr + "]}";
			genChart(request, jsonStr);
			Write2Page(jsonStr2, response);
		} else {
			// colnames holds comma-separated week header labels and weeksize says how many of them
			// become columns.
			String weeklist = request.getParameter("colnames");
			String weeksize = request.getParameter("weeksize");
			// 项目漏报工查询时生成的Excel表格名称和资源漏报工不同
			if ("project".equals(method)) {
				dumpExcel(getExcelTitlesForExcel(weeklist, Integer
						.parseInt(weeksize), "项目漏报工"), jsonStr, response);
			} else {
				dumpExcel(getExcelTitlesForExcel(weeklist, Integer
						.parseInt(weeksize), "漏报工查询"), jsonStr, response);
			}
		}

	}

	@Override
	public void dumpExcel(ExportExcelUtilVO excelvo, String jsonStr,
			HttpServletResponse response) {
		// If the export throws, getExcelName returns null and the reply carries the text null as
		// fileName.
		String exelName = getExcelName(excelvo, getDataForExcel(jsonStr));
		String s = "{'success':true,'fileName':'" + exelName + "'}";
		try {
			// Line breaks are stripped so the JSON reply stays on a single line; the writer is
			// closed after writing.
			response.getWriter().write(
					s.replaceAll("\n", "").replaceAll("\r", ""));
			response.getWriter().close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds four fixed columns RESNAME, RESCODE, DEPTNAME and TIMESHEET, then weeksize columns
	 * TIMESHEET0 to TIMESHEET(weeksize-1), each titled by the matching weeklist entry. The
	 * upper-case names match the keys produced by getDataForExcel. For example weeklist "W1,W2"
	 * with weeksize 2 adds TIMESHEET0 titled W1 and TIMESHEET1 titled W2; weeklist must hold at
	 * least weeksize names or the loop throws ArrayIndexOutOfBoundsException.
	 */
	private ExportExcelUtilVO getExcelTitlesForExcel(String weeklist,
			int weeksize, String exelname) {
		ExportExcelUtilVO export = new ExportExcelUtilVO();
		export.setFilename(exelname);
		ExportExcelTitleVO compulsoryinfovo1 = new ExportExcelTitleVO();
		compulsoryinfovo1.setName("RESNAME");
		compulsoryinfovo1.setDisplayName("资源名称");
		ExportExcelTitleVO compulsoryinfovo2 = new ExportExcelTitleVO();
		compulsoryinfovo2.setName("RESCODE");
		compulsoryinfovo2.setDisplayName("员工编号");
		ExportExcelTitleVO compulsoryinfovo3 = new ExportExcelTitleVO();
		compulsoryinfovo3.setName("DEPTNAME");
		compulsoryinfovo3.setDisplayName("隶属部门");
		ExportExcelTitleVO compulsoryinfovo4 = new ExportExcelTitleVO();
		compulsoryinfovo4.setName("TIMESHEET");
		compulsoryinfovo4.setDisplayName("工时");
		export.getTitleVOList().add(compulsoryinfovo1);
		export.getTitleVOList().add(compulsoryinfovo2);
		export.getTitleVOList().add(compulsoryinfovo3);
		export.getTitleVOList().add(compulsoryinfovo4);
		String[] weekNames = weeklist.split(",");
		for (int i = 0; i < weeksize; i++) {
			ExportExcelTitleVO weekinfovo = new ExportExcelTitleVO();
			weekinfovo.setName("TIMESHEET" + i);
			weekinfovo.setDisplayName(weekNames[i]);
			export.getTitleVOList().add(weekinfovo);
		}
		return export;
	}

	/**
	 * Wraps the comma-joined rows in {root:[...]} so json-lib can parse them as one array, then
	 * copies each row into a Hashtable keyed by the upper-cased field name, so {resName:'A'}
	 * becomes RESNAME mapped to A, matching the title names; every value is read as a string.
	 */
	private Vector getDataForExcel(String jsonStr) {
		JSONObject jsonObject = JSONObject.fromObject("{root:[" + jsonStr
				+ "]}");
		JSONArray jsonArray = jsonObject.getJSONArray("root");
		Vector resVector = new Vector();

		for (int i = 0; i < jsonArray.size(); i++) {
			JSONObject object = jsonArray.getJSONObject(i);
			Iterator it = object.keys();
			Hashtable result = new Hashtable();
			while (it.hasNext()) {
				String key = (String) it.next();
				String value = object.getString(key);
				result.put(key.toUpperCase(), value);
			}
			resVector.add(result);
		}
		return resVector;
	}

	/**
	 * Export exceptions are printed and swallowed, leaving the returned name null.
	 */
	private String getExcelName(ExportExcelUtilVO excelvo, Vector datav) {
		String exelName = null;
		try {
			ExportExcelUtil exportExcelUtil = new ExportExcelUtil();
			exelName = exportExcelUtil.exportExcel(excelvo, datav);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return exelName;
	}

	/**
	 * 从服务器获取漏报工日期表头
	 * 
	 * @param starttime
	 * @param endtime
	 * @return
	 */
	private String getDymicColumnData(String starttime,String endtime) {
		// Opens a connection, passes the two parsed dates to Tools.buildArgs4ResForgetTimesheet,
		// and builds {begin:'…',end:'…'} from its d1a and d2a entries. A failure before the
		// strings are built leaves result empty, so the caller writes an empty reply; the finally
		// block closes the connection either way.
		String result = "";
		Tools tools = new Tools();
		DBManager dbm = new DBManager();
		Map maps = null;
		try {
				dbm.newConnection();
				maps = tools
						.buildArgs4ResForgetTimesheet(dbm, DateUtil2.parseDateDayFormat(starttime),
								DateUtil2.parseDateDayFormat(endtime));
				result += "{begin:'" + (String) maps.get("d1a") + "',";
				result += "end:'" + (String) maps.get("d2a") + "'}";
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dbm.closeConnection();
		}
		return result;
	}

}
