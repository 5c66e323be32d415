/*
 * Builds the dynamic function menu for a project page. execute gathers projectID, typeID, flow and
 * step ids, fromType and channel, and records the channel on the session's UserInfo. It asks the
 * menuList command of dynamicMenuService, through TranUtil, for a JDOM Document and stores it as
 * the functiondoc request attribute before forwarding to success. A null response, a set fail or
 * exception flag, or a CommandException forwards to error with errorMessage set.
 */
package com.galnevia.web.action.wbs;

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
import org.jdom.Document;

public class ProjectManageMenuAction extends Action {

    public ProjectManageMenuAction() {

    }

    public ActionForward execute(ActionMapping actionmapping, ActionForm actionform, HttpServletRequest request, HttpServletResponse response) {
        HttpSession session = request.getSession();
        TranUtil tran = new TranUtil();
        UserInfo user = (UserInfo)session.getAttribute("userInfo");
        HashMap data = new HashMap();
        // A projectID request attribute, set when another action forwards here, takes precedence
        // over the projectID parameter.
        String projectID = (String)request.getAttribute("projectID");
        if(projectID == null)
           projectID = request.getParameter("projectID"); 
        data.put("projectID",projectID);
        data.put("typeID",request.getParameter("typeID"));
		String flowIdSource = request.getParameter("flowid");
		String stepIdSource = request.getParameter("stepid");
		String parentType = request.getParameter("fromType");
		String channel = request.getParameter("channel") ;
		// Coming from mywork forces channel to mainPage in both the data map and the user. Any
		// other origin clears the user's channel to an empty string but still passes the request's
		// channel parameter on unchanged.
		if(parentType !=null&&parentType.equals("mywork")){
			channel = "mainPage";
			user.setChannel(channel);
		}else{
			user.setChannel("");
		}
		data.put("channel",channel);
		
		data.put("flowid",flowIdSource);
		data.put("stepid",stepIdSource);
		data.put("fromType",parentType);
		try {
			Document functionDoc = null;
			CommandResponse res = null;
			res = tran.doProcess(data, "menuList", "dynamicMenuService",
					user);
			if (res == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return actionmapping.findForward("error");
			}

			if (res.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!"
						+ res.getRetMsg());
				return actionmapping.findForward("error");
			}

			if (res.getIsException()) {

				request.setAttribute("errorMessage", "调用异常信息!"
						+ res.getRetMsg());
				return actionmapping.findForward("error");
			}
			functionDoc = (Document) res.getData().get("functiondoc");
			request.setAttribute("functiondoc", functionDoc);
		} catch (CommandException ce) {
			request.setAttribute("errorMessage", "未知的错误信息!" + ce.getMessage());
			return actionmapping.findForward("error");
		}
		return actionmapping.findForward("success");
	}

}
