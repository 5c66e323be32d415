/*
 * Adds access to a project, either for users or for one department, chosen by the "obj" request
 * parameter (default "user"). It gathers the chosen values, the project ID and the session's
 * UserInfo into a map and sends them to "projectProcessService" as the "addProjectAccess" command
 * through a new TranUtil. A null response, a fail flag or an exception flag each set
 * "errorMessage" and forward to "error". On success it forwards to the mapping named by obj
 * itself, so the Struts config needs a forward for each obj value used.
 */
package com.galnevia.web.action.wbs.accesscontrol;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.wbs.project.vo.ProjectAccessVO;
import com.galnevia.vocation.timesheet.TeamLeader;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.springframework.web.bind.RequestUtils;

/**
 *<p>标题：添加项目权限</p>
 *<p>描述：添加项目权限</p>
 */

public class AddProjectAccessControlAction extends Action
{
    /**
     * Logger named after the runtime class; it records only the message of exceptions caught
     * around the command call.
     */
    private ILogger log =
        LoggerManager.getInstance().create(this.getClass().getName());

	public ActionForward execute(ActionMapping mapping, 
	    ActionForm form,
		HttpServletRequest request, 
		HttpServletResponse response)
	{
	    UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
	    TranUtil tran = new TranUtil();
	    HashMap<String,Object> reqParam = new HashMap<String,Object>();
	    
	    String projectID = request.getParameter("projectID");
	    String typeID = request.getParameter("typeID");
	    String flag = RequestUtils.getStringParameter(request,"obj","user");
	    
	    // obj goes into the map so the service can tell which branch built the rest of the
	    // entries.
	    reqParam.put("obj",flag);
	    //添加项目人员权限
	    if (flag.equals("user"))
	    {
	        
	        // The request names cross over: "userstr" carries the roles and "idstr" the user IDs,
	        // stored under the map keys "rolestr" and "userstr".
	        String rolestr = request.getParameter("userstr");
	        String userstr = request.getParameter("idstr");
	        reqParam.put("rolestr", rolestr);
	        reqParam.put("userstr", userstr);
	         
	        // The whole request goes to TeamLeader before the command runs and outside the try, so
	        // anything it throws leaves execute instead of reaching the error forward.
	        TeamLeader.savePjTeamLeader(request);
	    }
	    //添加项目部门权限
	    else 
	    {
	    	 // Any obj other than "user" lands here; "dptid" must be an integer string, because
	    	 // Integer.parseInt throws on null or non-numeric text before the try starts.
	    	 ProjectAccessVO pjaccessVO = new ProjectAccessVO();
	         int dptID = Integer.parseInt(request.getParameter("dptid"));
	         pjaccessVO.setDptid(dptID);
	         reqParam.put("projectAccess",pjaccessVO);
	    }
	    reqParam.put("Mod", userInfo);
	    reqParam.put("projectID",projectID);
	    
	    // projectID must be numeric; parsing it outside the try means a bad value is not turned
	    // into the error forward.
	    tran.setProjectId(Integer.parseInt(projectID));
	    
	    try
		{
	         CommandResponse cmdRep = 
				tran.doProcess(reqParam, "addProjectAccess", "projectProcessService", userInfo);

            if (cmdRep == null)
            {
                request.setAttribute("errorMessage", "没有完成调用");
                return mapping.findForward("error");
            }
            else
            {
                // The fail flag is tested before the exception flag, so a response with both set
                // shows the "调用错误信息" message.
                if (cmdRep.getFailFlag())
                {
                    request.setAttribute("errorMessage", "调用错误信息!"+cmdRep.getRetMsg());
                    return mapping.findForward("error");
                }
                else if (cmdRep.getIsException())
                {
                    request.setAttribute("errorMessage", "调用异常信息!"+cmdRep.getRetMsg());
                    return mapping.findForward("error");
                }
                else
                {
                    request.setAttribute("projectID", projectID);
                    request.setAttribute("typeID", typeID);
	                // projectID and typeID are copied into request attributes so the page reached
	                // through the obj forward can see them.
	                return mapping.findForward(flag);
                }
            }
        }
        catch (Exception e)
        {   
			log.error(e.getMessage());
			request.setAttribute("errorMessage", "未知的错误信息!"+e.getMessage());
			return mapping.findForward("error");
        }		
	}
}
