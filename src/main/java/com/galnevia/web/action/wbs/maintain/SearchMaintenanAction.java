/*
 * Loads what the maintenance search form needs for one project by calling the getMaintenanCharac
 * process of wbsmaintenanService. It puts the returned project name, trait list, status list and
 * type list on the request, then forwards to success. When the request asks for a filter, saved
 * filter values from the session can be passed to the service as well. A null response, a failure
 * flag, an exception flag or a CommandException each lead to the error forward with a message.
 */
package com.galnevia.web.action.wbs.maintain;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * <p>Description:查询 </p>
 */

public class SearchMaintenanAction extends Action {
	public SearchMaintenanAction() {
	}

	public ActionForward execute(ActionMapping mapping, ActionForm form,
								 HttpServletRequest request,
								 HttpServletResponse response) {
		HttpSession session = request.getSession();
        UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
        TranUtil tranUtil = new TranUtil();

        String projectid = request.getParameter("projectID");

        String processId = "getMaintenanCharac";
        // fromType defaults to "project" when absent and is only echoed back to the page.
        String fromType = request.getParameter("fromType");
        if(fromType == null)
        {
        	fromType = "project";
        }
        // projectID that is null or empty becomes "0"; the resolved value is also the one sent
        // back to the page.
        if (projectid == null || projectid.equals("")){
        	projectid="0";
        }

        HashMap map = new HashMap();
        
      //{{过滤
        if (request.getParameter("isFilter") != null){
        	Map userfilterMap = (Map)session.getAttribute("userFilter");
        	if (userfilterMap != null && request.getParameter("isUpdate") == null){
        		 map.put("userFilter", ((Map)userfilterMap.get("userfilterMap")).get("userFilterValues"));
        	}
        }
        //}}

        map.put("projectID",projectid);

        // The session's UserInfo must be present, since its user ID is read without a null check.
        map.put("userID", userInfo.getUserID());

        try {
            CommandResponse cmdRes = tranUtil.doProcess(map, processId,
                    "wbsmaintenanService", userInfo);
            // Checks run in order: null response, fail flag, then exception flag.
            if (cmdRes == null) {
                request.setAttribute("errorMessage", "没有完成调用");
                return mapping.findForward("error");
            }
            if (cmdRes.getFailFlag()) {
                request.setAttribute("errorMessage", "调用错误信息!" +
                        cmdRes.getRetMsg());
                return mapping.findForward("error");
            }
            if (cmdRes.getIsException()) {
                request.setAttribute("errorMessage",
                        "调用异常信息!" + cmdRes.getRetMsg());
                return mapping.findForward("error");
            }

            HashMap modelMap = cmdRes.getData();

            request.setAttribute("projectName", (String) modelMap.get("projectName"));
			request.setAttribute("projectID", projectid);
            request.setAttribute("traitList", (ArrayList) cmdRes.getData().get("traitList"));
            request.setAttribute("statlist", (ArrayList) modelMap.get("statlist"));
            request.setAttribute("typelist", (ArrayList) modelMap.get("typelist"));
            request.setAttribute("fromType", fromType);
            
            return mapping.findForward("success");
        }

        catch (CommandException ex) {
            // A CommandException from doProcess goes to the error forward with its message.
            request.setAttribute("errorMessage", "未知的错误信息!" + ex.getMessage());
            return mapping.findForward("error");
        }
	}
}
