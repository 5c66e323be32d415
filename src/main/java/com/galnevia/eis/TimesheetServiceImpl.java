/*
 * Serves a user's weekly timesheet as XML and takes edited XML back to save it. It converts
 * between XML elements and MyTaskTimesheetVO objects, and reaches backend commands through
 * TranUtil.doProcess. The read path resolves the user code to an id, fetches the week's tasks from
 * myWorkService and writes one item per task with seven Normal and seven Over day entries. The
 * write path parses the XML and resolves each item's project, task and timesheet ids through
 * eisUtilsService lookups, creating a task when needed, then submits the non-empty items in one
 * call. The private lookups return a fail result XML string in place of an id when a command
 * throws, so callers check each result is all digits before using it.
 */
package com.galnevia.eis;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DateUtil2;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.parameter.DictionaryPara;
import com.galnevia.parameter.ParaInfo;
import com.galnevia.parameter.ParameterManager;
import com.galnevia.process.mywork.vo.MyTaskTimesheetVO;
import com.galnevia.process.mywork.vo.MyTimesheetVO;
import com.galnevia.process.wbs.phase.vo.PhaseVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

import java.io.StringReader;

/**
 * Holds no per-call state; the shared logger and the ParameterManager singleton are its only
 * fields, and the latter supplies the TK_TASKTYPE dictionary used to map task type numbers to
 * names in both directions.
 */
public class TimesheetServiceImpl implements ITimesheetService {
	private static ILogger log = LoggerManager.getInstance().create(
			TimesheetServiceImpl.class.getName());
	private ParameterManager pm = ParameterManager.getInstance();

	/**
	 * Asks the getProjectid command for the id of a project code. It returns the id string, or a
	 * fail result XML string when the command throws or the id is null or "0". Callers tell the
	 * two apart with a digits-only match, since the XML always contains non-digit characters.
	 */
	private String getProjectIdByCode(String projectcode, TranUtil util,
			UserInfo user) {
		CommandResponse rp = null;
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("projectcode", projectcode);

		try {
			rp = util.doProcess(data, "getProjectid", "eisUtilsService", user);
		} catch (CommandException e) {
			log.error("[接口调用异常][" + e.getMessage() + "]");
			return "<result type=\"fail\" msg=\"exception:" + e.getMessage()
					+ "\"/>";
		}
		String projectid = (String) (rp.getData().get("projectid") == null ? null
				: rp.getData().get("projectid"));

		// An id of "0" is treated like a missing id, meaning the project code is unknown.
		if (projectid == null || projectid.trim().equals("0")) {
			log.error("[接口调用异常][项目不存在][" + projectcode + "]");
			return "<result type=\"fail\" msg=\"error:[项目不存在][" + projectcode
					+ "]\"/>";
		}

		return projectid;
	}

	/**
	 * Looks up a task by WBS code within one project, with the same return contract as
	 * getProjectIdByCode, so an unknown WBS code yields fail XML rather than "0".
	 */
	private String getTaskid(String wbscode, String projectid, TranUtil util,
			UserInfo user) {
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("wbscode", wbscode);
		data.put("projectid", projectid);

		CommandResponse rp = null;
		try {
			rp = util.doProcess(data, "getTaskid", "eisUtilsService", user);
		} catch (CommandException e) {
			log.error("[接口调用异常][" + e.getMessage() + "]");
			return "<result type=\"fail\" msg=\"exception:" + e.getMessage()
					+ "\"/>";
		}
		String id = (String) (rp.getData().get("id") == null ? null : rp
				.getData().get("id"));

		if (id == null || id.trim().equals("0")) {
			log.error("[接口调用异常][任务不存在][" + wbscode + "]");
			return "<result type=\"fail\" msg=\"error；[任务不存在][" + wbscode
					+ "]\"/>";
		}

		return id;
	}

