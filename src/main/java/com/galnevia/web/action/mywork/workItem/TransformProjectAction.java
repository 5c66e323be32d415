/*
 * Prepares the form for turning a work item into a new project. It first fetches the work item
 * through the myWorkItemService getWorkItemInfo command. It then requests a ProjectVO from
 * projectProcessService_project_property and copies the work item's name, a generated description
 * and its planned dates into it. Finally it publishes that project, along with option lists,
 * dictionary values and system settings, as request attributes for the success view. Both service
 * responses are checked the same way, and any failure sets errorMessage and forwards to error, as
 * does a CommandException from either call.
 */
package com.galnevia.web.action.mywork.workItem;

import com.galnevia.business.utils.DateUtil;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.parameter.DictionaryPara;
import com.galnevia.parameter.ParameterManager;
import com.galnevia.parameter.SystemInfo;
import com.galnevia.parameter.SystemPara;
import com.galnevia.process.mywork.vo.WorkItemInfoVO;
import com.galnevia.process.wbs.project.vo.ProjectVO;
import com.galnevia.process.workitem.config.WorkitemConfiguration;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.text.ParseException;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class TransformProjectAction extends Action {

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {

		ActionForward forward = null;
		HttpSession session = request.getSession();
		TranUtil util = new TranUtil();
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
		CommandResponse result = null;
		String objectID = request.getParameter("objectID");
		String workItemID = request.getParameter("workItemID");

		HashMap toProcessForWorkItem = new HashMap();
		toProcessForWorkItem.put("objectID", objectID);
		toProcessForWorkItem.put("workItemID", workItemID);
		try {
			// Only objectID and workItemID go to the first command; its response data must hold
			// the WorkItemInfoVO under the workItemInfo key.
			result = util.doProcess(toProcessForWorkItem, "getWorkItemInfo",
					"myWorkItemService", userInfo);
			// Checks run in a fixed order: first a missing response, then a reported failure, then
			// a reported exception; only a response passing all three is read.
			if (result == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				forward = mapping.findForward("error");
			} else {
				if (result.getFailFlag()) {
					request.setAttribute("errorMessage", "调用错误信息!"
							+ result.getRetMsg());
					forward = mapping.findForward("error");
				} else {
					if (result.getIsException()) {
						request.setAttribute("errorMessage", "调用异常信息!"
								+ result.getRetMsg());
						forward = mapping.findForward("error");
					} else {
						HashMap data = result.getData();
						WorkItemInfoVO workItemInfo = (WorkItemInfoVO) data
								.get("workItemInfo");
						// Set before the second call, so this attribute is also present when that
						// call ends on the error forward.
						request.setAttribute("workItemInfo", workItemInfo);
						// Fixed values are sent: projectID "0", type "1" and an empty
						// parentProjectID. The response supplies the ProjectVO under project and
						// every option list read below.
						HashMap toProcess = new HashMap();
						toProcess.put("projectID", "0");
						toProcess.put("type", "1");
						toProcess.put("parentProjectID", "");
						result = util
								.doProcess(
										toProcess,
										"initProjectPropertyRequest",
										"projectProcessService_project_property",
										userInfo);
						if (result == null) {
							request.setAttribute("errorMessage", "没有完成调用");
							forward = mapping.findForward("error");
						} else {
							if (result.getFailFlag()) {
								request.setAttribute("errorMessage", "调用错误信息!"
										+ result.getRetMsg());
								forward = mapping.findForward("error");
							} else {
								if (result.getIsException()) {
									request.setAttribute("errorMessage",
											"调用异常信息!" + result.getRetMsg());
									forward = mapping.findForward("error");
								} else {
									data = result.getData();
									ProjectVO project = (ProjectVO) data
											.get("project");
									// The work item's name field replaces whatever project name
									// the service filled in.
									project.projectname = workItemInfo
											.getFieldValue("name");
									// The description wording depends on which
									// WorkitemConfiguration object type objectID equals; any other
									// value gets the generic work-item wording. For example, a
									// work item named Login with objectID equal to OBJTYPE_CHANGE
									// yields 由Login变更转化生成.
									if (objectID
											.equals(WorkitemConfiguration.OBJTYPE_REQUIRE)) {
										project.description = "由"
												+ workItemInfo
														.getFieldValue("name")
												+ "需求转化生成";
									} else if (objectID
											.equals(WorkitemConfiguration.OBJTYPE_CHANGE)) {
										project.description = "由"
												+ workItemInfo
														.getFieldValue("name")
												+ "变更转化生成";
									} else if (objectID
											.equals(WorkitemConfiguration.OBJTYPE_PRESERVE)) {
										project.description = "由"
												+ workItemInfo
														.getFieldValue("name")
												+ "维护转化生成";
									} else if (objectID
											.equals(WorkitemConfiguration.OBJTYPE_FAULTS)) {
										project.description = "由"
												+ workItemInfo
														.getFieldValue("name")
												+ "缺陷转化生成";
									} else if (objectID
											.equals(WorkitemConfiguration.OBJTYPE_PROBLEM)) {
										project.description = "由"
												+ workItemInfo
														.getFieldValue("name")
												+ "问题转化生成";
									} else if (objectID
											.equals(WorkitemConfiguration.OBJTYPE_RISK)) {
										project.description = "由"
												+ workItemInfo
														.getFieldValue("name")
												+ "风险转化生成";
									} else {
										project.description = "由"
												+ workItemInfo
														.getFieldValue("name")
												+ "工作项转化生成";
									}
									// Remark and parent fields are cleared and parentprojectid is
									// set to 0, whatever the returned ProjectVO held.
									project.remark = "";
									project.parentprojectname = "";
									project.parentprojectid = 0L;
									// An empty planstartdate sets both the required and planned
									// start dates to null; otherwise the same string is parsed
									// once for each field. If parsing fails, the stack trace is
									// printed and both fields keep the values the service
									// returned.
									if (workItemInfo
											.getFieldValue("planstartdate")
											.equals("")) {
										project.requirestartdate = null;
										project.planstartdate = null;
									} else {
										try {
											project.requirestartdate = DateUtil
													.convertStringToDate(workItemInfo
															.getFieldValue("planstartdate"));
											project.planstartdate = DateUtil
													.convertStringToDate(workItemInfo
															.getFieldValue("planstartdate"));
										} catch (ParseException e) {
											e.printStackTrace();
										}
									}
									// The finish date follows the same rule, with planfinishdate
									// feeding both planenddate and requireenddate.
									if (workItemInfo
											.getFieldValue("planfinishdate")
											.equals("")) {
										project.planenddate = null;
										project.requireenddate = null;
									} else {
										try {
											project.planenddate = DateUtil
													.convertStringToDate(workItemInfo
															.getFieldValue("planfinishdate"));
											project.requireenddate = DateUtil
													.convertStringToDate(workItemInfo
															.getFieldValue("planfinishdate"));
										} catch (ParseException e) {
											e.printStackTrace();
										}
									}
									// statlist is published here as statusList and again below as
									// project_Status, so views reading either name get the same
									// list.
									request.setAttribute("statusList", (List) data.get("statlist"));
									request.setAttribute("projectInfo",
											project);
									request.setAttribute("effortMode", (List) data.get("effortmode"));
									// trackmode, timesheetmodeDefault, taskmodeDefault,
									// tasktrackmode and projectcodeFlag are converted with
									// toString. The service must therefore return all of them,
									// because only CommandException is caught around this code.
									request.setAttribute("trackMode",
											data.get("trackmode").toString());
									request
											.setAttribute(
													"timesheetModeList",
													(List) data
															.get("timesheetModeList"));
									request.setAttribute("timesheetmodeDefault", data.get("timesheetmodeDefault").toString());
									request.setAttribute("taskmodeDefault", data.get("taskmodeDefault").toString());
									request.setAttribute("tasktrackmode", data
											.get("tasktrackmode").toString());
									request.setAttribute("traitList",
											(List) data.get("traitList"));
									request.setAttribute("accessList",
											(List) data.get("accessList"));
									request.setAttribute("userName",
											(HashMap) data.get("userName"));
									request.setAttribute("fyList", (List) data
											.get("fyList"));
									// The cost, priority, schedule, benefit and risk indicator
									// choices come from the shared DictionaryPara, not from the
									// service response.
									ParameterManager pm = ParameterManager
											.getInstance();
									DictionaryPara dp = (DictionaryPara) pm
											.getPara("DictionaryPara");
									request.setAttribute("costIndicator", dp
											.getValue("PJ_COST_INDICATOR"));
									request
											.setAttribute(
													"priority",
													dp
															.getValue("PJ_PROPERTY_PRIORITY"));
									request
											.setAttribute(
													"scheduleIndicator",
													dp
															.getValue("PJ_SCHEDULE_INDICATOR"));
									request
											.setAttribute(
													"benefitIndicator",
													dp
															.getValue("PJ_BENEFIT_INDICATOR"));
									request
											.setAttribute(
													"riskIndicator",
													dp
															.getValue("PJ_RISK_INDICATOR"));

									// typelist is exposed under three attribute names, so each
									// name used by the view gets the same list.
									request.setAttribute("projectType_dc",
											data.get("typelist"));
									request.setAttribute("project_Status",
											data.get("statlist"));
									request.setAttribute("projectType_pf_dc",
											(List) data.get("typelist"));
									request.setAttribute(
											"projectType_OPTPJ_dc",
											(List) data.get("typelist"));
									SystemPara sp = (SystemPara) pm
											.getPara("SystemPara");
									// These are the values published when SystemPara holds no
									// entries: both modes 0, empty portfolio and project modes,
									// and pptype "0".
									int indicatorMode = 0;
									int effortMode = 0;
									String pfMode = "";
									String pjMode = "";
									String pptypeDefault = "0";
									List spList = sp.getAllValue();
									// Each pass overwrites all five values, so the last SystemInfo
									// entry wins. pjindicatormode and effortmode must be integer
									// strings for Integer.parseInt.
									for (int i = 0; i < spList.size(); i++) {
										SystemInfo si = (SystemInfo) spList
												.get(i);
										indicatorMode = Integer
												.parseInt(si.pjindicatormode);
										effortMode = Integer
												.parseInt(si.effortmode);
										pptypeDefault = si.pptype;
										pfMode = si.portfoliotmode;
										pjMode = si.projectmode;
									}
									request
											.setAttribute(
													"indicatorMode",
													String
															.valueOf(indicatorMode));
									request.setAttribute("effortModeDefault",
											String.valueOf(effortMode));
									request.setAttribute("pfMode", pfMode);
									request.setAttribute("pjMode", pjMode);
									request.setAttribute("pptypeDefault",
											pptypeDefault);
									request.setAttribute("projectcodeFlag",
											data.get("projectcodeFlag")
													.toString());
									// This is reached only when both responses pass all three
									// checks.
									forward = mapping.findForward("success");
								}
							}
						}
					}
				}
			}
		} catch (CommandException e1) {
			// A CommandException from either doProcess call lands here, and its message is
			// appended to the unknown-error prefix.
			request
					.setAttribute("errorMessage", "未知的错误信息!"
							+ e1.getMessage());
			forward = mapping.findForward("error");
		}
		return forward;
	}

}
