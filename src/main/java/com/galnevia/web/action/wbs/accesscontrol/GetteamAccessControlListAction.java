/*
 * Fetches the list of team access names for the "type" request parameter and exposes it as the
 * "returnlist" request attribute. It sends the "getteamaccesslist" command to
 * "projectProcessService" and forwards to "success". Any exception forwards to "error".
 */
package com.galnevia.web.action.wbs.accesscontrol;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 *<p>标题：获取团队权限的名称</p>
 *<p>描述：获取团队权限的名称</p>
 */

public class GetteamAccessControlListAction extends Action
{
    /**
     * Logger for the exception branch only.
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
	    
	    // type is passed through unchecked and may be null.
	    String type = request.getParameter("type");
	    
	    reqParam.put("type", type);
	    try
        {
	        // The fail and exception flags are not consulted here. A null response or data map
	        // raises NullPointerException, and the catch turns it into the error forward.
	        CommandResponse cmdRep = 
				tran.doProcess(reqParam, "getteamaccesslist", "projectProcessService", userInfo);
	        // The entry is expected to be a Vector; another type throws ClassCastException, which
	        // is handled the same way.
	        Vector<?> list = (Vector<?>)cmdRep.getData().get("returnlist");
	        request.setAttribute("returnlist",list);
	        return mapping.findForward("success");	
	
        }
        catch (Exception e)
        {
            log.error(e.getMessage());
            request.setAttribute("errorMessage", "未知的错误信息!"+e.getMessage());
        }        
        // Reached only after the catch block has run, because the try always returns.
        return mapping.findForward("error");
	}
}
