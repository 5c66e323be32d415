/*
 * Fetches one resource type for display. The "resourceTypeId" parameter is passed as a raw string,
 * and null when absent, to the "getResourceTypeByID" command of "resourceTypeViewService". Null,
 * failed and exception responses, and a CommandException, go to "error" with a message. On success
 * the returned VO, the display flag and a success message go on the request for the "sucess"
 * forward.
 */
package com.galnevia.web.action.system.resourcetypeview;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.resourcetypeview.vo.ResourceTypeViewVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class GetViewVOByIDAction extends Action
{
    public ActionForward execute(ActionMapping mapping, ActionForm form,
        HttpServletRequest request, HttpServletResponse response)
    {
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");  
		
		TranUtil tranUtil = new TranUtil();
		HashMap hashMap = new HashMap();

		// No parsing happens here, so a missing or non-numeric id is left for the service to deal
		// with.
		hashMap.put("resourceTypeId",request.getParameter("resourceTypeId"));
		try
		{
            CommandResponse ret = tranUtil.doProcess(hashMap,"getResourceTypeByID","resourceTypeViewService",userInfo);

			if (ret == null)
			{
				request.setAttribute("errorMessage","没有完成调用");
				return mapping.findForward("error");
			}
			else if (ret.getFailFlag() == true)
			{
				request.setAttribute("errorMessage","调用错误信息!" + ret.getRetMsg());
				return mapping.findForward("error");
			}
			else if (ret.getIsException() == true)
			{
				request.setAttribute("errorMessage","调用异常信息!" + ret.getRetMsg());
				return mapping.findForward("error");
			}

            HashMap ht = ret.getData();
            // The "vo" entry of the response data is cast to ResourceTypeViewVO and exposed to the
            // view under the same name.
            request.setAttribute("vo",(ResourceTypeViewVO)ht.get("vo"));
			request.setAttribute("displayFlag",new Integer(ret.getDisplayFlag()));
			// An existing successMessage on the request is kept in preference to this command's
			// return message.
			request.setAttribute("successMessage",request.getAttribute("successMessage") != null ? request.getAttribute("successMessage") : ret.getRetMsg());
			return mapping.findForward("sucess");
		}
		catch (CommandException ce)
		{
			request.setAttribute("errorMessage","未知的错误信息!" + ce.getMessage());
			return mapping.findForward("error");
		}
    }    
}
