/*
 * Splits the info parameter by ";" into itemid, calendarType, startDate, endDate and an optional
 * remark, and hands them to the success page as request attributes.
 */
package com.galnevia.web.action.wbs;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class CalendarTransferAction extends Action {

	/* 
	 * info参数格式: itemid;calendarType;startDate;endDate[;remark]
	 */
	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
	{
		String info = request.getParameter("info");
		
		// A null info throws, and fewer than four parts throws on the index. For example,
		// "7;2;a;b" sets remark to "".
		String[] messageArray = info.split(";");
		
		request.setAttribute("itemid",messageArray[0]);
		request.setAttribute("calendarType",messageArray[1]);
		request.setAttribute("startDate",messageArray[2]);
		request.setAttribute("endDate",messageArray[3]);
		
		// Only exactly five parts set a remark; six or more parts also leave it empty.
		if(messageArray.length == 5){
		    request.setAttribute("remark",messageArray[4]);
		}else{
			request.setAttribute("remark","");
		}
		
		return mapping.findForward("success");
	}

}