	/**
	 * Finds a task by name, user, project and the week bounds as raw strings. Unlike the WBS
	 * lookup, not finding it returns "0" so the caller can create the task; only a command
	 * exception yields fail XML. userid and projectid must be numeric because they are converted
	 * to Integer and Long first.
	 */
	private String getTaskid(String userid, String projectid, String startdate,
			String enddate, String taskname, TranUtil util, UserInfo user) {
		CommandResponse rp = null;
		HashMap<String, Object> data = new HashMap<String, Object>();

		data.put("userid", new Integer(userid));
		data.put("projectid", new Long(projectid));
		data.put("taskname", taskname);
		data.put("startDate", startdate);
		data.put("endDate", enddate);
		try {
			rp = util.doProcess(data, "getTaskid123", "eisUtilsService", user);
		} catch (CommandException e) {
			log.error("[接口调用异常][" + e.getMessage() + "]");
			return "<result type=\"fail\" msg=\"exception:" + e.getMessage()
					+ "\"/>";
		}

		String id = (String) (rp.getData().get("id") == null ? null : rp
				.getData().get("id"));

		if (id == null || id.trim().equals("0")) {
			log.error("[接口调用异常][任务不存在][" + taskname + "]");
			return "0";
		}

		return id;
	}

	/**
	 * Creates a task for the user in the project, sending the week bounds parsed as yyyy-MM-dd
	 * dates. It returns the id array from the response, or null when the command throws or returns
	 * no id; the caller uses only element 0.
	 */
	private long[] addTimesheetTask(String userid, String projectid,
			String startdate, String enddate, String taskname, TranUtil util,
			UserInfo user) {
		CommandResponse rp = null;
		HashMap<String, Object> data = new HashMap<String, Object>();

		data.put("userid", new Integer(userid));
		data.put("projectid", new Long(projectid));
		data.put("taskname", taskname);
		data.put("startDate", DateUtil2.parseDateFormat(startdate, "yyyy-MM-dd"));
		data.put("endDate", DateUtil2.parseDateFormat(enddate, "yyyy-MM-dd"));
		String errstr = null;
		try {
			rp = util
					.doProcess(data, "addTimesheetTask", "eisUtilsService", user);
		} catch (CommandException e) {

			log.error("[接口调用异常][" + e.getMessage() + "]");

			return null;
		}
		long id[] = (long[]) (rp.getData().get("id") == null ? null : rp
				.getData().get("id"));

		return id;
	}

	/**
	 * Finds the timesheet record of a task for the week. Not found returns "0", which passes the
	 * caller's digit check, so the item continues with timesheet id 0.
	 */
	private String getTimesheetid(String taskid, String startdate,
			String enddate, TranUtil util, UserInfo user) {
		CommandResponse rp = null;

		HashMap<String, String> data = new HashMap<String, String>();
		data.put("taskid", taskid);
		data.put("startDate", startdate);
		data.put("endDate", enddate);
		try {
			rp = util.doProcess(data, "getTimesheetid", "eisUtilsService", user);
		} catch (CommandException e) {
			log.error("[接口调用异常][" + e.getMessage() + "]");
			return "<result type=\"fail\" msg=\"exception:" + e.getMessage()
					+ "\"/>";
		}
		String id = (String) (rp.getData().get("id") == null ? null : rp
				.getData().get("id"));

		if (id == null || id.trim().equals("0")) {
			log.error("[接口调用异常][工单不存在][" + taskid + "_" + startdate + "_"
					+ enddate + "]");
			return "0";
		}

		return id;
	}

	/**
	 * Maps a user code to a numeric user id. An unknown code or a command exception produces fail
	 * XML, which both public methods return unchanged.
	 */
	private String getUserIdByCode(String usercode, TranUtil util, UserInfo user) {
		HashMap<String, String> data = new HashMap<String, String>();

		data.put("code", usercode);

		CommandResponse rp = null;
		try {
			rp = util.doProcess(data, "getUserid", "eisUtilsService", user);
		} catch (CommandException e) {
			log.error("[接口调用异常][" + e.getMessage() + "]");
			return "<result type=\"fail\" msg=\"exception:" + e.getMessage()
					+ "\"/>";
		}
		String id = (String) (rp.getData().get("id") == null ? null : rp
				.getData().get("id"));

		if (id == null || id.trim().equals("0")) {
			log.error("[接口调用异常][用户不存在][" + usercode + "]");
			return "<result type=\"fail\" msg=\"error；[用户不存在][" + usercode
					+ "]\"/>";
		}

		return id;
	}

