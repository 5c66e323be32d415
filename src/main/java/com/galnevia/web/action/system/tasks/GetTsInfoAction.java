/*
 * Loads one task's details for display. The task ID, origin type, flow ID and step ID are read
 * from request attributes, as set by an action forwarding here, or else from request parameters.
 * They are passed with the user's ID to getTsInfo of tasksService. The returned value object,
 * attached file list, domain map and display flag are copied to request attributes for the success
 * view, along with the inputs.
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

public class GetTsInfoAction extends Action {
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute(
				"userInfo");

		TranUtil tUtil = new TranUtil();
		
        String tsIDStr   = (String)request.getAttribute("tsID");
        String fromType   = (String)request.getAttribute("fromType");
        String workflowidStr   = (String)request.getAttribute("flowid");
        String stepidStr   = (String)request.getAttribute("stepid");

        // The fallback depends on tsID alone: if tsID is an attribute, the other three are never
        // read from parameters, even when their attributes are null.
        if (tsIDStr==null){
          tsIDStr = request.getParameter("tsID");
		  workflowidStr = request.getParameter("flowid");
          fromType = request.getParameter("fromType");
          stepidStr = request.getParameter("stepid");
        }
		
		// With no ID in either place, the service is asked for ID "0".
		if(tsIDStr==null) tsIDStr = "0";
		  
		HashMap hmIn = new HashMap();
		hmIn.put("tsID",tsIDStr);
		hmIn.put("fromType",fromType);
		hmIn.put("flowid",workflowidStr);
		hmIn.put("stepid",stepidStr);
		hmIn.put("userID",userInfo.getUserID());

		try {
			CommandResponse cmdResp = tUtil.doProcess(hmIn, "getTsInfo", "tasksService",userInfo);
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
			// The display flag here comes from the data map's seeDisplayFlag entry, not from the
			// response's own display flag.
			request.setAttribute("displayFlag", (String)cmdResp.getData().get("seeDisplayFlag"));			
			
			TSInfoVO vo = (TSInfoVO)cmdResp.getData().get("vo");
			ArrayList filelist = (ArrayList) cmdResp.getData().get("filelist");
			
			request.setAttribute("domainHM", cmdResp.getData().get("domainHM"));
			request.setAttribute("tsID", tsIDStr);
			request.setAttribute("vo", vo);
			request.setAttribute("flowid", workflowidStr);
			request.setAttribute("stepid", stepidStr);
			request.setAttribute("fromType", fromType);
			request.setAttribute("filelist", filelist);
			// A successMessage already set by an earlier action is kept; only when none is set
			// does the service's return message fill it.
			request.setAttribute("successMessage",
					(request.getAttribute("successMessage")!=null?request.getAttribute("successMessage"):cmdResp.getRetMsg()));
			return mapping.findForward("success");
		} catch (Exception e) {
			request.setAttribute("errorMessage", "未知的错误信息!"+e.getMessage());
			return mapping.findForward("error");
		}
	}
}
