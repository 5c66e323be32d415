/*
 * Applies a status change to a work item and answers with a small JSON object instead of a page.
 * The request values go to "workItemService4phase" as uptWorkItemStat. Any failure becomes success
 * false with the exception message.
 */
package com.galnevia.web.action.system.newplan.workItem;

import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ChangeWorkItemStatAction extends Action
{
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
	{
		HttpSession session = request.getSession();
		TranUtil tu = new TranUtil();
		
		UserInfo mod = (UserInfo) session.getAttribute("userInfo");
		
		try {
			// Must come before the getParameter calls, because the encoding only applies to
			// parameters not yet read.
			request.setCharacterEncoding("utf-8");
		}
		     catch (UnsupportedEncodingException e2) 
		{
			e2.printStackTrace();
		}
		
		String objectID = request.getParameter("objectID"); // 对象的ID	
		String workItemID=request.getParameter("workItemID");
		String statID=request.getParameter("statID");  
		String userID=request.getParameter("userID");
		String remark=request.getParameter("remark");
		String opName=request.getParameter("opName");
		String variID=request.getParameter("variID");  
		String msg="";
		try {
			 HashMap ntc = new HashMap();
			 // 对象的ID
			 ntc.put("objectID", objectID);
			 ntc.put("workItemID", workItemID);
			 ntc.put("statID", statID);
			 ntc.put("userID", userID);
			 ntc.put("remark", remark);
			 ntc.put("opName", opName);
			 ntc.put("variID", variID);
			CommandResponse res=null;
			res = tu.doProcess(ntc, "uptWorkItemStat", "workItemService4phase", mod);
			// Each failed check throws so that the single catch builds the error JSON. The null,
			// fail and exception cases differ only in their message.
			if (res==null)
			 throw new Exception("没有完成调用!");			
			if(res.getFailFlag())
			 throw new Exception("调用错误!"+res.getRetMsg());			
			if (res.getIsException())
			  throw new Exception("调用错误!"+res.getRetMsg());			
			res.getData();	
			msg="{'success':true}";
		} catch (Exception e) 
		{
			// A reply with the fail flag set and retMsg "busy" ends here with success false. Its
			// errMessage holds the two fixed prefixes followed by busy.
			msg="{'success':false,'errMessage':'错误信息:"+e.getMessage()+"'}";
		}
		try {
			// The body is written whatever happened above; a write failure is only printed.
			response.getWriter().write(msg);
			response.getWriter().close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return mapping.findForward("");
		
	}
}
