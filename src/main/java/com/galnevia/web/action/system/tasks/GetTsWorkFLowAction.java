/*
 * Loads a task's details through the getTsInfo operation of createTaskFormService rather than
 * tasksService, sending the task ID from a request attribute or else a parameter, together with
 * the user's ID. The returned value object and file list, the echoed ID, and the seeDisplayFlag
 * entry stored as displayFlag become request attributes for the success view. A null response,
 * fail flag or exception flag each lead to the error forward.
 */
package com.galnevia.web.action.system.tasks;

import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.tasks.vo.TSInfoVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class GetTsWorkFLowAction extends Action {
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute(
				"userInfo");

		TranUtil tUtil = new TranUtil();
		
        String tsIDStr   = (String)request.getAttribute("tsID");
        if (tsIDStr==null){
          tsIDStr = request.getParameter("tsID");
        }
        // A missing ID falls back to "0" before the call.
        if(tsIDStr==null) tsIDStr = "0";
		HashMap hmIn = new HashMap();
		hmIn.put("tsID",tsIDStr);
		hmIn.put("userID",userInfo.getUserID());

		try {
			CommandResponse cmdResp = tUtil.doProcess(hmIn, "getTsInfo", "createTaskFormService",userInfo);
			if(cmdResp==null){
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}
			if(cmdResp.getFailFlag()){
				request.setAttribute("errorMessage", "调用错误信息!"+cmdResp.getRetMsg());
				return mapping.findForward("error");
			}
			if(cmdResp.getIsException()){
				request.setAttribute("errorMessage", "调用异常信息!"+cmdResp.getRetMsg());
				return mapping.findForward("error");
			}
			request.setAttribute("displayFlag", (String)cmdResp.getData().get("seeDisplayFlag"));
			
			TSInfoVO vo = (TSInfoVO)cmdResp.getData().get("vo");
			ArrayList filelist = (ArrayList)cmdResp.getData().get("filelist");

			request.setAttribute("tsID", tsIDStr);
			request.setAttribute("vo", vo);
			request.setAttribute("filelist", filelist);
			// A successMessage already on the request takes priority over the service's return
			// message.
			request.setAttribute("successMessage",
					(request.getAttribute("successMessage")!=null?request.getAttribute("successMessage"):cmdResp.getRetMsg()));
			return mapping.findForward("success");
		} catch (Exception e) {
			request.setAttribute("errorMessage", "未知的错误信息!"+e.getMessage());
			return mapping.findForward("error");
		}
	}
}