	/**
	 * Returns the project's phases, or null on a command exception or when the response has no
	 * list; the caller treats null as having no phases.
	 */
	private List getPhaseList(String projectid, TranUtil util, UserInfo user) {
		CommandResponse rp = null;
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("projectid", projectid);

		try {
			rp = util.doProcess(data, "getPhaseList", "eisUtilsService", user);
		} catch (CommandException e) {
			log.error("[接口调用异常][" + e.getMessage() + "]");
			return null;
		}

		List list = (List) (rp.getData().get("list") == null ? null : rp
				.getData().get("list"));
		if (list == null) {
			log.error("[接口调用异常][阶段未定义][" + projectid + "]");
			return null;
		} else
			return list;
	}

	/**
	 * Builds the week's timesheet XML for a user. The week containing date (yyyy-MM-dd) is bounded
	 * by DateUtil2's first and last day of week. Those bounds go to the gettimesheet command as
	 * Date objects and into the resource element as formatted strings.
	 */
	@Override
	public String getTimeSheetInfo(String date, String usercode) {
		String id = "1";
		if (date != null && usercode != null) {
			CommandResponse rp = null;
			log.debug("getTimeSheetInfo:" + date + "," + usercode);
			HashMap<String, Object> data = new HashMap<String, Object>();
			Date startdate = DateUtil2.getFirstDayOfWeek1(DateUtil2
					.parseDateFormat(date, "yyyy-MM-dd"));
			String startstr = DateUtil2.getDateFormat(startdate, "yyyy-MM-dd");
			data.put("startdate", startdate);
			Date enddate = DateUtil2.getLastDayOfWeek1(DateUtil2
					.parseDateFormat(date, "yyyy-MM-dd"));
			String endstr = DateUtil2.getDateFormat(enddate, "yyyy-MM-dd");
			data.put("enddate", enddate);

			TranUtil util = new TranUtil();
			UserInfo user = new UserInfo();
			// Backend commands run as a UserInfo whose id is set to "1", not as the user being
			// reported on.
			user.setUserID(id);
			// 取用户id
			String userid = getUserIdByCode(usercode, util, user);
			// Anything other than digits is the lookup's fail XML, passed back as this method's
			// result.
			if (!userid.matches("\\d*"))
				return userid;
			data.put("theuserid", new Integer(userid));
			String errstr = null;
			try {
				rp = util
						.doProcess(data, "gettimesheet", "myWorkService", user);
			} catch (CommandException e) {

				log.error("[接口调用异常][" + e.getMessage() + "]");

				return "<result type=\"fail\" msg=\"exception:" + e.getMessage()
						+ "\"/>";

			}
			// A response flagged as failed becomes a fail result carrying its message.
			if (rp != null) {
				if (rp.getFailFlag()) {
					log.error("[接口调用错误][" + rp.getRetMsg() + "]");
					return "<result type=\"fail\" msg=\"error:" + rp.getRetMsg()
							+ "\"/>";
				}
			}

			HashMap resultData = rp.getData();
			MyTimesheetVO timesheet = (MyTimesheetVO) resultData
					.get("mytimesheetlist");

			int approvalmode = ((Integer) resultData.get("timesheetapprovalmode"))
					.intValue();

			Document document = DocumentHelper.createDocument();

			// Output shape is timesheet > resource(code, startDate, endDate) > item, where each
			// item holds task attributes plus fourteen day children.
			Element nodeElement = document
					.addElement("timesheet")
					.addElement("resource")
					.addAttribute("code", usercode)
					.addAttribute("startDate", startstr)
					.addAttribute("endDate", endstr);

			ArrayList array = timesheet.getTaskArray();

			// Item ids count only the items emitted, so skipped rows leave no gaps. For example,
			// tasks with taskid 0, 5 and 9 produce items with ids 1 and 2.
			int sequence = 1;
			// Each TK_TASKTYPE entry pairs a display name with a numeric value kept as text.
			List para = ((DictionaryPara) pm.getPara("DictionaryPara"))
					.getValue("TK_TASKTYPE");
			for (int i = 0; i < array.size(); i++) {
				MyTaskTimesheetVO taskTimesheetVO = (MyTaskTimesheetVO) array
						.get(i);
				// if it is project time, ignore
				if (taskTimesheetVO.taskid > 0) {
					Element element2 = nodeElement.addElement("item");
					element2.addAttribute("id", Integer.toString(sequence++));

					element2.addAttribute(
							"wbscode",
							taskTimesheetVO.taskcode == null ? ""
									: taskTimesheetVO.taskcode).addAttribute(
							"taskname", taskTimesheetVO.taskname);

					element2.addAttribute(
							"projectcode",
							taskTimesheetVO.projectcode == null ? ""
									: taskTimesheetVO.projectcode)
							.addAttribute("projectname",
									taskTimesheetVO.projectname)
							.addAttribute(
									"remark",
									taskTimesheetVO.remark == null ? ""
											: taskTimesheetVO.remark);

					// Days are numbered 1 to 7 in both the Id attributes and the VO getters.
					// Normal and Over elements alternate per day, which the update path does not
					// rely on, because it collects each kind separately.
					for (int day = 1; day <= 7; day++) {
						Element nEle = element2.addElement("Normal");
						Element oEle = element2.addElement("Over");
						nEle.addAttribute("Id", String.valueOf(day));
						nEle.addAttribute("Value",
								Double.toString(taskTimesheetVO.getNormalTime(day)));

						oEle.addAttribute("Id", String.valueOf(day));
						oEle.addAttribute("Value",
								Double.toString(taskTimesheetVO.getOverTime(day)));

					}

					String tasktype = null;
					String taskphase = null;

					// 获取任务的类型

					for (int k = 0; k < para.size(); k++) {
						ParaInfo pi = (ParaInfo) para.get(k);

						// pi.value must parse as an integer. When several entries share the task's
						// type, the last one supplies the name; no match leaves tasktype empty.
						if (Integer.parseInt(pi.value) == taskTimesheetVO.taskType) {
							tasktype = pi.name;
						}
					}

					// Phases come from the timesheet VO keyed by the task's project, so each phase
					// name is looked up within that task's own project.
					List itemlist = timesheet.getPhaseList(taskTimesheetVO.projectid);

					// 获取阶段名
					for (int j = 0; j < itemlist.size(); j++) {
						PhaseVO phasevo = (PhaseVO) itemlist.get(j);
						if (phasevo.phaseid == taskTimesheetVO.taskPhase) {
							taskphase = phasevo.phasename;
						}
					}

					// Unresolved type and phase are written as empty strings rather than left out,
					// so every item carries the same attributes.
					if (tasktype != null) {
						element2.addAttribute("tasktype", tasktype);
					} else {
						element2.addAttribute("tasktype", "");
					}
					if (taskphase != null) {
						element2.addAttribute("taskphase", taskphase);
					} else {
						element2.addAttribute("taskphase", "");
					}
					// Only status 1 counts as submitted or approved; any other value is reported
					// as not submitted or not approved.
					if (taskTimesheetVO.submitstat == 1) {
						element2.addAttribute("submitstat", "已提交");
					} else {
						element2.addAttribute("submitstat", "未提交");
					}
					if (taskTimesheetVO.approvalstat == 1) {
						element2.addAttribute("approvalstat", "已审批");
					} else {
						element2.addAttribute("approvalstat", "未审批");
					}

					// The checks run in order and the first match wins. isopitem 1 or 2 overrides
					// the timesheet mode; otherwise timesheetmode 2 or 4 is split on effortmode 2
					// (automatic tracking) versus anything else (manual). Example: isopitem 0,
					// timesheetmode 4, effortmode 1 gives 报工到项目+任务，手动跟踪. A combination matching no
					// branch writes no pjmode attribute.
					if (taskTimesheetVO.isopitem == 1) {
						element2.addAttribute("pjmode", "日常运作");
					} else if (taskTimesheetVO.isopitem == 2) {
						element2.addAttribute("pjmode", "公共活动");
					} else if (taskTimesheetVO.timesheetmode == 2
							&& taskTimesheetVO.effortmode == 2) {
						element2.addAttribute("pjmode", "报工到任务，自动跟踪");
					} else if (taskTimesheetVO.timesheetmode == 2
							&& taskTimesheetVO.effortmode != 2) {
						element2.addAttribute("pjmode", "报工到任务，手动跟踪");
					} else if (taskTimesheetVO.timesheetmode == 1) {
						element2.addAttribute("pjmode", "报工到项目");
					} else if (taskTimesheetVO.timesheetmode == 4
							&& taskTimesheetVO.effortmode == 2) {
						element2.addAttribute("pjmode", "报工到项目+任务，自动跟踪");
					} else if (taskTimesheetVO.timesheetmode == 4
							&& taskTimesheetVO.effortmode != 2) {
						element2.addAttribute("pjmode", "报工到项目+任务，手动跟踪");
					}

					// Zero percent, zero remaining work and a null forecast finish are written as
					// empty strings. The update path reads empty back as 0 or as an unset date, so
					// these values round-trip.
					if (taskTimesheetVO.percent != 0) {
						element2.addAttribute("Complete",
								String.valueOf(taskTimesheetVO.percent));
					} else {
						element2.addAttribute("Complete", "");
					}

					if (taskTimesheetVO.forecastfinish != null) {
						element2.addAttribute("EndDate",
								DateUtil2.getDateDayFormat(taskTimesheetVO.forecastfinish));
					} else {
						element2.addAttribute("EndDate", "");
					}

					if (taskTimesheetVO.remainwork != 0) {
						element2.addAttribute("Remain",
								String.valueOf(taskTimesheetVO.remainwork));
					} else {
						element2.addAttribute("Remain", "");
					}

					if (taskTimesheetVO.remark != null) {
						element2.addAttribute("Remark",
								taskTimesheetVO.remark);
					} else {
						element2.addAttribute("Remark", "");
					}
				}
			}

			return document.asXML();
		}

		// Reached only when date or usercode is null.
		return "<result type=\"fail\" msg=\"参数错误:" + date + "||" + usercode
				+ "\"/>";

	}

