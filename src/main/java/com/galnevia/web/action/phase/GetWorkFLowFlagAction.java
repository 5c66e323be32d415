/*
 * Reads the workflow flag of a phase and writes it as plain text to the response. execute passes
 * projectID and phaseID to getWorkFLowFlag on phaseManageService through TranUtil. The flowid
 * string from the result is printed directly. A missing response, a failure flag or an exception
 * leads to the error forward with a message instead of output.
 */
package com.galnevia.web.action.phase;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 功能描述：根据PROJECTID,phaseID 获取该阶段工作流的标志
 * 输入：项目ID projectID，阶段ID phaseID
 * 输出：工作流标志 flowid（直接写入响应）
 */

public class GetWorkFLowFlagAction extends Action {
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {


		HttpSession session = request.getSession();
		TranUtil utl = new TranUtil();
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");

		String projectID = request.getParameter("projectID"); //项目的ID
		String phaseID = request.getParameter("phaseID"); //阶段的ID

		HashMap commandReqData = new HashMap();
		commandReqData.put("projectID", projectID);
		commandReqData.put("phaseID", phaseID);

		try {
			
			CommandResponse ret = utl.doProcess(commandReqData, "getWorkFLowFlag",
					"phaseManageService", userInfo);

			if (ret == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}
			if (ret.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!" + ret.getRetMsg());
				return mapping.findForward("error");
			}
			if (ret.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!" + ret.getRetMsg());
				return mapping.findForward("error");
			}
			// flowid must be a String or the cast throws into the generic catch. A null value is
			// printed as the text null by PrintWriter.
			String flag = (String)ret.getData().get("flowid");
			
			response.getWriter().print(flag);
			return mapping.findForward("");
			
		} catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
		catch (Exception e2) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e2.getMessage());
			return mapping.findForward("error");

		}
	}
}
