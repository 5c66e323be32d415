/*
 * Loads the form data shown for one workflow step. It sends the flow ID, step ID, class name,
 * object type, object ID, step type and session user ID to TranUtil.doProcess under
 * "/flow/stepFormReadAction" with "appendNextStepService". A null, failed or exception response
 * writes its message and forwards to the "" mapping. On success the service's "ht" and
 * "description" values and several inputs become request attributes, and the action forwards to
 * "success".
 */
package com.galnevia.web.action.workflow.system;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class StepFormReadAction  extends Action{
    
	
	
    @Override
    public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response){
    	
        UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
        response.setContentType("text/html;charset=gbk");
        TranUtil tran = new TranUtil();
        
        String flowid = request.getParameter("flowid");
        String stepid = request.getParameter("stepid");

        String className = request.getParameter("className");
        // frame_name never reaches the service; it is only handed back to the view.
        String frame_name=request.getParameter("frame_name");

        String objectID = request.getParameter("objectID");
        String objecttype = request.getParameter("objecttype");

        String steptype = request.getParameter("steptype");

        HashMap inputMap = new HashMap();
		inputMap.put("flowid", flowid);
		inputMap.put("stepid", stepid);

        inputMap.put("className",className);
		inputMap.put("objecttype",objecttype);
	    inputMap.put("objectID",objectID);

        inputMap.put("userID",userInfo.getUserID());
        inputMap.put("steptype",steptype);

        try {
        	CommandResponse response1 = tran.doProcess(inputMap,
                    "/flow/stepFormReadAction", "appendNextStepService", userInfo);
			// Checks run in order null, fail flag, exception flag, so only the first matching case
			// is reported.
			if (response1 == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				response.getWriter().println("没有完成调用");
				return mapping.findForward("");
            } else if (response1.getFailFlag()) {
                request.setAttribute("errorMessage", "调用错误信息!"
                        + response1.getRetMsg());
                response.getWriter().println(response1.getRetMsg());
                return mapping.findForward("");
            } else if (response1.getIsException()) {
                request.setAttribute("errorMessage", "调用异常信息!"
                        + response1.getRetMsg());
                response.getWriter().println(response1.getRetMsg());
                return mapping.findForward("");
            }
            HashMap returnMap = response1.getData();						
			// "ht" is passed through unchanged. objectID and objecttype are sent to the service
			// but are not set back as attributes.
			request.setAttribute("ht", returnMap.get("ht"));
	    	request.setAttribute("description", returnMap.get("description"));
			request.setAttribute("stepid", stepid);
			request.setAttribute("flowid",flowid);
			request.setAttribute("className",className);
			request.setAttribute("frame_name",frame_name);
			request.setAttribute("steptype",steptype);

			return mapping.findForward("success");
		} catch (CommandException ce) {
			request.setAttribute("errorMessage", "未知的错误信息!"
					+ ce.getMessage());
			return mapping.findForward("");
		} catch (Exception e1) {
			request.setAttribute("errorMessage", "未知的错误信息!"
					+ e1.getMessage());
			return mapping.findForward("");
		}

    }
}
