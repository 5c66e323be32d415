/*
 * Struts action that fetches assessment-report analysis data for one project. Only projectID is
 * read from the request and sent as the getreportanalyse command of assessReportService through
 * TranUtil.doProcess. The usual null, fail-flag and exception-flag checks send the user to the
 * "error" forward with an errorMessage. Otherwise three lists from the response data are copied
 * into request attributes and the action forwards to "success".
 */
package com.galnevia.web.action.cmmi.assessreport;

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

public class GetreportanalyseAction extends Action {

	/* (non-Javadoc)
	 * @see org.apache.struts.action.Action#execute(org.apache.struts.action.ActionMapping, org.apache.struts.action.ActionForm, javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		UserInfo userInfo= (UserInfo)request.getSession().getAttribute("userInfo");
		TranUtil util = new TranUtil();
    	HashMap hashmap = new HashMap();
    	int projectID=0;
		int assessreportid=0;
		// A missing or empty projectID leaves 0 in the map. A non-numeric one throws
		// NumberFormatException out of execute, since only CommandException is caught.
		if(request.getParameter("projectID")!=null&&!request.getParameter("projectID").equals(""))
			projectID=Integer.parseInt(request.getParameter("projectID"));
				hashmap.put("projectID",new Integer(projectID));
		try {
        		//getreportanalyse
            	CommandResponse cr = util.doProcess(hashmap,"getreportanalyse", "assessReportService",userInfo);
               // 错误处理
            	if (cr == null) {
            	    request.setAttribute("errorMessage", "没有完成调用");
                	return mapping.findForward("error");
            	} else {
            	    if(cr.getFailFlag()) {
            	        request.setAttribute("errorMessage", "调用错误信息!"+cr.getRetMsg());
                    	return mapping.findForward("error");
            	    }
            	    if(cr.getIsException()) {
            	        request.setAttribute("errorMessage", "调用异常信息!"+cr.getRetMsg());
                    	return mapping.findForward("error");
            	    }
            	}
        		// The three lists are passed through as returned, without casts, so the view gets
        		// whatever objects the service stored under these keys, or null for a key the
        		// reply map lacks.
        		HashMap hmRet = cr.getData();
        	    request.setAttribute("reportanalyselist",hmRet.get("reportanalyselist"));
        		request.setAttribute("buglist", hmRet.get("buglist"));
        		request.setAttribute("productnamelist", hmRet.get("productnamelist"));

         } catch (CommandException ce) {
            request.setAttribute("errorMessage", "未知的错误信息!"+ce.getMessage());
            return mapping.findForward("error");
        }
        // 成功信息
        return mapping.findForward("success");
	}
}
