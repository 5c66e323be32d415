/*
 * Takes a task's custom characteristic values and its schedule and progress fields from an HTTP
 * request, packs them into one map and sends it to the taskCharac command of taskManageService
 * through TranUtil. Each request parameter whose name splits on "_" into "charac", a type letter
 * and a characteristic id becomes one TaskCharacVO, and the type letter decides how its value is
 * read. The session must hold a UserInfo under "userInfo", because its user id is stamped on every
 * value object. A null, failed or exception-flagged response, or a CommandException, puts a
 * message in "errorMessage" and forwards to "error"; otherwise the action forwards to
 * "taskCharac".
 */
package com.galnevia.web.action.task;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.wbs.task.vo.TaskCharacVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class TaskCharacAction extends Action{

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.apache.struts.action.Action#execute(org.apache.struts.action.ActionMapping,
	 *      org.apache.struts.action.ActionForm,
	 *      javax.servlet.http.HttpServletRequest,
	 *      javax.servlet.http.HttpServletResponse)
	 */
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response){
		HttpSession session = request.getSession();
		TranUtil tran = new TranUtil();

		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
		// Both ids are parsed with Integer.parseInt for every charac parameter, so they must be
		// numeric whenever such a parameter is present; otherwise a NumberFormatException leaves
		// execute.
		String taskID = request.getParameter("taskID");
		String projectID = request.getParameter("projectID");
		
		Enumeration<?> e = request.getParameterNames();
		String str = "";
		List<TaskCharacVO> characs_list = new ArrayList<TaskCharacVO>();
		while (e.hasMoreElements()) {
			str = (String) e.nextElement();
			// Example: charac_I_12 splits to [charac, I, 12], so fields[1] picks the value
			// handling and fields[2] gives characteristic id 12. A name such as taskID splits to
			// [taskID] and fails the prefix check.
			String[] fields = str.split("_");
			// 判断是否为自定义字段
			if (fields[0].equals("charac")) {
				TaskCharacVO cVO = new TaskCharacVO();
				cVO.setTaskID(Integer.parseInt(taskID));
				cVO.setProjectID(Integer.parseInt(projectID));
				cVO.setCharacID(Integer.parseInt(fields[2]));
				cVO.setModifyPersonID(Integer.parseInt(userInfo.getUserID()));
				
				// 文本型数据
				if (fields[1].equals("S") || fields[1].equals("T")) {
					// Letters S and T both keep the raw parameter text.
					cVO.setStringValue(request.getParameter(str));
				} else if (fields[1].equals("I")) {
					if (request.getParameter(str) == null || request.getParameter(str).equals(new String("")))
						//空以0代替
						cVO.setIntValue(0);
					else
					cVO.setIntValue((new Integer(request.getParameter(str))).intValue());
				} else if (fields[1].equals("D")) {
					// Date values are passed on as the raw request text and are not parsed here.
					cVO.setDateTimeValue(request.getParameter(str));
				}
				// 单选
				else if (fields[1].equals("L")) {
					String characValueID = "";
					// All values submitted under this name are joined with "_" in submission
					// order. For example, {3, 7, 9} gives "3_7_9", and a single value is stored
					// unchanged.
					String[] values = request.getParameterValues(str);
					for (int i = 0; i < values.length; i++) {
						if (characValueID.equals(""))
							characValueID = values[i];
						else
							characValueID = characValueID + "_" + values[i];
					}
					cVO.setCharacValueID(characValueID);
				}
				// 多选型数据
				else if (fields[1].equals("C")) {
					String characValueID = "";
					// The C branch joins values the same way as the L branch, so both store the
					// same id format.
					String[] values = request.getParameterValues(str);
					for (int i = 0; i < values.length; i++) {
						if (characValueID.equals(""))
							characValueID = values[i];
						else
							characValueID = characValueID + "_" + values[i];
					}
					cVO.setCharacValueID(characValueID);
				}
				// Every charac parameter is added, even one whose type letter matches no branch;
				// that object carries only its ids.
				characs_list.add(cVO);
			}// end 自定义字段
		}
		
		HashMap data = new HashMap();
		data.put("taskID", taskID);
		data.put("projectID", projectID);
	
		// Missing date, percent and remark fields default to "". The duration, workload and
		// hoursofday entries are put as read and may be null.
		String completePercent = "";
		String planStartDate = "";
		String planEndDate = "";
		String actualStartDate = "";
		String actualEndDate = "";
		String remark = "";

		if (request.getParameter("completePercent") != null)
			completePercent = request.getParameter("completePercent");
	
		if (request.getParameter("planStartDate") != null)
			planStartDate = request.getParameter("planStartDate");
	
		if (request.getParameter("planEndDate") != null)
			planEndDate = request.getParameter("planEndDate");

		if (request.getParameter("actualStartDate") != null)
			actualStartDate = request.getParameter("actualStartDate");
	
		if (request.getParameter("actualEndDate") != null)
			actualEndDate = request.getParameter("actualEndDate");
		if (request.getParameter("remark") != null)
			remark = request.getParameter("remark");

		data.put("completePercent", completePercent);
		data.put("actualStartDate", actualStartDate);
		data.put("actualEndDate", actualEndDate);
		data.put("actualDuration", request.getParameter("actualDuration"));

		data.put("planStartDate", planStartDate);
		data.put("planEndDate", planEndDate);
		data.put("planWorkload", request.getParameter("planWorkload"));
		data.put("planDuration", request.getParameter("planDuration"));
		data.put("hoursofday", request.getParameter("hoursofday"));

		data.put("characList", characs_list);
		data.put("remark", remark);

		try {
			// The checks below run in order, so a response with the fail flag set is reported as
			// an error even if its exception flag is also set.
			CommandResponse cmdResp = tran.doProcess(data, "taskCharac", "taskManageService", userInfo);
			if (null == cmdResp) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}
			else if (cmdResp.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!"+cmdResp.getRetMsg());
				return mapping.findForward("error");
			}
			else if (cmdResp.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!"+cmdResp.getRetMsg());
				return mapping.findForward("error");
			}
			cmdResp.getData();
			// Reached only when the response is non-null and neither flag is set.
			return mapping.findForward("taskCharac");
		} catch (CommandException ce) {
			// A CommandException from doProcess also goes to the error page, with its message
			// appended.
			request.setAttribute("errorMessage", "未知的错误信息!" + ce.getMessage());
			return mapping.findForward("error");
		}	
	}

	
}
