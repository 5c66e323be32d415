/*
 * Looks up the state users of an object and hands them to a page instead of writing a body.
 * objectID and objtype go to the getStatUserList command of myWorkItemService. The returned list
 * is stored as the statUserList request attribute before forwarding to success. Every handled
 * failure stores an errorMessage request attribute and forwards to error.
 */
package com.galnevia.web.action.mywork.workItem;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class GetStatUserListAction extends Action
{

    public ActionForward execute(ActionMapping actionmapping, ActionForm actionform, HttpServletRequest httpservletrequest, HttpServletResponse httpservletresponse)
    {
    	HttpSession session = httpservletrequest.getSession();
    	TranUtil tran = new TranUtil();
    	UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
    	
		String objectID = httpservletrequest.getParameter("objectID");
		String objType = httpservletrequest.getParameter("objtype");
		
    	HashMap map = new HashMap();
    	map.put("objectID", objectID);
    	map.put("objtype", objType);
    	
    	try
        {
    		CommandResponse comandResponse = null;
    		comandResponse = tran.doProcess(map, "getStatUserList", "myWorkItemService", userInfo);
    		// A null reply, a set fail flag and a set exception flag each forward to error with a
    		// distinct message prefix; retMsg is appended only for the last two.
    		if(comandResponse == null){
    			httpservletrequest.setAttribute("errorMessage", "没有完成调用");
    			return actionmapping.findForward("error");
    		}
    		else if(comandResponse.getFailFlag()){
    			httpservletrequest.setAttribute("errorMessage", "调用错误信息!"+ comandResponse.getRetMsg());
    			return actionmapping.findForward("error");
    		}
    		else if(comandResponse.getIsException()){
    			httpservletrequest.setAttribute("errorMessage", "调用异常信息!"+ comandResponse.getRetMsg());
    			return actionmapping.findForward("error");
    		}
    		else{
    			HashMap hmRs = comandResponse.getData();
    			// The list is passed on without a null check; the success page reads it from the
    			// statUserList attribute.
    			List statUserList = (List) hmRs.get("statUserList");
    			httpservletrequest.setAttribute("statUserList", statUserList);
    			return actionmapping.findForward("success");
    		}
        }
        catch(CommandException e)
        {
        	// Only a CommandException from doProcess reaches this handler; any other exception
        	// propagates out of execute to Struts.
        	httpservletrequest.setAttribute("errorMessage", "未知的错误信息!"+ e.getMessage());
            return actionmapping.findForward("error");
        }
    }
}
