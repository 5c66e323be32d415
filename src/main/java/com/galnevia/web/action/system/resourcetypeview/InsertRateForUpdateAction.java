/*
 * Adds a rate to a resource type. The form's start and end fiscal names, hourly rate and resource
 * type ID fill a ResourceRateVO, which goes under resourceTypeRateVo to the insertResourceTypeRate
 * command of resourceTypeViewService. The response is checked for null, failure and exception in
 * that order, and each case forwards to error with a message. Otherwise the action forwards to
 * sucess without setting any attributes.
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

public class InsertRateForUpdateAction extends Action
{
    public ActionForward execute(ActionMapping mapping, ActionForm form,
        HttpServletRequest request, HttpServletResponse response)
	{
        UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");  
		TranUtil tranUtil = new TranUtil();
		HashMap hashMap = new HashMap();
		String strStart = request.getParameter("startData");
        String strEnd = request.getParameter("endData");
        String strHoursRate = request.getParameter("hourRate");

        ResourceRateVO resourceRateVO = new ResourceRateVO();
		//填值
		String strResourceTypeId = request.getParameter("resourceTypeId");
        // startData and endData are stored as given, with no parsing and no check of their order.
        resourceRateVO.setStartFiscalName(strStart);
        resourceRateVO.setEndFiscalName(strEnd);
        // hourRate must parse as a double, e.g. "85.5", and resourceTypeId as an int. A missing or
        // malformed value throws before the try block, so the error forward is not reached.
        resourceRateVO.setHourRate(Double.parseDouble(strHoursRate));
        resourceRateVO.setResourceTypeId(Integer.parseInt(strResourceTypeId));
        //the vo of resourceRate will be contained in this hashMap.
        hashMap.put("resourceTypeRateVo",resourceRateVO);
		try
		{
            // The command name and map key are the same as in InsertResourceTypeRateAction, so
            // both actions hand the service an identical request.
            CommandResponse ret = tranUtil.doProcess(hashMap,"insertResourceTypeRate","resourceTypeViewService",userInfo);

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
