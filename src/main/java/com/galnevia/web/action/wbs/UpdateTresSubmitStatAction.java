/*
 * Sets a project's submit status. It reads projectID from the request parameters, or failing that
 * from a request attribute, and builds a map holding the id as a Long and a boolean submit flag.
 * That map goes through TranUtil.doProcess as the "uptressubmitstat" command of
 * "projectResourceService", with the session's userInfo. A null response, a fail flag or an
 * exception flag each forward to "error" with a message. Otherwise projectID is put back on the
 * request and "success" is forwarded.
 */
package com.galnevia.web.action.wbs;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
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

public class UpdateTresSubmitStatAction extends Action {
	private ILogger log = LoggerManager.getInstance().create(this.getClass().getName());		
    public ActionForward execute(ActionMapping mapping,
                                 ActionForm form,
                                 HttpServletRequest request,
                                 HttpServletResponse response) {
        HttpSession session = request.getSession();
        UserInfo userInfo = (UserInfo)session.getAttribute("userInfo");
        TranUtil util = new TranUtil();
        HashMap facadeMap = new HashMap();
        String projectID = request.getParameter("projectID");
        // The attribute fallback lets a request that arrives without the query parameter still
        // supply the id.
        if(projectID==null){            
            projectID = (String)request.getAttribute("projectID");
        }


		String isSubmit = request.getParameter("isSubmit");
        try{
        // A null or non-numeric id throws NumberFormatException here, which the catch turns into
        // the error forward.
        facadeMap.put("projectID",new Long(projectID));
		// Only the exact value "sub" sets submit to true and any other value gives false; a
		// missing parameter throws into the catch.
		if(isSubmit.equals("sub")){
			facadeMap.put("submit",true);
		}else{
			facadeMap.put("submit",false);
		}   
			 CommandResponse retMap = util.doProcess(facadeMap,
					"uptressubmitstat", "projectResourceService", userInfo);
			if (retMap == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}
			if (retMap.getFailFlag()) {
				request.setAttribute("errorMessage",
						 "调用错误信息!" + retMap.getRetMsg());
				return mapping.findForward("error");
			}
			if (retMap.getIsException()) {
				request.setAttribute("errorMessage",
						"调用异常信息!" + retMap.getRetMsg());
				return mapping.findForward("error");
			}

			// The id is put back on the request so the success view can use it.
			request.setAttribute("projectID",projectID);
        } catch(Exception e){
            log.error(e.getMessage());
            request.setAttribute("errorMessage", "未知的错误信息!"+e.getMessage());
			return mapping.findForward("error");
        }
        return mapping.findForward("success");				
    }
}
