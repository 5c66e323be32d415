/*
 * Struts action that turns a work item into a project. It builds a ProjectVO from form parameters,
 * plus one ProjectAccessVO for each role that has a chosen user. Both are nested in a map and sent
 * to TranUtil.doProcess as "addProjectProperty" on "projectProcessService". Any exception on the
 * way is caught and written back as success:false with an escaped message. This covers a number
 * that fails to parse, a missing parameter and a failed service call. On success it sets request
 * attributes and writes {'success':true} to the response writer.
 */
package com.galnevia.web.action.mywork.workItem;

import com.galnevia.business.utils.DateUtil;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.wbs.project.vo.ProjectAccessVO;
import com.galnevia.process.wbs.project.vo.ProjectVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class SaveTransformProjectAction extends Action {

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {

		UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
		TranUtil tranUtil = new TranUtil();
		String json = "";
		try {
			// Must run before any getParameter call so the form values are decoded as UTF-8.
			request.setCharacterEncoding("utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		try {
			String projectID = request.getParameter("projectID");
			String typeID = request.getParameter("typeID");
			String objectID = request.getParameter("objectID");
			String workItemID = request.getParameter("workItemID");

			String isopItem = request.getParameter("isopItem");
			// When the parameter's text is the word null, it is treated as 0 before parsing.
			if (isopItem.equals("null"))
				isopItem = "0";

			HashMap map = new HashMap();
			HashMap tempMap = new HashMap();

			ProjectVO project = new ProjectVO();
			project.projectid = Integer.parseInt(projectID);
			project.type = Integer.parseInt(typeID);
			project.isopitem = Integer.parseInt(isopItem);
			project.projectname = request.getParameter("projectName");
			project.projectcode = request.getParameter("projectCode");
			project.description = request.getParameter("description");
			// typeID 3 skips the two status fields and typeID 0 skips the mode fields below. So
			// type 0 sets status only, type 3 sets modes only, and any other type sets both.
			if (!typeID.equals("3")) {
				project.projectstatusid = Integer.parseInt(request
						.getParameter("projectType"));
				project.currentstatus = Integer.parseInt(request
						.getParameter("projectStatusID"));
			}
			if (!typeID.equals("0")) {
				project.effortmode = Integer.parseInt(request
						.getParameter("effortMode"));
				project.timesheetmode = Integer.parseInt(request
						.getParameter("timesheetmode"));
				project.taskmode = Integer.parseInt(request
						.getParameter("taskMode"));
				// Only a missing pptype or tracktype defaults to 0. An empty value still reaches
				// parseInt, throws, and ends in the error response.
				project.pptype = Integer.parseInt(request
						.getParameter("pptype") == null ? "0" : request
						.getParameter("pptype"));
				project.tracktype = Integer.parseInt(request
						.getParameter("tracktype") == null ? "0" : request
						.getParameter("tracktype"));
			}
			// A missing or empty priorityTypeID gives 0, unlike departmentID and parentProjectID,
			// which must parse.
			if (request.getParameter("priorityTypeID") != null && !request.getParameter("priorityTypeID").equals("")) {
				project.prioritytypeid = Integer.parseInt(request.getParameter("priorityTypeID"));
			} else {
				project.prioritytypeid = 0;
			}
			project.remark = request.getParameter("remark");
			project.departmentid = Integer.parseInt(request
					.getParameter("departmentID"));
			project.parentprojectid = Integer.parseInt(request
					.getParameter("parentProjectID"));

			DateUtil du = new DateUtil();
			// Dates arrive as day strings, and midnight is appended before DateUtil parses them.
			// The required dates are always parsed. Plan and actual dates are parsed only when
			// non-empty and are otherwise left unset on the object.
			project.requirestartdate = du
					.convertStringToDate(request.getParameter("requireStartDate")
							+ " 00:00:00");
			project.requireenddate = du
					.convertStringToDate(request.getParameter("requireEndDate")
							+ " 00:00:00");
			if (!(request.getParameter("planStartDate").equals("")))
				project.planstartdate = du
						.convertStringToDate(request
								.getParameter("planStartDate")
								+ " 00:00:00");
			if (!(request.getParameter("planEndDate").equals("")))
				project.planenddate = du
						.convertStringToDate(request
								.getParameter("planEndDate")
								+ " 00:00:00");
			if (!(request.getParameter("actualStartDate").equals("")))
				project.actualstartdate = du
						.convertStringToDate(request
								.getParameter("actualStartDate")
								+ " 00:00:00");
			if (!(request.getParameter("actualEndDate").equals("")))
				project.actualenddate = du
						.convertStringToDate(request
								.getParameter("actualEndDate") + " 00:00:00");
			// startYear is set only when the field is non-empty.
			if (!(request.getParameter("startYear").equals("")))
				project.startyear = Integer.parseInt(request
						.getParameter("startYear"));

			project.modifyperson = Integer.parseInt(userInfo.getUserID());
			project.sequencekey = request.getParameter("sequenceKey");

			// objectID and workItemID are stored on the project as original and originalid.
			// objectID is also sent separately as "from".
			project.original = Integer.parseInt(objectID);
			project.originalid = Integer.parseInt(workItemID);

			tempMap.put("project", project);

			// 人员信息

			List empList = new ArrayList();
			// roleIDList is comma-separated, and each id names a parameter "userID" plus that id.
			// Example: "2,5" reads userID2 and userID5. A role whose user value is empty or "0" is
			// skipped, so only roles with a chosen user yield an access row, each with access type
			// 1.
			String roleIDList = request.getParameter("roleIDList");
			if (!roleIDList.equals("")) {
				String roleIDS[] = roleIDList.split(",");
				for (int i = 0; i < roleIDS.length; i++) {
					if (!request.getParameter("userID" + roleIDS[i]).equals("")
							&& !request.getParameter("userID" + roleIDS[i])
									.equals("0")) {
						ProjectAccessVO proAccess = new ProjectAccessVO();
						proAccess.setRoleID(Integer.parseInt(roleIDS[i]));
						proAccess.setUserID(Integer.parseInt(request
								.getParameter("userID" + roleIDS[i])));
						proAccess.setAccessType(1);
						proAccess
								.setModifyPerson(Integer.parseInt(userInfo
										.getUserID()));

						empList.add(proAccess);
					}
				}
			}
			tempMap.put("accessList", empList);

			// The characteristic list is always sent empty.
			List projectValueList = new ArrayList();
			tempMap.put("projectCharacList", projectValueList);

			// The service receives "projectValue", holding project, accessList and
			// projectCharacList, alongside "from".
			map.put("projectValue", tempMap);
			map.put("from", objectID);

			String parentNodeID = "";
			CommandResponse commandResponse = null;
			commandResponse = tranUtil.doProcess(map,
					"addProjectProperty", "projectProcessService", userInfo);
			if (commandResponse == null) {
				throw new Exception("没有完成调用!");
			} else if (commandResponse.getFailFlag()) {
				throw new Exception("调用错误!" + commandResponse.getRetMsg());
			} else if (commandResponse.getIsException()) {
				throw new Exception("调用错误!" + commandResponse.getRetMsg());
			} else {
				request.setAttribute("successMessage", commandResponse.getRetMsg());
				request.setAttribute("name", request.getParameter("projectName"));
				// typeID 1 is passed through, and any other type is reported as 2.
				if (typeID.equals("1")) {
					request.setAttribute("typeID", typeID);
				} else {
					request.setAttribute("typeID", "2");
				}
				request.setAttribute("add", "0");
				json = "{'success':true}";
			}
		} catch (Exception e) {
			// String.valueOf turns a null message into "null". Carriage returns and line feeds are
			// removed before escaping, so the message stays on one line inside the single-quoted
			// literal.
			json = "{'success':false,'errMessage':'" + "错误信息:"
					+ escapeScriptString(String.valueOf(e.getMessage()).replaceAll("\n", "").replaceAll("\r", ""))
					+ "'}";

		}
		try {
			response.getWriter().write(json);
			// The writer is closed after the body is written.
			response.getWriter().close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return mapping.findForward("");
	}

	private static String escapeScriptString(String value) {
		if (value == null) {
			return "null";
		}
		StringBuffer sb = new StringBuffer(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c == '\\') {
				sb.append("\\\\");
			} else if (c == '\'') {
				sb.append("\\'");
			} else if (c == '"') {
				sb.append("\\\"");
			} else if (c == '<') {
				sb.append("\\u003c");
			} else if (c == '>') {
				sb.append("\\u003e");
			} else if (c == '&') {
				sb.append("\\u0026");
			} else if (c == (char) 0x2028) {
				sb.append("\\u2028");
			} else if (c == (char) 0x2029) {
				sb.append("\\u2029");
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
