/*
 * Prepares the user query page. With an empty request map it calls the getListPara command of
 * userManageService, then copies roleList, resourceTeamList and traitList from the response onto
 * the request. Every resource type value from the ResourceTypePara parameter is added as well.
 * Null, failed or exceptional responses set errorMessage and go to the error forward; otherwise
 * the success forward is returned.
 */
package com.galnevia.web.action.org;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.parameter.ParameterManager;
import com.galnevia.parameter.ResourceTypePara;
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

/**
 * @desc 初始化页面中需要的一些用户信息
 */

public class UnificationQueryUserInitPageAction extends Action {
	
	private ILogger log = LoggerManager.getInstance().create(this.getClass().getName());
	
	public UnificationQueryUserInitPageAction(){
		
	}
	
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response){
		
		UserInfo userInfo = null;
        userInfo = (UserInfo)request.getSession().getAttribute("userInfo");
        TranUtil tran = new TranUtil();
        HashMap reqData = new HashMap();
        
        try
        {
            // No inputs are needed, so reqData stays empty and the session user is the only
            // context passed.
            CommandResponse res = tran.doProcess(reqData,
            		"getListPara",
            		"userManageService", userInfo);
            if(res == null)
            {
                request.setAttribute("errorMessage", "没有完成调用");
                return mapping.findForward("error");
            }
            if(res.getFailFlag())
            {
                request.setAttribute("errorMessage", "调用错误信息!" + res.getRetMsg());
                return mapping.findForward("error");
            }
            if(res.getIsException())
            {
                request.setAttribute("errorMessage", "调用异常信息!" + res.getRetMsg());
                return mapping.findForward("error");
            }
            
            List roleList = (List)res.getData().get("roleList");
            List resourceTeamList = (List)res.getData().get("resourceTeamList");
            
            request.setAttribute("roleList",roleList);
            request.setAttribute("resourceTeamList",resourceTeamList);            
            
            // Resource types come from the shared parameter manager rather than the service
            // response; the cast requires the ResourceTypePara key to hold a ResourceTypePara.
            request.setAttribute("resourceTypeID",((ResourceTypePara)ParameterManager.getInstance().
            		getPara("ResourceTypePara")).getAllValue());   
           
            request.setAttribute("traitList",(List)res.getData().get("traitList"));
            
        }
        catch(CommandException e)
        {
            // Only CommandException is caught here, so other runtime exceptions, such as a
            // ClassCastException from the list casts, propagate out of execute instead of reaching
            // the error forward.
            request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
            return mapping.findForward("error");
        }
		return mapping.findForward("success");
	}



}
