/*
 * Loads one page of rates for a resource type. The id comes from the "resourceTypeId" parameter,
 * or else from the "resourcetypeid" attribute that the update and delete actions set. Page number
 * and page size are clamped to positive values and sent as strings, with the id, to the
 * "getResourceTypeRate" command of "resourceTypeViewService". On success the rate list, total page
 * count, current page, display flag and a success message go on the request for "sucess". Null,
 * failed and exception responses, and a CommandException, go to "error".
 */
package com.galnevia.web.action.system.resourcetypeview;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class GetRateForUpdateAction extends Action
{
    public ActionForward execute(ActionMapping mapping, ActionForm form,
        HttpServletRequest request, HttpServletResponse response)
	{
        UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");  
		TranUtil tranUtil = new TranUtil();
		HashMap hashMap = new HashMap();
        //if it goes here,then we should set the resourcetypeid here!
        String strResourceTypeId = request.getParameter("resourceTypeId");
		// The parameter takes priority over the attribute. The attribute is only consulted when
		// the parameter is absent altogether.
		if(strResourceTypeId == null){
			strResourceTypeId = (String)request.getAttribute("resourcetypeid");
		} 
		// With no id from either source, no command is called and no list attributes are set; the
		// request still goes to "sucess".
		if( strResourceTypeId == null){
			return mapping.findForward("sucess");
		}

        //计算当前页
        String strCurrentPage = request.getParameter("currentPage");
        // An absent value, 0 or -2 all become page 1. A non-numeric value throws a
        // NumberFormatException outside the try.
        int currentPage = 1;
        if ( strCurrentPage != null)
            currentPage = Integer.parseInt(strCurrentPage);
        if ( currentPage <=0 )
            currentPage = 1;


        //计算每页显示记录数
        String strPageSize = request.getParameter("pageSize");
        // Page size follows the same rule with a default of 20, so "0" or "-5" yield 20.
        int pageSize = 20;
        if ( strPageSize != null)
            pageSize = Integer.parseInt(strPageSize);
        if ( pageSize <=0 )
            pageSize = 20;

        hashMap.put("currentPage",String.valueOf(currentPage));
        hashMap.put("pageSize",String.valueOf(pageSize));
        hashMap.put("resourcetypeid",strResourceTypeId);
		try
		{
            CommandResponse ret = tranUtil.doProcess(hashMap,"getResourceTypeRate","resourceTypeViewService",userInfo);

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

            request.setAttribute("resourceTypeRateList",(ArrayList)ht.get("resourceTypeRateList"));
            request.setAttribute("totalPage",(String)ht.get("totalPage"));
            // The clamped page computed here is echoed back, not a page number returned by the
            // service.
            request.setAttribute("currentPage",String.valueOf(currentPage));
			request.setAttribute("displayFlag",new Integer(ret.getDisplayFlag()));
			// A successMessage already on the request, such as one from CommonsetUpdateAction,
			// wins over this command's own message.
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
