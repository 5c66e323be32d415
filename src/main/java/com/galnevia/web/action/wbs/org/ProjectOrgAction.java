/*
 * Handles project organization requests. It reads the project, workflow, role and user parameters,
 * fills in defaults, and packs them into one map. The map is sent to ProjectOrgService under the
 * requested action name, and actions ending in OrgRole or OrgUser also get a value object built
 * from form fields. A null response, a failure flag or an exception flag each leads to the error
 * forward; otherwise the data is copied into request attributes for the forward named after the
 * action. delOrgRole instead writes its result straight to the response body.
 */
package com.galnevia.web.action.wbs.org;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.wbs.project.org.vo.ProjectOrgRole;
import com.galnevia.process.wbs.project.org.vo.ProjectOrgUser;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.springframework.web.bind.RequestUtils;

public class ProjectOrgAction extends Action {
	private ILogger log = LoggerManager.getInstance().create(ProjectOrgAction.class.getName());

	/**
	 * flowid,stepid可以根据实际需要不传递
	 * action: be called method 
	 * flowid 工作流步骤请求编号
	 * stepid  工作流步骤编号
	 * channel 子应用渠道编号
	 * projectID:  the id of project
	 */
public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		UserInfo userInfo = (UserInfo)request.getSession().getAttribute("userInfo");
		TranUtil tranUtil = new TranUtil();
		HashMap initParam = new HashMap();
		String projectID = request.getParameter("projectID");
		// An absent or empty projectID becomes "0" so the later Integer.parseInt calls get a
		// number; any other non-numeric value throws NumberFormatException, which the try block
		// below does not catch.
		if (projectID == null||projectID.equals("")) projectID = "0";
		//工作流id，步骤id
		String flowid = request.getParameter("flowid"); //可以没有
		String stepid = request.getParameter("stepid");
		String channel = request.getParameter("channel"); //可以没有
		String fromType = request.getParameter("fromType"); //可以没有,mywork
		if (fromType == null) fromType = "";
		if (flowid == null) flowid = "0";
		if (stepid == null) stepid = "0";
		//从mywork过来，channel=mainPage
		if(fromType!=null && fromType.equals("mywork")) channel = "mainPage";
		// The literal text "null", in any case, counts as a missing channel, so the map always
		// gets a non-null string.
		if (channel == null || channel.equalsIgnoreCase("null")) channel = "";
		initParam.put("flowid", flowid);
		initParam.put("stepid", stepid);
		initParam.put("channel", channel);
		initParam.put("fromType", fromType);
		request.setAttribute("projectID", projectID);
	    int roleId = RequestUtils.getIntParameter(request, "roleId", 0);
	    initParam.put("roleId", new Integer(roleId));

		int userId = RequestUtils.getIntParameter(request, "orgUserId", 0);
		initParam.put("orgUserId", new Integer(userId));
	 	RequestUtils.getIntParameter(request, "status", 0);
	    String type = request.getParameter("type");
	 	if (type == null) type = "3";
		initParam.put("projectID", projectID);
 		initParam.put("type", type);
		tranUtil.setProjectId(Integer.parseInt(projectID));
		//Action Mapping
	    String action=RequestUtils.getStringParameter(request, "action", "getOrgs");
	    log.debug("action:"+action);	
	    // Suffix matching means any name ending in OrgRole, delOrgRole included, gets a
	    // ProjectOrgRole from roleId, projectID and the orgunit, rolename and duty fields, with
	    // empty strings for missing fields.
	    if (action.endsWith("OrgRole")) {
	    	ProjectOrgRole vo = new ProjectOrgRole();
			vo.setOrgwbsId(roleId);
			vo.setProjectId(Integer.parseInt(projectID));
			vo.setOrgunit(RequestUtils.getStringParameter(request, "orgunit", ""));
			vo.setRolename(RequestUtils.getStringParameter(request, "rolename", ""));
			vo.setDuty(RequestUtils.getStringParameter(request, "duty", ""));

			
			initParam.put("vo", vo);
	    }
	    else if (action.endsWith("OrgUser")) {
			ProjectOrgUser vo = new ProjectOrgUser();
			vo.setOrgwbsid(roleId);
			vo.setOrguserid(userId);
			vo.setUsername(RequestUtils.getStringParameter(request, "username", ""));
			
			vo.setDepartmentname(RequestUtils.getStringParameter(request, "departmentname", ""));
			vo.setDuty(RequestUtils.getStringParameter(request, "duty", ""));			
			vo.setPhonenumber(RequestUtils.getStringParameter(request, "phonenumber", ""));

			vo.setEmail(RequestUtils.getStringParameter(request, "email", ""));
			
			initParam.put("vo", vo);
	    }
	    //其他的请求direct到ProjectOrgService, 
		try
		{		Object ob[]=null;
		    	CommandResponse retVO =tranUtil.doProcess(initParam, action , "ProjectOrgService", userInfo);
		    	
		    	request.setAttribute("status", new Integer(1));
		    	if(retVO == null)  {
		    		request.setAttribute("errorMessage","没有完成调用");
	    		return mapping.findForward("error");
		    	}
		    	if(retVO.getFailFlag())  {
	    			request.setAttribute("errorMessage","调用错误信息!"+retVO.getRetMsg());
			    	return mapping.findForward("error");
	    		}
		    	if(retVO.getIsException())  {
	    			request.setAttribute("errorMessage","调用异常信息!"+retVO.getRetMsg());
			    	return mapping.findForward("error");
	    		}
		    	
		    	HashMap rv=retVO.getData();//结果值
		    	// delOrgRole answers with only the ret value as text and returns null, so Struts
		    	// performs no forward; the data map must hold ret for toString to work.
		    	if (action.equals("delOrgRole")) {
					Integer lockStatus = (Integer)rv.get("ret");
					try {
						response.getOutputStream().print(lockStatus.toString());
					} catch (IOException e) {
						log.error(e.getMessage(), e);
						e.printStackTrace();
					}
					return null;
				}
		    	
		    	String displayFlag = String.valueOf(retVO.getDisplayFlag()); //state
				request.setAttribute("displayFlag",displayFlag);
		    	
		    	request.setAttribute("orgs",rv.get("orgs"));
		    	request.setAttribute("roles",rv.get("roles"));

				request.setAttribute("vo",rv.get("vo"));
				request.setAttribute("action",rv.get("action"));
				
				// An existing successMessage or a message request parameter takes priority over
				// the service's return message.
				if (request.getAttribute("successMessage") == null && request.getParameter("message") == null) request.setAttribute("successMessage",retVO.getRetMsg());
				
		    	// Each action therefore needs a forward of the same name in the mapping.
		    	return mapping.findForward(action);
		}
		catch (CommandException e) 
	   {
		   	request.setAttribute("errorMessage","未知的错误信息!" + e.getMessage());
			return mapping.findForward("error"); 		
	   	}
	}
		
}
