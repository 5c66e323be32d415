/*
 * Loads one named resource assignment of a project and hands it to the success view. execute
 * splits the info parameter on semicolons and uses the first field as the assignment id. It takes
 * the project id from the request parameter, or from a request attribute when the parameter is
 * absent, and sends both as Long values to the projectResourceService command "getnamedresinfo"
 * through TranUtil. A null response, the fail flag or the exception flag each forward to "error"
 * with a message. Otherwise the returned VO, team name, update flag, raw info string and system
 * resource mode become request attributes.
 */
package com.galnevia.web.action.resource;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.command.CommandResponse;
import com.galnevia.parameter.ParameterManager;
import com.galnevia.parameter.SystemInfo;
import com.galnevia.parameter.SystemPara;
import com.galnevia.process.resource.vo.ProjectResAssignmentVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class QueryNamedResourceAction extends Action{
	/**
	 * Used only by the catch block, which logs just the exception message.
	 */
	private ILogger log = LoggerManager.getInstance().create(
			getClass().getName());

    @Override
    public ActionForward execute(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) {
        UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
        // 调用业务处理方法
        TranUtil tool = new TranUtil();
        String teamName = request.getParameter("teamName");
        // info must be present: it is read before the try block, so a missing parameter never
        // reaches the error forward.
        String info = request.getParameter("info").trim();
        String[] messages = info.split(";");
        HashMap map = new HashMap();
        try{
        	String assignmentid = messages[0];
        	String projectID = request.getParameter("projectID");
        	if(projectID==null){
        		projectID=(String)request.getAttribute("projectID");
        	}
        	// new Long throws NumberFormatException for a non-numeric id, and the catch below
        	// turns that into the error forward.
        	map.put("projectID",new Long(projectID.trim()));
            map.put("assignmentid",new Long(assignmentid.trim()));
        	CommandResponse res = tool.doProcess(map, "getnamedresinfo",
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
	        
	        ProjectResAssignmentVO vo = (ProjectResAssignmentVO)res.getData().get("info");
	        request.setAttribute("vo",vo);
	        request.setAttribute("teamName",teamName);
	        request.setAttribute("isupdate",request.getParameter("isupdate"));
	        // Appending "" stores the int mode as a String.
	        request.setAttribute("resourcemode",this.getResourceMode()+"");
	        request.setAttribute("info",info);
	        
			return mapping.findForward("success");
        }catch(Exception e){
        	log.error(e.getMessage());
            request.setAttribute("errorMessage", "未知的错误信息!"
                    + e.getMessage());
            return mapping.findForward("error");
        }
       
    }
	/**
	 * Walks every SystemInfo entry of the SystemPara parameter set and overwrites the result on
	 * each pass, so the last entry wins. For example, modes 1 then 2 return 2, and an empty list
	 * returns 0.
	 */
	public int getResourceMode() {
		SystemPara para = (SystemPara) ParameterManager.getInstance()
				.getPara("SystemPara");
		List list = para.getAllValue();
		int resourcemode = 0;
		for (int i = 0; i < list.size(); i++) {
			SystemInfo info = (SystemInfo) list.get(i);
			resourcemode = Integer.valueOf(info.resourcemode);
		}
		return resourcemode;
	}
}
