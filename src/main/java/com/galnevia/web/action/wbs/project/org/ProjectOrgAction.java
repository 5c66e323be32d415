/*
 * Sends organization role and member operations to "ProjectOrgService". The "action" parameter,
 * which defaults to getOrgs, gives both the service method name and the name of the Struts
 * forward. Actions ending in "OrgRole" carry a ProjectOrgRole built from the form, and actions
 * ending in "OrgUser" carry a ProjectOrgUser; all other actions send only the ids. After the usual
 * null, fail and exception checks, delOrgRole writes its integer result straight into the response
 * body. Every other action puts orgs, roles, vo and action on the request for the view.
 */
package com.galnevia.web.action.wbs.project.org;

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

    public ProjectOrgAction () {
    }

    public ActionForward execute (ActionMapping    mapping,
                                  ActionForm       form,
                                  HttpServletRequest  request,
                                  HttpServletResponse response) {
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
        TranUtil tranUtil = new TranUtil();
        HashMap params = new HashMap();
        String projectID = request.getParameter("projectID");
        // A missing or empty projectID becomes "0", so the parseInt below succeeds; a non-numeric
        // value still throws NumberFormatException outside the try block.
        if(projectID == null || projectID.equals(""))
        	projectID = "0";
        request.setAttribute("projectID",projectID);
        
        // roleId defaults to 0. It is used as the role key of a ProjectOrgRole and as the owning
        // role of a ProjectOrgUser.
        int roleId = RequestUtils.getIntParameter(request,"roleId",0);
        params.put("roleId", new Integer(roleId));
        
        int orgUserId = RequestUtils.getIntParameter(request,"orgUserId",0);
        params.put("orgUserId", new Integer(orgUserId));
        
        int status = RequestUtils.getIntParameter(request,"status",0);
                
        String type = request.getParameter("type");
        if (type == null) {
            type = "3";
        }
        
        params.put("projectID",projectID);
        params.put("type",type);
        tranUtil.setProjectId(Integer.parseInt(projectID));
        
        // Example: "delOrgRole" calls the service method delOrgRole and is matched by the OrgRole
        // branch below, so even a delete carries a role VO built from the form.
        String action = RequestUtils.getStringParameter(request,"action","getOrgs");       
        log.debug("action:"+action);
        // Matching is by suffix and is case-sensitive, so the default getOrgs sends no "vo".
        if(action.endsWith("OrgRole")){
        	ProjectOrgRole vo = new ProjectOrgRole();
        	vo.setOrgwbsId(roleId);
        	vo.setProjectId(Integer.parseInt(projectID));
        	vo.setOrgunit(RequestUtils.getStringParameter(request, "orgunit", ""));
        	vo.setRolename(RequestUtils.getStringParameter(request, "rolename", ""));
        	vo.setDuty(RequestUtils.getStringParameter(request, "duty", ""));        	
        	params.put("vo", vo);
        } else if(action.endsWith("OrgUser")){
        	ProjectOrgUser vo = new ProjectOrgUser();
        	vo.setOrgwbsid(roleId);
        	// orgUserId is 0 when the parameter is absent.
        	vo.setOrguserid(orgUserId);
        	vo.setUsername(RequestUtils.getStringParameter(request, "username", ""));        	
        	vo.setDepartmentname(RequestUtils.getStringParameter(request, "departmentname", ""));
        	vo.setDuty(RequestUtils.getStringParameter(request, "duty", ""));
        	vo.setPhonenumber(RequestUtils.getStringParameter(request, "phonenumber", ""));
        	vo.setEmail(RequestUtils.getStringParameter(request, "email", ""));
        	params.put("vo", vo);
        }
        try {
        	
        	 Object rtVO = null; 
        	 CommandResponse cmdResponse;
            cmdResponse = tranUtil.doProcess(params, action,
            		"ProjectOrgService",userInfo);
            // Set before the checks, so error views also see status 1.
            request.setAttribute("status",new Integer(1));
            if (cmdResponse == null){
                request.setAttribute("errorMessage","没有完成调用");
                return mapping.findForward("error");
            }
            if(cmdResponse.getFailFlag()){
                request.setAttribute("errorMessage","调用错误信息!"+cmdResponse.getRetMsg());
                return mapping.findForward("error");
            }
            if(cmdResponse.getIsException()){
                request.setAttribute("errorMessage","调用异常信息!"+cmdResponse.getRetMsg());
                return mapping.findForward("error");
            }else {
                 HashMap rt = cmdResponse.getData();
                 // delOrgRole skips the view: the value under "ret" is printed as plain text, and
                 // returning null tells Struts the response is already complete. The service must
                 // put a non-null Integer there, or toString throws.
                 if(action.equals("delOrgRole")){               
                	Integer ret = (Integer) rt.get("ret");
                	try {						
						response.getOutputStream().print(ret.toString());
						return null;
					} catch (IOException e) {						
						log.error(e.getMessage(), e.fillInStackTrace());
						e.printStackTrace();
						return null;
					}
                 }
                 request.setAttribute("displayFlag", String.valueOf(cmdResponse.getDisplayFlag()));                                  
                 request.setAttribute("orgs",rt.get("orgs"));
                 request.setAttribute("roles",rt.get("roles"));
                 request.setAttribute("vo",rt.get("vo"));
                 request.setAttribute("action",rt.get("action"));
                 // An existing successMessage attribute or a "message" parameter takes priority
                 // over the service's return message.
                 if(request.getAttribute("successMessage") == null && request.getParameter("message") == null)
                	 request.setAttribute("successMessage",cmdResponse.getRetMsg());                 
                 // The Struts config needs a forward for each action name. If none is found,
                 // findForward returns null and no view is rendered.
                 return mapping.findForward(action);
            }           
        }catch (CommandException e) {
            request.setAttribute("errorMessage","未知的错误信息!"+e.getMessage());                        
            return mapping.findForward("error");
       }

    }
}
