/*
 * Sends the flow, step, object and session user to openStepInfoService through TranUtil.doProcess,
 * then puts the returned stepInfoList and the echoed request values on the request for the
 * "success" view. Unlike the list actions, it reads its inputs only from request parameters, with
 * no attribute fallback. Null, failed or exception responses write their message to the response
 * and forward under the empty name.
 */
package com.galnevia.web.action.workflow.system;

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

public class OpenStepInfoAction extends Action {
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request,
			HttpServletResponse response) {
		//get the session and user of it
		HttpSession session = request.getSession();
		UserInfo userInfo = (UserInfo)session.getAttribute("userInfo");

		response.setContentType("text/html;charset=gbk");

		TranUtil tu = new TranUtil();

		HashMap map = new HashMap();
		map.put("userID",userInfo.getUserID());
		String flowid=request.getParameter("flowid");
		String objecttype=request.getParameter("objecttype");
		String objectID=request.getParameter("objectID");
		String stepid=request.getParameter("stepid");
        map.put("flowid",flowid);
        map.put("objecttype",objecttype);
        map.put("objectID",objectID);
        map.put("stepid",stepid);
        // The session user's name goes into the map next to the id already stored, so the service
        // receives both.
        map.put("userName",userInfo.getUserName());
        //拼装当前正在处理的open状态的用户的信息
        String getWorkFlowsListService="openStepInfoService";

        try {
            CommandResponse commandResponse = tu.doProcess(map,
					"/flow/openStepInfoAction",
					getWorkFlowsListService, userInfo);

            // Only a response that passes the null check, the fail flag and the exception flag, in
            // that order, reaches the returned data.
            if(commandResponse == null){
            	request.setAttribute("errorMessage", "没有完成调用");
    			response.getWriter().println("没有完成调用");

                return mapping.findForward("");
            }else if(commandResponse.getFailFlag()){
            	request.setAttribute("errorMessage", "调用错误信息!" + commandResponse.getRetMsg());
				response.getWriter().println(commandResponse.getRetMsg());

                return mapping.findForward("");
            }else if(commandResponse.getIsException()){
            	request.setAttribute("errorMessage", "调用异常信息!" + commandResponse.getRetMsg());
				response.getWriter().println(commandResponse.getRetMsg());

                return mapping.findForward("");
            }

            HashMap retData = commandResponse.getData();
            // stepInfoList is passed on as returned; when the key is absent, the servlet API
            // treats the null value like a removal and no attribute is set.
            request.setAttribute("stepInfoList",retData.get("stepInfoList"));
            request.setAttribute("objecttype",objecttype);
            request.setAttribute("objectID",objectID);
        	request.setAttribute("flowid",flowid);
        	request.setAttribute("stepid",stepid);

            return mapping.findForward("success");
        }catch(CommandException e){
           request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
           return mapping.findForward("");
        }catch(Exception e){
           request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
           return mapping.findForward("");
        }

	}
}
