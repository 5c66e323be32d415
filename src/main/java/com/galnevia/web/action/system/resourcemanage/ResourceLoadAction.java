/*
 * Struts action for the resource-load screens. It reads the "themethod" request parameter, copies
 * request parameters into a HashMap, and sends that map through TranUtil.doProcess to a named
 * service. Each CommandResponse is checked by isError before its data is read; any failure
 * forwards to "error" with an errorMessage request attribute. Results are either written to the
 * response as JSON text, or flattened into Hashtable rows and passed to ExportExcelUtil, whose
 * file name goes back in a short reply. The converters expect the data map to hold "datas" as a
 * list of ResourceLoad and "rowTotal" as the total row count.
 */
package com.galnevia.web.action.system.resourcemanage;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DateUtil2;
import com.galnevia.business.utils.exportExcelUtil.ExportExcelUtil;
import com.galnevia.business.utils.exportExcelUtil.vo.ExportExcelTitleVO;
import com.galnevia.business.utils.exportExcelUtil.vo.ExportExcelUtilVO;
import com.galnevia.command.CommandResponse;
import com.galnevia.parameter.ParaInfo;
import com.galnevia.process.mywork.MainPageService;
import com.galnevia.process.system.resourcemanage.ResourceLoad;
import com.galnevia.process.system.resourcemanage.ResourceProject;
import com.galnevia.process.system.resourcemanage.ResourceTask;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ResourceLoadAction extends Action {
	private static ILogger log = LoggerManager.getInstance().create(
			MainPageService.class.getName());

	/**
	 * Dispatches on themethod through a chain of ifs. Branches that write the response themselves
	 * return null, so Struts does no forward. A value that matches no branch falls through and
	 * returns null with nothing written.
	 */
	@Override
	public ActionForward execute(ActionMapping actionmapping, ActionForm actionform,
			HttpServletRequest httpservletrequest, HttpServletResponse httpservletresponse) {
		HttpSession ses = httpservletrequest.getSession();
		TranUtil tran = new TranUtil();
		UserInfo userinfo = (UserInfo) ses.getAttribute("userInfo");
		UserInfo LogInInfo = (UserInfo) httpservletrequest.getSession()
				.getAttribute("userInfo");
		TranUtil tu = new TranUtil();
		com.galnevia.command.CommandResponse ret = null;
		HashMap param = new HashMap();
		// Must run before the first getParameter call, because the servlet container ignores a
		// request encoding set after parameters are parsed; non-ASCII search text would then be
		// misread.
		setCharSet(httpservletrequest);
		String tM = httpservletrequest.getParameter("themethod");
		// Any exception in a branch is caught below and turned into the error forward. This
		// includes a NullPointerException from a missing themethod parameter or a missing userInfo
		// session attribute.
		try {
			// Loads departments and resource types for the search form, scoped to the logged-in
			// user's id.
			if (tM.equalsIgnoreCase("initSearchPage")) {
				param.put("userId", userinfo.getUserID());
				ret = tu.doProcess(param, "initSearchPage",
						"resourceManageService", LogInInfo);
				if (isError(ret, httpservletrequest))
					return actionmapping.findForward("error");
				String result = getDeptAndRTypes(ret);
				Write2Page(result, httpservletresponse);
				return null;
			}
			// Makes the same service call and writes the same output as initSearchPage; only the
			// themethod value differs.
			if (tM.equalsIgnoreCase("getUserDepartments")) {
				param.put("userId", userinfo.getUserID());
				ret = tu.doProcess(param, "initSearchPage",
						"resourceManageService", LogInInfo);
				if (isError(ret, httpservletrequest))
					return actionmapping.findForward("error");
				String result = getDeptAndRTypes(ret);
				Write2Page(result, httpservletresponse);
				return null;
			}
			// Paged resource-load grid. setServiceParamters copies the filters and computes
			// pageNo, and genRsLoadString emits one user row plus four measure rows per user.
			if (tM.equalsIgnoreCase("getResourceLoads")) {
				setServiceParamters(param, httpservletrequest);
				ret = tu.doProcess(param, "getResourceLoads",
						"resourceManageService", LogInInfo);
				if (isError(ret, httpservletrequest))
					return actionmapping.findForward("error");
				String result = genRsLoadString(ret);
				Write2Page(result, httpservletresponse);
				return null;
			}
			// User → project → task tree for the workload detail grid.
			if (tM.equalsIgnoreCase("getProjectWorkloadDetail")) {
				setServiceParamters(param, httpservletrequest);
				ret = tu.doProcess(param, "getProjectWorkloadDetail",
						"resourceManageService", LogInInfo);
				if (isError(ret, httpservletrequest))
					return actionmapping.findForward("error");
				String result = genProjectTaskJson(ret);
				Write2Page(result, httpservletresponse);
				return null;
			}
			// Team variant: same request parameters, but each task is attached directly to its
			// user node.
			if (tM.equalsIgnoreCase("getProjectTeamWorkloadDetail")) {
				setServiceParamters(param, httpservletrequest);
				ret = tu.doProcess(param, "getProjectTeamWorkloadDetail",
						"resourceManageService", LogInInfo);
				if (isError(ret, httpservletrequest))
					return actionmapping.findForward("error");
				String result = genProjectTeamTaskJson(ret);
				Write2Page(result, httpservletresponse);
				return null;
			}
			// No request parameters are sent to the service, and the dayofweek value is written as
			// plain text, not JSON.
			if (tM.equalsIgnoreCase("getStartDayOfweek")) {
				ret = tu.doProcess(param, "getStartDayOfweek",
						"resourceManageService", LogInInfo);
				if (isError(ret, httpservletrequest))
					return actionmapping.findForward("error");
				String result = ret.getData().get("dayofweek").toString();
				Write2Page(result, httpservletresponse);
				return null;
			}
			// Reuses the getResourceLoads query, so the exported rows match what the grid shows
			// for the same filters and page.
			if (tM.equalsIgnoreCase("dumpResExel")) {
				setServiceParamters(param, httpservletrequest);
				ret = tu.doProcess(param, "getResourceLoads",
						"resourceManageService", LogInInfo);
				if (isError(ret, httpservletrequest))
					return actionmapping.findForward("error");
				Vector data = changeProjectTaskData2ExcelData(ret);
				String startDate = httpservletrequest.getParameter("sdate");
				String endDate = httpservletrequest.getParameter("edate");
				// isweek only shapes the title columns. The row date keys come from each period's
				// start date in the loaded data.
				boolean isweek = isWeek(httpservletrequest);
				ExportExcelUtilVO excelUtilVO = genRLtitles(startDate, endDate,
						isweek);
				String fileName = getExelName(excelUtilVO, data);
				// The reply is a single-quoted object literal, with fileName concatenated exactly
				// as ExportExcelUtil returned it.
				String result = "{'success':true,'fileName':'" + fileName + "'}";
				System.out.println(result);
				PrintWriter out;
				try {
					out = httpservletresponse.getWriter();
					// Carriage returns and line feeds are stripped so the reply stays on one line.
					out.write(result.replaceAll("\n", "").replaceAll("\r", ""));
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				return actionmapping.findForward("");
			}
			// Exports the project task detail as flat rows: the user, then each project, then that
			// project's tasks, in that order.
			if (tM.equalsIgnoreCase("dumpPjTaskExel")) {
				setServiceParamters(param, httpservletrequest);
				ret = tu.doProcess(param, "getProjectWorkloadDetail",
						"resourceManageService", LogInInfo);
				if (isError(ret, httpservletrequest))
					return actionmapping.findForward("error");
				Vector data = changeResloadData2ExcelData(ret);
				ExportExcelUtilVO excelUtilVO = genPjTaskTitles();
				String fileName = getExelName(excelUtilVO, data);
				String result = "{'success':true,'fileName':'" + fileName + "'}";
				PrintWriter out;
				try {
					out = httpservletresponse.getWriter();
					out.write(result.replaceAll("\n", "").replaceAll("\r", ""));
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				return actionmapping.findForward("");
			}
			// Team export. Project rows are left out of the data and the title list has no project
			// column, so the columns and rows stay aligned.
			if (tM.equalsIgnoreCase("dumpPjTeamTaskExel")) {
				setServiceParamters(param, httpservletrequest);
				ret = tu.doProcess(param, "getProjectTeamWorkloadDetail",
						"resourceManageService", LogInInfo);
				if (isError(ret, httpservletrequest))
					return actionmapping.findForward("error");
				Vector data = changeResloadTeamData2ExcelData(ret);
				ExportExcelUtilVO excelUtilVO = genPjTeamTaskTitles();
				String fileName = getExelName(excelUtilVO, data);
				String result = "{'success':true,'fileName':'" + fileName + "'}";
				PrintWriter out;
				try {
					out = httpservletresponse.getWriter();
					out.write(result.replaceAll("\n", "").replaceAll("\r", ""));
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				return actionmapping.findForward("");
			}
			// Calls loadRelations on entityRelationService with only paging parameters and renders
			// the result with the resource-load converter. Its data must therefore carry the same
			// datas and rowTotal keys.
			if (tM.equalsIgnoreCase("initSearchPage1")) {
				String userId = userinfo.getUserID();
				String start = httpservletrequest.getParameter("start");
				String limit = httpservletrequest.getParameter("limit");
				// Unlike setServiceParamters, start and limit get no defaults here. A missing
				// value fails in parseInt and a limit of 0 throws ArithmeticException; both end in
				// the error forward. Example: start=30, limit=15 gives pageNo 3.
				param.put("pageNo",
						String.valueOf(Integer.parseInt(start)
								/ Integer.parseInt(limit) + 1));
				param.put("pageSize", limit);
				ret = tu.doProcess(param, "loadRelations",
						"entityRelationService", LogInInfo);
				if (isError(ret, httpservletrequest))
					return actionmapping.findForward("error");
				String result2 = genRsLoadString(ret);
				Write2Page(result2, httpservletresponse);
				return null;
			}
		} catch (Exception e) {
			// The exception message is appended to a fixed prefix for the error page.
			httpservletrequest.setAttribute("errorMessage", "未知的错误信息!"
					+ e.getMessage());
			return actionmapping.findForward("error");
		}
		// Reached only when themethod matches no branch; no output is written.
		return null;
	}

	/**
	 * Builds {rtypes:[...], dpts:[...]} from the two ParaInfo lists. If either list is missing
	 * from the response, its for-each loop throws NullPointerException.
	 */
	private String getDeptAndRTypes(CommandResponse ret) {
		List<ParaInfo> dpts = (List<ParaInfo>) ret.getData().get("dpts");
		List<ParaInfo> rTypes = (List<ParaInfo>) ret.getData().get("rTypes");
		JSONObject jo = new JSONObject();
		jo.put("rtypes", genRtypes(rTypes));
		jo.put("dpts", genDptsJSON(dpts));
		return jo.toString();
	}

	/**
	 * ParaInfo.value becomes id and name stays name, in list order.
	 */
	private JSONArray genRtypes(List<ParaInfo> rTypes) {
		JSONArray ja = new JSONArray();
		for (ParaInfo info : rTypes) {
			JSONObject jo = new JSONObject();
			jo.put("id", info.value);
			jo.put("name", info.name);
			ja.add(jo);
		}
		return ja;
	}

	/**
	 * Moves the department with the shortest description to the front with max=true; every other
	 * entry gets max=false. maxJO holds the current shortest. Only a strictly shorter description
	 * demotes it into ja, so on ties the earliest entry stays. A demoted entry lands in ja at the
	 * point it was replaced. Example: descriptions 0101, 0102, 01 give 01 (max), 0102, 0101. An
	 * empty list yields an array holding one empty object.
	 */
	private JSONArray genDptsJSON(List<ParaInfo> dpts) {
		JSONArray ja = new JSONArray();
		JSONArray retJa = new JSONArray();
		JSONObject maxJO = new JSONObject();
		for (ParaInfo info : dpts) {
			JSONObject jo = new JSONObject();
			// The first department seeds maxJO. sequenceKey is compared by length only, never by
			// content.
			if (maxJO.isEmpty())
				maxJO = genDptJSON(info, true);
			else if (info.description.length() < maxJO
					.getString("sequenceKey").length()) {
				// 停止向多属性ArrayList中添加
				maxJO.put("max", false);
				ja.add(maxJO);
				maxJO = genDptJSON(info, true);
			} else {
				ja.add(genDptJSON(info, false));
			}
		}
		retJa.add(maxJO);
		retJa.addAll(ja);
		return retJa;
	}

	/**
	 * paratypename is exposed as code, and description as sequenceKey, the field whose length
	 * genDptsJSON compares.
	 */
	private JSONObject genDptJSON(ParaInfo info, boolean isMax) {
		JSONObject json = new JSONObject();
		json.put("id", info.value);
		json.put("name", info.name);
		json.put("code", info.paratypename);
		json.put("sequenceKey", info.description);
		json.put("max", isMax);
		return json;
	}

	/**
	 * UnsupportedEncodingException cannot occur for utf-8, which every Java platform supports; the
	 * catch only satisfies the checked signature.
	 */
	private void setCharSet(HttpServletRequest httpservletrequest) {
		try {
			httpservletrequest.setCharacterEncoding("utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Grid payload: root holds the flattened tree rows, and totalProperty holds rowTotal as a
	 * string; _id is sent empty. If rowTotal is missing, toString throws NullPointerException.
	 */
	private String genProjectTaskJson(CommandResponse ret) {
		JSONObject json = new JSONObject();
		json.put("root", convertProjectTasks((List<ResourceLoad>) ret
				.getData().get("datas")));
		json.put("_id", "");
		json.put("totalProperty", ret.getData().get("rowTotal").toString());
		json.put("successProperty", true);
		return json.toString();
	}

	/**
	 * Same envelope as genProjectTaskJson, filled by the team tree converter.
	 */
	private String genProjectTeamTaskJson(CommandResponse ret) {
		JSONObject json = new JSONObject();
		json.put("root", convertProjectTeamTasks((List<ResourceLoad>) ret
				.getData().get("datas")));
		json.put("_id", "");
		json.put("totalProperty", ret.getData().get("rowTotal").toString());
		json.put("successProperty", true);
		return json.toString();
	}

	/**
	 * Appends each user's subtree in list order, so every parent row comes before its children in
	 * the flat array.
	 */
	private JSONArray convertProjectTasks(List<ResourceLoad> data) {
		JSONArray ja = new JSONArray();
		for (ResourceLoad line : data) {
			convertPorjctTasks2Json(line, ja);
		}
		System.out.println(ja.toString());
		return ja;
	}

	/**
	 * Team counterpart; the resulting array holds only user rows and task rows.
	 */
	private JSONArray convertProjectTeamTasks(List<ResourceLoad> data) {
		JSONArray ja = new JSONArray();
		for (ResourceLoad line : data) {
			convertPorjctTeamTasks2Json(line, ja);
		}
		System.out.println(ja.toString());
		return ja;
	}

	/**
	 * 调用公用导出EXCEL方法 生成表头
	 * 
	 * @param startDate
	 *            开始日期 格式：yyyy-MM-dd HH:mm:ss
	 * @param endDate
	 *            结束日期 格式：yyyy-MM-dd HH:mm:ss
	 * @param isweek
	 *            以周为单位进行展示时 其值为true
	 * @return
	 * @throws ParseException
	 */
	private ExportExcelUtilVO genRLtitles(String startDate, String endDate,
			boolean isweek) throws ParseException {
		// Three fixed columns come first, then one column per day or per week.
		ExportExcelUtilVO excelUtilVO = new ExportExcelUtilVO();
		excelUtilVO.setFilename("资源负载");
		ExportExcelTitleVO username = new ExportExcelTitleVO();
		username.setName("username");
		username.setDisplayName("资源名称");
		ExportExcelTitleVO restname = new ExportExcelTitleVO();
		restname.setName("resname");
		restname.setDisplayName("资源类型");
		ExportExcelTitleVO workstate = new ExportExcelTitleVO();
		workstate.setName("workstate");
		workstate.setDisplayName("工作状况");
		excelUtilVO.getTitleVOList().add(username);
		excelUtilVO.getTitleVOList().add(restname);
		excelUtilVO.getTitleVOList().add(workstate);

		// 有效期内的日期字段
		DateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date d1 = fmt.parse(startDate);
		Date d2 = fmt.parse(endDate);
		if (isweek) { // 按周时从开始日、结束日所在周的第一天排列，与周负载数据的开始日一致
			d1 = DateUtil2.getFirstDayOfWeek(d1);
			d2 = DateUtil2.getFirstDayOfWeek(d2);
		}

		long s1 = d1.getTime();
		long s2 = d2.getTime();

		Calendar c = Calendar.getInstance();
		// One day in milliseconds; the weekly step of 604800000 still fits in an int.
		int step = 86400000;
		if (isweek)
			step = 86400000 * 7;
		// The bound i < s2 + step makes the end date inclusive. A start and end three days apart
		// at the same time of day give four columns; in weekly mode, ends two weeks apart give
		// three.
		for (long i = s1; i < s2 + step; i = i + step) {
			c.setTimeInMillis(i);
			int month = c.get(Calendar.MONTH) + 1;
			int day = c.get(Calendar.DATE);
			String month1 = month < 10 ? "0" + month : "" + month;
			String day1 = day < 10 ? "0" + day : "" + day;
			ExportExcelTitleVO newValue = new ExportExcelTitleVO();
			// The name is date-MM-dd with zero padding. Apart from case, it matches the DATE-MM-DD
			// keys that changeProjectTaskData2ExcelData builds from each period's start date. The
			// display text is unpadded.
			newValue.setName("date-" + month1 + "-" + day1);
			newValue.setDisplayName(month + "月" + day + "日");
			excelUtilVO.getTitleVOList().add(newValue);
		}

		return excelUtilVO;
	}

	/**
	 * Flattens the project detail into three row kinds, each a Hashtable with only its own columns
	 * set: a user row (USERNAME1), a project row (USERNAME2), and one row per task (USERNAME3 plus
	 * the task columns).
	 */
	private Vector changeResloadData2ExcelData(CommandResponse ret) {
		List<ResourceLoad> datas = (List<ResourceLoad>) ret.getData().get(
				"datas");
		Vector v = new Vector();
		for (int i = 0; i < datas.size(); i++) {
			ResourceLoad tmp = datas.get(i);
			Hashtable h = new Hashtable();
			// Keys are upper-cased forms of the genPjTaskTitles names. Hashtable rejects null
			// values, so a null getter result throws NullPointerException.
			h.put(("username1").toUpperCase(), tmp.getUserName());
			v.add(h);

			List<ResourceProject> list = tmp.getLoadList();
			for (int k = 0; k < list.size(); k++) {
				ResourceProject p = list.get(k);
				h = new Hashtable();

				// 加标题行
				h.put(("username2").toUpperCase(), p.getProjectName());
				v.add(h);

				List<ResourceTask> tasks = p.getTasks();
				for (int q = 0; q < tasks.size(); q++) {
					ResourceTask task = tasks.get(q);
					h = new Hashtable();
					h.put(("username3").toUpperCase(),
							task.getTaskName());
					h.put(("taskstatus").toUpperCase(),
							getTextLight(task.getTaskStatus()));
					h.put(("completepercent").toUpperCase(),
							task.getCompletePercent());
					// Only the first ten characters of the planned dates are kept; a shorter value
					// throws StringIndexOutOfBoundsException.
					h.put(("startdate").toUpperCase(), task.getPlanStartDate()
							.substring(0, 10));
					h.put(("enddate").toUpperCase(), task.getPlanEndDate()
							.substring(0, 10));
					h.put(("workduration").toUpperCase(), task.getWorkduration());
					h.put(("workload").toUpperCase(), task.getWorkload());
					h.put(("inchargename").toUpperCase(),
							task.getInchargeName());
					v.add(h);
				}
			}
		}

		return v;
	}

	/**
	 * Same walk as changeResloadData2ExcelData, except the project row is filled but never added
	 * to v, so each user's tasks follow the user row directly.
	 */
	private Vector changeResloadTeamData2ExcelData(CommandResponse ret) {
		List<ResourceLoad> datas = (List<ResourceLoad>) ret.getData().get(
				"datas");
		Vector v = new Vector();
		for (int i = 0; i < datas.size(); i++) {
			ResourceLoad tmp = datas.get(i);
			Hashtable h = new Hashtable();
			h.put(("username1").toUpperCase(), tmp.getUserName());
			v.add(h);

			List<ResourceProject> list = tmp.getLoadList();
			for (int k = 0; k < list.size(); k++) {
				ResourceProject p = list.get(k);
				h = new Hashtable();

				// 项目行不加入导出数据
				h.put(("username2").toUpperCase(), p.getProjectName());

				List<ResourceTask> tasks = p.getTasks();
				for (int q = 0; q < tasks.size(); q++) {
					ResourceTask task = tasks.get(q);
					h = new Hashtable();
					h.put(("username3").toUpperCase(),
							task.getTaskName());
					h.put(("taskstatus").toUpperCase(),
							getTextLight(task.getTaskStatus()));
					h.put(("completepercent").toUpperCase(),
							task.getCompletePercent());
					h.put(("startdate").toUpperCase(), task.getPlanStartDate()
							.substring(0, 10));
					h.put(("enddate").toUpperCase(), task.getPlanEndDate()
							.substring(0, 10));
					h.put(("workduration").toUpperCase(), task.getWorkduration());
					h.put(("workload").toUpperCase(), task.getWorkload());
					h.put(("inchargename").toUpperCase(),
							task.getInchargeName());
					v.add(h);
				}
			}
		}

		return v;
	}

	/**
	 * Maps status codes 0 to 3 to single colour characters (green, yellow, red, grey). Any other
	 * code yields an empty string, and null throws NullPointerException.
	 */
	private String getTextLight(String taskStatus) {
		if (taskStatus.equals("0"))
			return "绿";
		if (taskStatus.equals("1"))
			return "黄";
		if (taskStatus.equals("2"))
			return "红";
		if (taskStatus.equals("3"))
			return "灰";
		return "";
	}

	/**
	 * Ten columns in sheet order; each name is the lower-case form of a key set by
	 * changeResloadData2ExcelData.
	 */
	private ExportExcelUtilVO genPjTaskTitles() {
		ExportExcelUtilVO excelUtilVO = new ExportExcelUtilVO();
		excelUtilVO.setFilename("项目任务承担明细");
		ExportExcelTitleVO objTitle = new ExportExcelTitleVO();
		objTitle.setName("username1");
		objTitle.setDisplayName("名称");
		ExportExcelTitleVO objTitle1 = new ExportExcelTitleVO();
		objTitle1.setName("username2");
		objTitle1.setDisplayName("项目");
		ExportExcelTitleVO objTitle2 = new ExportExcelTitleVO();
		objTitle2.setName("username3");
		objTitle2.setDisplayName("任务");
		ExportExcelTitleVO objTitle3 = new ExportExcelTitleVO();
		objTitle3.setName("taskstatus");
		objTitle3.setDisplayName("进度状况");
		ExportExcelTitleVO objTitle4 = new ExportExcelTitleVO();
		objTitle4.setName("startdate");
		objTitle4.setDisplayName("开始时间");
		ExportExcelTitleVO objTitle5 = new ExportExcelTitleVO();
		objTitle5.setName("enddate");
		objTitle5.setDisplayName("完成时间");
		ExportExcelTitleVO objTitle6 = new ExportExcelTitleVO();
		objTitle6.setName("workduration");
		objTitle6.setDisplayName("工期");
		ExportExcelTitleVO objTitle7 = new ExportExcelTitleVO();
		objTitle7.setName("workload");
		objTitle7.setDisplayName("工时");
		ExportExcelTitleVO objTitle8 = new ExportExcelTitleVO();
		objTitle8.setName("completepercent");
		objTitle8.setDisplayName("完成度");
		ExportExcelTitleVO objTitle9 = new ExportExcelTitleVO();
		objTitle9.setName("inchargename");
		objTitle9.setDisplayName("负责人");

		excelUtilVO.getTitleVOList().add(objTitle);
		excelUtilVO.getTitleVOList().add(objTitle1);
		excelUtilVO.getTitleVOList().add(objTitle2);
		excelUtilVO.getTitleVOList().add(objTitle3);
		excelUtilVO.getTitleVOList().add(objTitle4);
		excelUtilVO.getTitleVOList().add(objTitle5);
		excelUtilVO.getTitleVOList().add(objTitle6);
		excelUtilVO.getTitleVOList().add(objTitle7);
		excelUtilVO.getTitleVOList().add(objTitle8);
		excelUtilVO.getTitleVOList().add(objTitle9);
		return excelUtilVO;
	}

	/**
	 * Same titles as genPjTaskTitles, except objTitle1, the project column, is built but not
	 * added. That gives nine columns, matching rows that carry no project entries.
	 */
	private ExportExcelUtilVO genPjTeamTaskTitles() {
		ExportExcelUtilVO excelUtilVO = new ExportExcelUtilVO();
		excelUtilVO.setFilename("成员承担任务明细");
		ExportExcelTitleVO objTitle = new ExportExcelTitleVO();
		objTitle.setName("username1");
		objTitle.setDisplayName("名称");
		ExportExcelTitleVO objTitle1 = new ExportExcelTitleVO();
		objTitle1.setName("username2");
		objTitle1.setDisplayName("项目");
		ExportExcelTitleVO objTitle2 = new ExportExcelTitleVO();
		objTitle2.setName("username3");
		objTitle2.setDisplayName("任务");
		ExportExcelTitleVO objTitle3 = new ExportExcelTitleVO();
		objTitle3.setName("taskstatus");
		objTitle3.setDisplayName("进度状况");
		ExportExcelTitleVO objTitle4 = new ExportExcelTitleVO();
		objTitle4.setName("startdate");
		objTitle4.setDisplayName("开始时间");
		ExportExcelTitleVO objTitle5 = new ExportExcelTitleVO();
		objTitle5.setName("enddate");
		objTitle5.setDisplayName("完成时间");
		ExportExcelTitleVO objTitle6 = new ExportExcelTitleVO();
		objTitle6.setName("workduration");
		objTitle6.setDisplayName("工期");
		ExportExcelTitleVO objTitle7 = new ExportExcelTitleVO();
		objTitle7.setName("workload");
		objTitle7.setDisplayName("工时");
		ExportExcelTitleVO objTitle8 = new ExportExcelTitleVO();
		objTitle8.setName("completepercent");
		objTitle8.setDisplayName("完成度");
		ExportExcelTitleVO objTitle9 = new ExportExcelTitleVO();
		objTitle9.setName("inchargename");
		objTitle9.setDisplayName("负责人");

		excelUtilVO.getTitleVOList().add(objTitle);
		excelUtilVO.getTitleVOList().add(objTitle2);
		excelUtilVO.getTitleVOList().add(objTitle3);
		excelUtilVO.getTitleVOList().add(objTitle4);
		excelUtilVO.getTitleVOList().add(objTitle5);
		excelUtilVO.getTitleVOList().add(objTitle6);
		excelUtilVO.getTitleVOList().add(objTitle7);
		excelUtilVO.getTitleVOList().add(objTitle8);
		excelUtilVO.getTitleVOList().add(objTitle9);
		return excelUtilVO;
	}

	/**
	 * Per user it adds a header row with name, department and resource type. Four rows follow,
	 * labelled assigned hours, actual timesheet hours, over-allocation and load rate, each with
	 * one cell per period.
	 */
	private Vector changeProjectTaskData2ExcelData(CommandResponse ret) {
		Vector v = new Vector();
		List<ResourceLoad> datas = (List<ResourceLoad>) ret.getData().get(
				"datas");
		for (int i = 0; i < datas.size(); i++) {
			ResourceLoad tmp = datas.get(i);
			Hashtable h = new Hashtable();
			h.put(("username").toUpperCase(), tmp.getUserName());
			h.put(("dptname").toUpperCase(), tmp.getDptName());
			h.put(("resname").toUpperCase(), tmp.getResName());
			v.add(h);

			// Here each load-list element is itself a ResourceLoad that describes one period.
			List<ResourceLoad> list = tmp.getLoadList();
			h = new Hashtable();
			h.put(("workstate").toUpperCase(), "分配工时");
			Hashtable h2 = new Hashtable();
			h2.put(("workstate").toUpperCase(), "实际投入工时");
			Hashtable h3 = new Hashtable();
			h3.put(("workstate").toUpperCase(), "过度分配");
			Hashtable h4 = new Hashtable();
			h4.put(("workstate").toUpperCase(), "负载率");
			for (int k = 0; k < list.size(); k++) {
				ResourceLoad l = list.get(k);
				// substring(4, 10) keeps -MM-dd from a start date in yyyy-MM-dd form, so the key
				// becomes DATE-MM-DD. startDate needs at least ten characters.
				String t = "date" + (l.getStartDate()).substring(4, 10);
				h.put(t.toUpperCase(), l.getAssignWork());
				h2.put(t.toUpperCase(), l.getTimeSheetWork());
				// An over-allocation of zero or less is written as an empty cell; a null or
				// non-numeric value makes parseFloat throw.
				h3.put(t.toUpperCase(), Float.parseFloat(l.getOverAssignWork()) > 0 ? l.getOverAssignWork() : "");
				h4.put(t.toUpperCase(), l.getLr());
			}

			// The four measure rows are added after the loop, always in this order, even when the
			// load list is empty.
			v.add(h);
			v.add(h2);
			v.add(h3);
			v.add(h4);
		}

		return v;
	}

	/**
	 * Emits a three-level tree as flat rows in pre-order: the user, each project, then that
	 * project's tasks. Each node points to its parent through _parent, and the root uses the
	 * string "null". Ids are json_user_<userId>, json_project_<userId>_<projectId> and
	 * json_task_<userId>_<taskId>. The user prefix keeps the same project or task distinct across
	 * users.
	 */
	private void convertPorjctTasks2Json(ResourceLoad data, JSONArray ja) {
		JSONObject json = new JSONObject();
		json.put("userid", data.getUserId());
		json.put("username", data.getUserName());
		// A user or project is a leaf only when it has no children.
		json.put("_is_leaf", data.getLoadList().size() < 1 ? true : false);
		json.put("_parent", "null");
		json.put("_id", "json_user_" + data.getUserId());
		json.put("treeid", "json_user_" + data.getUserId());
		ja.add(json);

		List<ResourceProject> list = data.getLoadList();
		for (int k = 0; k < list.size(); k++) {
			ResourceProject line = list.get(k);
			json = new JSONObject();
			// Project and task ids reuse the userid field, and their names reuse username, so one
			// tree column shows every level.
			json.put("userid", line.getProjectId());
			json.put("username", line.getProjectName());
			json.put("_is_leaf", line.getTasks().size() < 1 ? true : false);
			json.put("_parent", "json_user_" + data.getUserId());
			json.put("_id",
					"json_project_" + data.getUserId() + "_"
							+ line.getProjectId());
			json.put("treeid",
					"json_project_" + data.getUserId() + "_"
							+ line.getProjectId());
			ja.add(json);

			List<ResourceTask> tasks = line.getTasks();
			for (int i = 0; i < tasks.size(); i++) {
				ResourceTask task = tasks.get(i);
				json = new JSONObject();
				json.put("userid", task.getTaskId());
				json.put("username", task.getTaskName());
				json.put("taskstatus", task.getTaskStatus());
				json.put("completepercent", task.getCompletePercent());
				json.put("startdate", task.getPlanStartDate());
				json.put("enddate", task.getPlanEndDate());
				json.put("workduration", task.getWorkduration());
				json.put("workload", task.getWorkload());
				json.put("inchargeid", task.getInchargeId());
				json.put("inchargename", task.getInchargeName());
				json.put("_is_leaf", true);
				json.put("_parent",
						"json_project_" + data.getUserId() + "_"
								+ line.getProjectId());
				json.put("_id",
						"json_task_" + data.getUserId() + "_"
								+ task.getTaskId());
				json.put("treeid",
						"json_task_" + data.getUserId() + "_"
								+ task.getTaskId());
				ja.add(json);
			}
		}
	}

	/**
	 * Two-level variant: project objects are filled but never added to ja, and every task's
	 * _parent is the user node.
	 */
	private void convertPorjctTeamTasks2Json(ResourceLoad data, JSONArray ja) {
		JSONObject json = new JSONObject();
		json.put("userid", data.getUserId());
		json.put("username", data.getUserName());
		// The user's leaf flag depends only on the first project's task count; with no projects it
		// stays true.
		boolean is_leaf = true;
		if(data.getLoadList().size() > 0)
			is_leaf = ((ResourceProject) data.getLoadList().get(0)).getTasks().size() < 1 ? true : false;
		json.put("_is_leaf", is_leaf);
		json.put("_parent", "null");
		json.put("_id", "json_user_" + data.getUserId());
		json.put("treeid", "json_user_" + data.getUserId());
		ja.add(json);

		List<ResourceProject> list = data.getLoadList();
		for (int k = 0; k < list.size(); k++) {
			ResourceProject line = list.get(k);
			json = new JSONObject();
			json.put("userid", line.getProjectId());
			json.put("username", line.getProjectName());
			json.put("_is_leaf", line.getTasks().size() < 1 ? true : false);
			json.put("_parent", "json_user_" + data.getUserId());
			json.put("_id",
					"json_project_" + data.getUserId() + "_"
							+ line.getProjectId());
			json.put("treeid",
					"json_project_" + data.getUserId() + "_"
							+ line.getProjectId());

			// 任务直接挂在成员节点下
			List<ResourceTask> tasks = line.getTasks();
			for (int i = 0; i < tasks.size(); i++) {
				ResourceTask task = tasks.get(i);
				json = new JSONObject();
				json.put("userid", task.getTaskId());
				json.put("username", task.getTaskName());
				json.put("taskstatus", task.getTaskStatus());
				json.put("completepercent", task.getCompletePercent());
				json.put("startdate", task.getPlanStartDate());
				json.put("enddate", task.getPlanEndDate());
				json.put("workduration", task.getWorkduration());
				json.put("workload", task.getWorkload());
				json.put("inchargeid", task.getInchargeId());
				json.put("inchargename", task.getInchargeName());
				json.put("_is_leaf", true);
				json.put("_parent", "json_user_" + data.getUserId());
				json.put("_id",
						"json_task_" + data.getUserId() + "_"
								+ task.getTaskId());
				json.put("treeid",
						"json_task_" + data.getUserId() + "_"
								+ task.getTaskId());
				ja.add(json);
			}
		}
	}

	/**
	 * Resource-load grid payload: root from convertList, totalProperty from rowTotal as a string.
	 */
	private String genRsLoadString(com.galnevia.command.CommandResponse ret) {
		JSONObject json = new JSONObject();
		json.put("root",
				convertList((List<ResourceLoad>) ret.getData().get("datas")));
		json.put("totalProperty", ret.getData().get("rowTotal").toString());
		json.put("successProperty", true);
		return json.toString();
	}

	/**
	 * Checks, in order, for a null response, the fail flag and the exception flag, and records the
	 * first match as errorMessage. The !isError guards stop at the first hit, which also keeps a
	 * null ret from being dereferenced.
	 */
	private boolean isError(com.galnevia.command.CommandResponse ret,
			HttpServletRequest httpservletrequest) {
		boolean isError = false;

		if (!isError && ret == null) {
			isError = true;
			httpservletrequest.setAttribute("errorMessage", "没有完成调用");
		}
		if (!isError && ret.getFailFlag()) {
			isError = true;
			httpservletrequest.setAttribute("errorMessage", "调用错误信息!"
					+ ret.getRetMsg());
		}
		if (!isError && ret.getIsException()) {
			isError = true;
			httpservletrequest.setAttribute("errorMessage", "调用异常信息!"
					+ ret.getRetMsg());
		}
		return isError;
	}

	/**
	 * Each user contributes five consecutive rows.
	 */
	private JSONArray convertList(List<ResourceLoad> data) {
		JSONArray ja = new JSONArray();
		for (ResourceLoad line : data) {
			convertResourceLoad2Json(line, ja);
		}
		System.out.println(ja.toString());
		return ja;
	}

	/**
	 * Writes one user row, then the four measure rows; childnum 4 tells the client how many rows
	 * follow the user row. Over-allocated cells get a trailing # marker, while the Excel export
	 * writes the bare number.
	 */
	private void convertResourceLoad2Json(ResourceLoad data, JSONArray ja) {
		JSONObject json = new JSONObject();
		json.put("userid", data.getUserId());
		json.put("username", data.getUserName());
		json.put("dptid", data.getDptId());
		json.put("dptname", data.getDptName());
		json.put("resid", data.getResId());
		json.put("resname", data.getResName());
		json.put("childnum", 4);
		ja.add(json);

		List<ResourceLoad> list = data.getLoadList();
		JSONObject json2 = new JSONObject();
		json2.put("workstate", "分配工时");
		JSONObject json3 = new JSONObject();
		json3.put("workstate", "实际投入工时");
		JSONObject json4 = new JSONObject();
		json4.put("workstate", "过度分配");
		JSONObject json5 = new JSONObject();
		json5.put("workstate", "负载率");
		for (int k = 0; k < list.size(); k++) {
			ResourceLoad l = list.get(k);
			// For a start date in yyyy-MM-dd form this gives date-MM-dd, left lower-case here,
			// unlike the export keys.
			String t = "date" + (l.getStartDate()).substring(4, 10);
			json2.put(t, l.getAssignWork());
			json3.put(t, l.getTimeSheetWork());
			json4.put(t, Float.parseFloat(l.getOverAssignWork()) > 0 ? l.getOverAssignWork() + "#" : "");
			json5.put(t, l.getLr());
		}

		ja.add(json2);
		ja.add(json3);
		ja.add(json4);
		ja.add(json5);
	}

	/**
	 * Boolean.valueOf is true only for "true", ignoring case. A missing or different value gives
	 * false, which means daily columns.
	 */
	private boolean isWeek(HttpServletRequest httpservletrequest) {
		return Boolean.valueOf(httpservletrequest
				.getParameter("isweek"));
	}

	/**
	 * Copies the filter parameters into param. Absent parameters are stored as null, except
	 * quickSearchText, which becomes an empty string.
	 */
	private void setServiceParamters(HashMap param,
			HttpServletRequest httpservletrequest) {
		String withpage = httpservletrequest.getParameter("withpage");
		String dptskey = httpservletrequest.getParameter("dptskey");
		String subdpt = httpservletrequest.getParameter("subdpt");
		String sdate = httpservletrequest.getParameter("sdate");
		String edate = httpservletrequest.getParameter("edate");
		String start = httpservletrequest.getParameter("start");
		// start and limit default to 1, so a request without paging gets pageNo 1/1 + 1 = 2 and
		// pageSize 1.
		if (start == null)
			start = "1";
		String limit = httpservletrequest.getParameter("limit");
		if (limit == null)
			limit = "1";
		String resourcetypes = httpservletrequest
				.getParameter("resourcetypes");
		String scale = httpservletrequest.getParameter("timeInterval");
		String userId = httpservletrequest.getParameter("userId");
		String projectId = httpservletrequest.getParameter("projectId");
		if (httpservletrequest.getParameter("quickSearchText") != null)
			param.put("quickSearchText",
					httpservletrequest.getParameter("quickSearchText"));
		else
			param.put("quickSearchText", "");
		// Turns a 0-based row offset into a 1-based page by integer division. start=20 with
		// limit=10 gives 3, and start=25 also gives 3. limit=0 throws ArithmeticException.
		param.put(
				"pageNo",
				String.valueOf((Integer.parseInt(start) / Integer
						.parseInt(limit)) + 1));
		param.put("pageSize", limit);
		param.put("dptskey", dptskey);
		param.put("subdpt", subdpt);
		param.put("sdate", sdate);
		param.put("edate", edate);
		param.put("resourcetypes", resourcetypes);
		param.put("timeInterval", scale);
		param.put("userId", userId);
		param.put("withpage", withpage);
		param.put("projectId", projectId);
	}

	private HashMap parseIDs(HttpServletRequest httpservletrequest) {
		String[] ids = httpservletrequest
				.getParameterValues("ids[]");
		HashMap param = new HashMap();
		param.put("ids", ids);
		return param;
	}

	private void dumpRProjectTaskExcel() {
	}

	private void dumpRsLoadTaskExcel() {
	}

	/**
	 * Writes and closes the response writer. Callers return null afterwards, so no forward touches
	 * the committed response.
	 */
	private void Write2Page(String result,
			HttpServletResponse httpservletresponse) throws IOException {
		PrintWriter out = httpservletresponse.getWriter();
		out.write(result);
		out.close();
	}

	/**
	 * Passes the titles and rows to ExportExcelUtil and returns the file name it reports. data
	 * must be a Vector, or the cast throws ClassCastException.
	 */
	private String getExelName(ExportExcelUtilVO excelUtilVO,
			List data) throws Exception {
		ExportExcelUtil excelUtil = new ExportExcelUtil();
		return excelUtil.exportExcel(excelUtilVO, (Vector) data);
	}

}
