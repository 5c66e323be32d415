/*
 * Loads one virtual resource requirement of a project, together with its characteristic list, for
 * display. execute takes the first semicolon-separated field of info and drops its first five
 * characters to get the requirement id. It takes the project id from the parameter or, failing
 * that, a request attribute, and calls the projectResourceService command "getvirtualresinfo". A
 * failed result forwards to "error" with a message. On success the VO, the charac list and the
 * project id become request attributes.
 */
package com.galnevia.web.action.resource;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.resource.vo.ProjectResRequestVO;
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

public class QueryVirtualResourceInfoAction extends Action{
	private ILogger log = LoggerManager.getInstance().create(
			getClass().getName());

    @Override
    public ActionForward execute(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) {
        UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
        // 调用业务处理方法
        TranUtil tool = new TranUtil();
        // info must be present: it is read before the try block, so a missing parameter is not
        // caught below.
        String info = request.getParameter("info").trim();
        String[] messages = info.split(";");
        HashMap map = new HashMap();
        try{
        	// substring(5, length) keeps everything after the fifth character; for example, info
        	// "abcde17;x" yields "17". A first field shorter than five characters throws, and the
        	// catch turns that into the error forward.
        	String requirementid = messages[0].substring(5,messages[0].length());
        	String projectID = request.getParameter("projectID");
        	if(projectID==null){
        		projectID=(String)request.getAttribute("projectID");
        	}
        	map.put("projectID",new Long(projectID.trim()));
	        map.put("requirementid",new Long(requirementid.trim()));
	        CommandResponse res = tool.doProcess(map, "getvirtualresinfo",
	                "projectResourceService", userInfo);
	        		
	        if (res == null) {
	            request.setAttribute("errorMessage", "没有完成调用");
	            return mapping.findForward("error");
	        }
	
	        if (res.getFailFlag()) {
	            request.setAttribute("errorMessage", "调用错误信息!"
	                    + res.getRetMsg());
	            return mapping.findForward("error");
	        }
	        if (res.getIsException()) {
	            request.setAttribute("errorMessage", "调用异常信息!"
	                    + res.getRetMsg());
	            return mapping.findForward("error");
	        }
	        
	        // The view reads the attribute "info" as this VO, not as the raw string.
	        ProjectResRequestVO vo = (ProjectResRequestVO)res.getData().get("info");
	        ArrayList charac = (ArrayList)res.getData().get("charac");
	        request.setAttribute("info",vo);
	        request.setAttribute("charac",charac);
	        request.setAttribute("projectID",projectID);
	        // "shuaxin" is only rewritten when an earlier step already set it, so this action
	        // passes the flag on but never creates it.
	        if(request.getAttribute("shuaxin")!=null){
	        	request.setAttribute("shuaxin","shua");
	        }
	        
			return mapping.findForward("success");
        }catch(Exception e){
        	log.error(e.getMessage());
            request.setAttribute("errorMessage", "未知的错误信息!"
                    + e.getMessage());
            return mapping.findForward("error");
        }
       
    }

}
