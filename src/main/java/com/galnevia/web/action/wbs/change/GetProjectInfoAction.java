/*
 * Prepares a new project property form, prefilled from a source record such as a change, defect or
 * task sheet. The action picks a property service from typeID and from, then calls
 * initProjectPropertyRequest with the session user. If the returned ProjectVO has no name, the
 * action fills its name, description, parent and dates from the request. It then puts the service
 * data, dictionary indicator values and system-wide modes on the request. For each mode, typeID
 * "4" gets a fixed default and typeID "3" takes its default from the ProjectVO. Service failures
 * forward to "error" with an errorMessage.
 */
package com.galnevia.web.action.wbs.change;

import com.galnevia.business.utils.DateUtil;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.parameter.DictionaryPara;
import com.galnevia.parameter.ParameterManager;
import com.galnevia.parameter.SystemInfo;
import com.galnevia.parameter.SystemPara;
import com.galnevia.process.wbs.project.vo.ProjectVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.text.ParseException;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class GetProjectInfoAction extends Action {
	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {

		UserInfo userInfo = (UserInfo) request.getSession().getAttribute(
				"userInfo");

		TranUtil util = new TranUtil();

		String changeName = request.getParameter("changeName");

		String projectID = request.getParameter("projectID");

		String planstartdate = request.getParameter("planstartdate");

		String planenddate = request.getParameter("planenddate");

		String typeID = request.getParameter("typeID");

		String changeID = request.getParameter("changeID");

		String from = request.getParameter("from");

		String parentprojectid = request.getParameter("parentID");

		String pptype = "0";

		// The projectID parameter is discarded, so the service always receives "0". For the same
		// reason the later typeID "3" branches always use the ProjectVO values.
		projectID = "0";

		HashMap hm = new HashMap();
		hm.put("projectID", projectID);
		hm.put("type", typeID);
		// A missing parentID is sent as an empty string. This replacement only affects the map;
		// the parse further down reads the parameter again.
		if (parentprojectid == null) {
			parentprojectid = "";
		}
		hm.put("parentProjectID", parentprojectid);
		String optname = "projectProcessService";

		// typeID and from must both be present, because equals is called on them directly. For
		// example, typeID "3" with from "119" first selects the project3 service and then switches
		// to projectProcessService_project_property1, because the from check runs second.
		if (typeID.equals("3")) {
			optname = "projectProcessService_project3_property";
		} else {
			optname = "projectProcessService_project_property";
		}

		if (from.equals("119")) {
			optname = "projectProcessService_project_property1";
		}

		try {
			CommandResponse rsp = util.doProcess(hm, "initProjectPropertyRequest", optname, userInfo);
			if (rsp == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}
			if (rsp.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!" + rsp.getRetMsg());
				return mapping.findForward("error");
			}
			if (rsp.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!" + rsp.getRetMsg());
				return mapping.findForward("error");
			}

			request.setAttribute("displayFlag", String.valueOf(rsp.getDisplayFlag()));

			HashMap map = rsp.getData();
			ProjectVO vo = (ProjectVO) map.get("project");

			// The project is prefilled only when the service returns an unnamed project. A from
			// value other than the five listed leaves description as returned.
			if (vo.projectname == null) {
				vo.projectname = changeName;

				if (from.equals("change"))
					vo.description = "由" + changeName + "变更转化生成";
				else if (from.equals("maintain"))
					vo.description = "由" + changeName + "维护转化生成";
				else if (from.equals("90")) {
					vo.description = "由" + changeName + "缺陷转化生成";
				} else if (from.equals("91")) {
					vo.description = "由" + changeName + "问题转化生成";
				} else if (from.equals("119")) {
					vo.description = "由" + changeName + "任务单转化生成";
				}
				vo.remark = "";
				vo.parentprojectname = request.getParameter("parentName");
				// On this path parentID must be an integer string; otherwise Integer.parseInt
				// throws a NumberFormatException, which is not caught here.
				vo.parentprojectid = Integer.parseInt(request.getParameter("parentID"));
				// planstartdate must be present. An empty value clears both start dates; any other
				// value gets a midnight time appended, so "2020-01-05" is parsed as "2020-01-05
				// 00:00:00.0". If the parse fails, the stack trace is printed and the fields not
				// yet assigned keep their returned values.
				if (planstartdate.equals("")) {
					vo.requirestartdate = null;
					vo.planstartdate = null;
				} else {
					try {
						vo.requirestartdate = DateUtil.convertStringToDate(planstartdate + " 00:00:00.0");
						vo.planstartdate = DateUtil.convertStringToDate(planstartdate + " 00:00:00.0");
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
				// The end dates follow the same rules as the start dates, with the same
				// precondition on planenddate.
				if (planenddate.equals("")) {
					vo.planenddate = null;
					vo.requireenddate = null;
				} else {
					try {
						vo.planenddate = DateUtil.convertStringToDate(planenddate + " 00:00:00.0");
						vo.requireenddate = DateUtil.convertStringToDate(planenddate + " 00:00:00.0");
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
			}

			// This fetches the same data map again; vo still refers to the possibly prefilled
			// project.
			map = rsp.getData();
			request.setAttribute("statusList", (List) map.get("statlist"));
			request.setAttribute("projectInfo", vo);
			request.setAttribute("effortMode", (List) map.get("effortmode"));
			// trackmode must be in the data, because toString on a missing entry throws a
			// NullPointerException.
			request.setAttribute("trackMode", map.get("trackmode").toString());
			request.setAttribute("timesheetModeList", (List) map.get("timesheetModeList"));

			// Example: typeID "4" always shows "1"; typeID "3" shows vo.timesheetmode; any other
			// type uses the service default, which must then be present.
			if (typeID.equals("4")) {

				request.setAttribute("timesheetmodeDefault", "1");

			} else if (typeID.equals("3") && projectID.equals("0")) {
				request.setAttribute("timesheetmodeDefault", String.valueOf(vo.timesheetmode));
			} else {
				request.setAttribute("timesheetmodeDefault", map.get("timesheetmodeDefault").toString());
			}

			// This follows the same three-way rule as the timesheet default, except that typeID
			// "4" is fixed at "0".
			if (typeID.equals("4")) {
				request.setAttribute("taskmodeDefault", "0");
			} else if (typeID.equals("3") && projectID.equals("0")) {
				request.setAttribute("taskmodeDefault", String.valueOf(vo.taskmode));
			} else {
				request.setAttribute("taskmodeDefault", map.get("taskmodeDefault").toString());
			}

			request.setAttribute("tasktrackmode", map.get("tasktrackmode").toString());
			request.setAttribute("traitList", (List) map.get("traitList"));
			request.setAttribute("accessList", (List) map.get("accessList"));
			request.setAttribute("userName", (HashMap) map.get("userName"));
			request.setAttribute("fyList", (List) map.get("fyList"));

			ParameterManager paraManager = ParameterManager.getInstance();

			// These five indicator option values come from the shared DictionaryPara parameter set
			// rather than from the service response.
			DictionaryPara para = (DictionaryPara) paraManager.getPara("DictionaryPara");
			request.setAttribute("costIndicator", para.getValue("PJ_COST_INDICATOR"));
			request.setAttribute("priority", para.getValue("PJ_PROPERTY_PRIORITY"));
			request.setAttribute("scheduleIndicator",
					para.getValue("PJ_SCHEDULE_INDICATOR"));
			request.setAttribute("benefitIndicator", para.getValue("PJ_BENEFIT_INDICATOR"));
			request.setAttribute("riskIndicator", para.getValue("PJ_RISK_INDICATOR"));

			// typelist is exposed under three attribute names, and statlist appears again here
			// beside statusList, so views using any of these names see the same lists.
			request.setAttribute("projectType_dc", map.get("typelist"));
			request.setAttribute("project_Status", map.get("statlist"));
			request.setAttribute("projectType_pf_dc", (List) map.get("typelist"));

			request.setAttribute("projectType_OPTPJ_dc", (List) map.get("typelist"));

			// These defaults survive only if SystemPara holds no entries.
			int indicatormode = 0;
			int effortmode = 0;
			String pfmode = "";
			String pjmode = "";

			SystemPara spara = (SystemPara) paraManager.getPara("SystemPara");
			List list = spara.getAllValue();
			SystemInfo info = null;
			// Every entry overwrites all the values, so the last SystemInfo entry wins; with two
			// entries, the second entry's effortmode is used. A typeID other than 0, 1, 3 or 4
			// leaves indicatormode at 0, while the other fields are still taken from the entries.
			for (int i = 0; i < list.size(); i++) {
				info = (SystemInfo) list.get(i);
				if (null != typeID && typeID.equals("0")) {
					indicatormode = Integer.parseInt(info.pfindicatormode);
				} else if ((null != typeID) && typeID.equals("1")) {
					indicatormode = Integer.parseInt(info.pjindicatormode);
				} else if ((null != typeID) && typeID.equals("3")) {
					indicatormode = Integer.parseInt(info.subpjindicatormode);
				} else if ((null != typeID) && typeID.equals("4")) {
					indicatormode = Integer.parseInt(info.optindicatormode);
				}
				effortmode = Integer.parseInt(info.effortmode);
				pptype = info.pptype;
				pfmode = info.portfoliotmode;
				pjmode = info.projectmode;
			}

			request.setAttribute("indicatorMode", String.valueOf(indicatormode));

			// This uses the same typeID rule as the timesheet and task defaults, with the
			// system-wide effortmode as the fallback.
			if (typeID.equals("4")) {

				request.setAttribute("effortModeDefault", "1");

			} else if (typeID.equals("3") && projectID.equals("0")) {
				request.setAttribute("effortModeDefault", String.valueOf(vo.effortmode));
			} else {
				request.setAttribute("effortModeDefault", String.valueOf(effortmode));
			}

			request.setAttribute("pfMode", pfmode);
			request.setAttribute("pjMode", pjmode);

			request.setAttribute("from", from);
			request.setAttribute("changeID", changeID);
			request.setAttribute("pptypeDefault", pptype);
			// projectcodeFlag must be in the data, or toString throws a NullPointerException.
			request.setAttribute("projectcodeFlag", map.get("projectcodeFlag").toString());

			// The service message is shown only when no success message was already set on the
			// request and no message parameter was passed.
			if (request.getAttribute("successMessage") == null && request.getParameter("message") == null) {
				request.setAttribute("successMessage", rsp.getRetMsg());
			}

			return mapping.findForward("success");
		} catch (CommandException ce) {
			request.setAttribute("errorMessage", "未知的错误信息!" + ce.getMessage());
			return mapping.findForward("error");
		}
	}
}
