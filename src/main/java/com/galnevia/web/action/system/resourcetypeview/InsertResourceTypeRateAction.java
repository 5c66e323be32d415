/*
 * Adds a rate to a resource type from the request's startData, endData, hourRate and
 * resourceTypeId. These values are packed into a ResourceRateVO that goes under resourceTypeRateVo
 * to the insertResourceTypeRate command of resourceTypeViewService. The request built here is the
 * same as in InsertRateForUpdateAction. A null, failed or exception response, or a
 * CommandException, forwards to error with a message; otherwise the action forwards to sucess
 * without setting attributes.
 */
package com.galnevia.web.action.system.resourcetypeview;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.resourcerate.vo.ResourceRateVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class InsertResourceTypeRateAction extends Action
{
    public ActionForward execute(ActionMapping mapping, ActionForm form,
        HttpServletRequest request, HttpServletResponse response)
	{
		// The session should hold a UserInfo under userInfo; it is passed to the command without
		// being read here.
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");  
		
		TranUtil tranUtil = new TranUtil();
		HashMap hashMap = new HashMap();
         
		String strStart = request.getParameter("startData");
        String strEnd = request.getParameter("endData");
        String strHoursRate = request.getParameter("hourRate");

        ResourceRateVO resourceRateVO = new ResourceRateVO();
		//填值
		String strResourceTypeId = request.getParameter("resourceTypeId");
        // The start and end names are copied unchanged; nothing here checks that they are present
        // or in order.
        resourceRateVO.setStartFiscalName(strStart);
        resourceRateVO.setEndFiscalName(strEnd);
        // hourRate must parse as a number and resourceTypeId as an int. A missing or malformed
        // value throws here, outside the CommandException catch.
        resourceRateVO.setHourRate(Double.parseDouble(strHoursRate));
        resourceRateVO.setResourceTypeId(Integer.parseInt(strResourceTypeId));
        //the vo of resourceRate will be contained in this hashMap.
        hashMap.put("resourceTypeRateVo",resourceRateVO);
		try
		{
            CommandResponse ret = tranUtil.doProcess(hashMap,"insertResourceTypeRate","resourceTypeViewService",userInfo);

			// The null check comes first, then the fail flag, then the exception flag. A response
			// with both flags set therefore shows the 调用错误信息 text with its retMsg.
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

			return mapping.findForward("sucess");
		}
		catch (CommandException ce)
		{
			request.setAttribute("errorMessage","未知的错误信息!" + ce.getMessage());
			return mapping.findForward("error");
		}
     
	}
    
}
