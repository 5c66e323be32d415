/*
 * Deletes one resource type, chosen by the radiobutton request parameter. The ID is parsed to an
 * int and wrapped in a ResourceTypeViewVO under resourceTypeToDel. That VO goes to the
 * delResourceType command of resourceTypeViewService. A null, failed or exception response, or a
 * CommandException, forwards to error with a message, and otherwise the action forwards to sucess.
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

public class DelResourceTypeAction extends Action
{
    public ActionForward execute(ActionMapping mapping, ActionForm form,
        HttpServletRequest request, HttpServletResponse response)
	{
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");  
		
		TranUtil tranUtil = new TranUtil();
		HashMap hashMap = new HashMap();        
		
		// Only the ID is set on this VO; radiobutton must hold an integer string, or parsing
		// throws before the try block.
		ResourceTypeViewVO resourceTypeViewVO = new ResourceTypeViewVO();

		//填值
		resourceTypeViewVO.setResourceTypeId(Integer.parseInt(request.getParameter("radiobutton")));

		hashMap.put("resourceTypeToDel", resourceTypeViewVO);
		try
		{
            CommandResponse ret = tranUtil.doProcess(hashMap,"delResourceType","resourceTypeViewService",userInfo);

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

            // The response data is fetched, but nothing from it is placed on the request, so the
            // sucess view gets no attributes from this action.
            ret.getData();
			return mapping.findForward("sucess");
		}
		catch (CommandException ce)
		{
			request.setAttribute("errorMessage","未知的错误信息!" + ce.getMessage());
			return mapping.findForward("error");
		}
    }        
}
