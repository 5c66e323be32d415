/*
 * Struts action that loads one page of bug entries for an assessment report. It reads projectID,
 * assessreportid and currentPage from the request and packs them into a HashMap with a fixed page
 * size of 10. It sends that map to TranUtil.doProcess as the getassreportbuglist command of
 * assessReportService. A null response, a fail flag or an exception flag each store an
 * errorMessage and forward to "error". Otherwise the list and paging values are copied into
 * request attributes for the "success" view.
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

public class Getassreportbuglist extends Action {


	/* (non-Javadoc)
	 * @see org.apache.struts.action.Action#execute(org.apache.struts.action.ActionMapping, org.apache.struts.action.ActionForm, javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		UserInfo userInfo= (UserInfo)request.getSession().getAttribute("userInfo");
		TranUtil util = new TranUtil();
    	HashMap hashMap = new HashMap();
    	// A missing or empty id stays 0 and is still sent to the service. A non-numeric value
    	// makes Integer.parseInt throw NumberFormatException, which leaves execute because only
    	// CommandException is caught below.
    	int projectID=0;
		int assessreportid=0;
		if(request.getParameter("projectID")!=null&&!request.getParameter("projectID").equals(""))
			projectID=Integer.parseInt(request.getParameter("projectID"));
		if(request.getParameter("assessreportid")!=null&&!request.getParameter("assessreportid").equals(""))
			assessreportid=Integer.parseInt(request.getParameter("assessreportid"));
		// currentPage defaults to 1 when the parameter is missing or empty, so the first call
		// shows the first page.
		int currentPage=1;
		// The page size is fixed here rather than read from the request, and the same value is
		// both sent to the service and echoed to the view.
		int pagesize=10;
		if(request.getParameter("currentPage")!=null&&!request.getParameter("currentPage").equals(""))
			currentPage=Integer.parseInt(request.getParameter("currentPage"));
				hashMap.put("projectID",new Integer(projectID));
				hashMap.put("currentPage",new Integer(currentPage));
            	hashMap.put("pageSize",new Integer(pagesize));
				hashMap.put("assessreportid",new Integer(assessreportid));

		try {
            	CommandResponse cr = util.doProcess(hashMap,"getassreportbuglist", "assessReportService",userInfo);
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
        		HashMap hmRet = cr.getData();
        	    request.setAttribute("accessbugList",hmRet.get("accessbugList"));
        		// pageTotal and currentPage come back from the service rather than from the
        		// request, so the view shows the page the service actually returned. Both are cast
        		// to Integer, so the reply data must hold Integer values under these keys.
        		request.setAttribute("pageTotal", (Integer)hmRet.get("pageTotal"));
        		request.setAttribute("currentPage", (Integer)hmRet.get("currentPage"));

        		request.setAttribute("pageSize", new Integer(pagesize));
        		request.setAttribute("projectID", new Integer(projectID));
        		request.setAttribute("assessreportid", new Integer(assessreportid));

        		request.setAttribute("displayFlag", new Integer(cr.getDisplayFlag()));
         } catch (CommandException ce) {
            request.setAttribute("errorMessage", "未知的错误信息!"+ce.getMessage());
            return mapping.findForward("error");
        }
        // 成功信息
        return mapping.findForward("success");
	}
}