	/**
	 * Saves a week's timesheet from XML in the shape getTimeSheetInfo produces. Each item is
	 * resolved to project, task and timesheet ids, filled from its attributes and day entries, and
	 * collected. The first failing item ends the call with its fail result before anything is
	 * submitted. On success, all kept items go to submittimesheet in one call together with the
	 * week bounds.
	 */
	@Override
	public String udpateTimeSheetInfo(String xml) {
		String userid = "1";
		if (xml == null) {
			return "<result type=\"fail\" msg=\"参数错误:" + xml + "\"/>";
		}
		log.debug("udpateTimeSheetInfo:" + xml);
		TranUtil util = new TranUtil();
		UserInfo user = new UserInfo();
		user.setUserID(userid);
		Document document = null;
		HashMap<String, Object> data = new HashMap<String, Object>();

		try {
			SAXReader reader = new SAXReader();
			// With external entities and external DTD loading turned off, the parser neither
			// fetches nor expands content that the input names.
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			document = reader.read(new StringReader(xml));
		} catch (DocumentException e1) {
			e1.printStackTrace();
			log.error("[接口调用异常][" + e1.getMessage() + "]");
			// The result is built with dom4j, so the exception message is escaped as an attribute
			// value.
			return DocumentHelper.createElement("result").addAttribute("type", "fail")
					.addAttribute("msg", "[接口调用异常]" + e1.getMessage()).asXML();
		} catch (SAXException e1) {
			log.error("[接口调用异常][" + e1.getMessage() + "]");
			return "<result type=\"fail\" msg=\"[接口调用异常]" + e1.getMessage()
					+ "\"/>";
		}
		// The XPath takes the first resource under any timesheet element; a document without one
		// fails.
		Element timesheetElement = (Element) document
				.selectSingleNode("//timesheet/resource");

		if (timesheetElement == null) {
			log.error("[XML文件内容错误][XML缺少<resource>]");
			return "<result type=\"fail\" msg=\"[XML文件内容错误][XML缺少<resource>]\"/>";
		}
		String usercode = null;
		usercode = timesheetElement.attributeValue("code");
		if (usercode == null) {
			log.error("[XML文件内容错误][缺少用户编码]");
			return "<result type=\"fail\" msg=\"[XML文件内容错误][缺少用户编码]\"/>";
		}

		userid = getUserIdByCode(usercode, util, user);
		if (!userid.matches("\\d*"))
			return userid;
		data.put("theuserid", new Integer(userid));

		String startdate = null;
		String enddate = null;

		// The week bounds are not checked here. They feed the task and timesheet lookups as raw
		// strings and are parsed as yyyy-MM-dd only for the final submit.
		startdate = timesheetElement.attributeValue("startDate");
		enddate = timesheetElement.attributeValue("endDate");

		// 下面开始获取Element对象
		Element itemElement = null;

		Iterator it = timesheetElement.elementIterator("item");
		MyTaskTimesheetVO taskTimesheetVO = null;
		ArrayList<MyTaskTimesheetVO> taskTimesheetList = new ArrayList<MyTaskTimesheetVO>();
		List para = ((DictionaryPara) pm.getPara("DictionaryPara"))
				.getValue("TK_TASKTYPE");
		while (it.hasNext()) {
			// 工作表里任务所属的项目ID
			itemElement = (Element) it.next();
			taskTimesheetVO = new MyTaskTimesheetVO();
			// -1 means no type. It stays when tasktype is absent or matches no dictionary name.
			taskTimesheetVO.taskType = -1;
			String pjmode = itemElement.attributeValue("pjmode");
			String projectcode = itemElement
					.attributeValue("projectcode");
			String wbscode = itemElement.attributeValue("wbscode");
			String taskname = itemElement.attributeValue("taskname");

			// Every item needs a resolvable project code; an unknown code returns the lookup's
			// fail XML at once.
			String projectid = getProjectIdByCode(projectcode, util, user);
			if (projectid == null || !projectid.matches("\\d*"))
				return projectid;
			taskTimesheetVO.projectid = Integer.parseInt(projectid);

			// Items labelled 日常运作, 公共活动 or 报工到项目 are matched by task name for this user and week,
			// and the task is created when none exists. All other items, including those with no
			// pjmode, must name an existing task by WBS code.
			if (pjmode != null
					&& (pjmode.equals("日常运作") || pjmode.equals("公共活动")
							|| pjmode.equals("报工到项目"))) {
				String taskid = getTaskid(userid, projectid, startdate, enddate,
						taskname, util, user);
				if (taskid != null && !taskid.matches("\\d*"))
					return taskid;

				// A "0" from the name lookup means the task does not exist yet, so one is created
				// and its first returned id is used.
				if (taskid == null || taskid.trim().equals("0")) {
					long taskids[] = addTimesheetTask(userid, projectid,
							startdate, enddate, taskname, util, user);
					if (taskids != null) {
						taskid = "" + taskids[0];
					} else {
						return "<result type=\"fail\" msg=\"error:[任务创建失败]\"/>";
					}
				}

				taskTimesheetVO.taskid = Long.parseLong(taskid);

				String timesheetid = getTimesheetid(taskid, startdate, enddate,
						util, user);

				if (timesheetid == null || !timesheetid.matches("\\d*"))
					return timesheetid;

				taskTimesheetVO.timesheetid = Long.parseLong(timesheetid);
			} else {

				// The WBS lookup reports not found as fail XML, so a missing task ends the call
				// here.
				String taskid = getTaskid(wbscode, projectid, util, user);
				if (taskid == null || !taskid.matches("\\d*")) {
					return taskid;
				}

				taskTimesheetVO.taskid = Long.parseLong(taskid);

				String timesheetid = getTimesheetid(taskid, startdate, enddate,
						util, user);
				if (timesheetid == null || !timesheetid.matches("\\d*"))
					return timesheetid;

				taskTimesheetVO.timesheetid = Long.parseLong(timesheetid);

			}

			taskTimesheetVO.projectname = itemElement
					.attributeValue("projectname");
			taskTimesheetVO.taskname = itemElement
					.attributeValue("taskname");

			taskTimesheetVO.remark = itemElement
					.attributeValue("Remark");

			// A blank or missing Complete or Remain reads as 0; any other text must parse as a
			// double, or a NumberFormatException leaves the method.
			if (itemElement.attributeValue("Complete") == null
					|| itemElement.attributeValue("Complete").trim()
					.equals("")) {
				taskTimesheetVO.percent = 0;
			} else {
				taskTimesheetVO.percent = Double
						.parseDouble(itemElement
								.attributeValue("Complete"));
			}
			if (itemElement.attributeValue("Remain") == null
					|| itemElement.attributeValue("Remain").trim()
					.equals("")) {
				taskTimesheetVO.remainwork = 0;
			} else {
				taskTimesheetVO.remainwork = Double
						.parseDouble(itemElement
								.attributeValue("Remain"));
			}

			// 获取任务的类型
			if (itemElement.attributeValue("tasktype") != null
					&& !itemElement.attributeValue("tasktype")
							.equals("")) {
				String tasktype = null;
				// Reverse of the read path: the item's type name is matched against dictionary
				// names, and the last match's value, trimmed, must be an integer.
				for (int k = 0; k < para.size(); k++) {
					ParaInfo pi = (ParaInfo) para.get(k);
					if (pi.name.equals(itemElement
							.attributeValue("tasktype"))) {
						tasktype = pi.value;
					}
				}
				if (tasktype != null)
					taskTimesheetVO.taskType = Integer.parseInt(tasktype
							.trim());
			}

			// 根据任务阶段名和项目ID找到任务阶段ID
			if (itemElement.attributeValue("taskphase") != null
					&& !itemElement.attributeValue("taskphase")
							.equals("")) {

				// phaseid stays 0 when the phase list is null or no phase has this name, so
				// taskPhase becomes 0.
				long phaseid = 0;
				// 获取阶段信息
				List itemlist = getPhaseList(projectid, util, user);
				// 获取阶段名
				for (int j = 0; itemlist != null && j < itemlist.size(); j++) {
					PhaseVO phasevo = (PhaseVO) itemlist.get(j);
					if (phasevo.phasename.equals(itemElement
							.attributeValue("taskphase"))) {
						// 通过循环找到数据库对应的阶段ID
						phaseid = phasevo.phaseid;
					}
				}
				taskTimesheetVO.taskPhase = (int) phaseid;
			}

			String forecastfinish = (itemElement
					.attributeValue("EndDate"));
			// An empty EndDate, as written for a null forecast, leaves forecastfinish unset.
			if (forecastfinish != null && !forecastfinish.equals(""))
				taskTimesheetVO.forecastfinish = DateUtil2.parseDateFormat(
						forecastfinish, "yyyy-MM-dd");

			List nor = itemElement.elements("Normal");
			// An item must carry exactly seven Normal and seven Over children; for example, six
			// Normal elements fail the whole request.
			if (nor != null && nor.size() != 7) {
				log.error("[XML内容错误][周报工正常天数不等于7]");
				return "<result type=\"fail\" msg=\"[XML内容错误][周报工正常天数不等于7]\"/>";
			}

			List over = itemElement.elements("Over");
			if (over != null && over.size() != 7) {
				log.error("[XML内容错误][周报工加班天数不等于7]");
				return "<result type=\"fail\" msg=\"[XML内容错误][周报工加班天数不等于7]\"/>";
			}

			// Day numbers come from position, not from the Id attributes: the i-th Normal pairs
			// with the i-th Over and is stored as day i+1. Each Value must parse as a double.
			double total = 0;
			for (int i = 0; i < nor.size(); i++) {

				Element nElt = (Element) nor.get(i);
				Element oElt = (Element) over.get(i);

				double nhours = Double.parseDouble(nElt
						.attributeValue("Value"));
				double ohours = Double.parseDouble(oElt
						.attributeValue("Value"));

				taskTimesheetVO.addTimeSheet(i + 1, nhours, ohours, -1, "");
				total += nhours;
				total += ohours;

			}

			// Items with no hours, no percent and no remaining work are dropped. For example, 8
			// normal hours on days 1 to 5 give a total of 40 and the item is kept, while all zero
			// hours with blank Complete and Remain are skipped. A task created for a dropped item
			// stays created but is not submitted.
			if (total == 0 && taskTimesheetVO.percent == 0
					&& taskTimesheetVO.remainwork == 0)
				continue;
			taskTimesheetList.add(taskTimesheetVO);

		}

		// The week bounds sent to submit come from the resource attributes, not from the items.
		data.put("startdate", DateUtil2.parseDateFormat(startdate, "yyyy-MM-dd"));
		data.put("enddate", DateUtil2.parseDateFormat(enddate, "yyyy-MM-dd"));
		data.put("tasklist", taskTimesheetList);

		CommandResponse rp = null;
		try {
			rp = util
					.doProcess(data, "submittimesheet", "myWorkService", user);
		} catch (CommandException e) {
			log.error("[接口调用异常][" + e.getMessage() + "]");
			return "<result type=\"fail\" msg=\"exception:" + e.getMessage()
					+ "\"/>";
		}
		// Only a response flagged as failed is reported as an error; otherwise the method returns
		// success with an empty message.
		if (rp != null) {
			if (rp.getFailFlag()) {
				log.error("[接口调用错误][" + rp.getRetMsg() + "]");
				return "<result type=\"fail\" msg=\"error:" + rp.getRetMsg()
						+ "\"/>";
			}
		}
		return "<result type=\"success\" msg=\"\"/>";
	}

}
