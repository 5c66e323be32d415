/*
 * Deletes one or more work items of an object and reports the result as JSON. The IDs from the
 * workItemID[] parameter are copied into a list. The list is sent with the object and reload
 * details to "workItemService4phase" as delWorkItem.
 */
package com.galnevia.web.action.system.newplan.workItem;

import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class DelWorkItemAction extends Action
{
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
	{
		HttpSession session = request.getSession();
		TranUtil tu = new TranUtil();
		
		UserInfo mod = (UserInfo) session.getAttribute("userInfo");
		
		try {
			// Set before any parameter is read so that the body is decoded as UTF-8.
			request.setCharacterEncoding("utf-8");
		}
		     catch (UnsupportedEncodingException e2) 
		{
			e2.printStackTrace();
		}
		
		String objectID = request.getParameter("objectID");     // 对象的ID		
		String[] workItemIDArry =request.getParameterValues("workItemID[]");   //显示项ID列表
		
		//删除完需加载的表格
		String loadmenudata=request.getParameter("loadmenudata");
		// loadmenudata defaults to an empty string; eid, iid and relationid get no default and may
		// reach the service as null.
		if(loadmenudata==null)loadmenudata="";
		
		String eid=request.getParameter("eid");
		String iid=request.getParameter("iid");
		String relationid=request.getParameter("relationid");		
		
		String msg="";
		try {
			 HashMap ntc = new HashMap();
			 // Keeps request order, e.g. workItemID[]=5&workItemID[]=9 gives the list [5, 9]. With
			 // no such parameter, the array is null and reading its length throws inside the try.
			 List workItemIDList = new ArrayList(0); 
			 for(int i=0;i<workItemIDArry.length;i++)
			 {
				 workItemIDList.add(workItemIDArry[i]); 
			 }
			 ntc.put("objectID", objectID);
			 ntc.put("workItemIDList", workItemIDList);
			 ntc.put("loadmenudata",loadmenudata);			 
			 // eid and iid travel under the keys entityid and entityinstid.
			 ntc.put("entityid", eid);
			 ntc.put("entityinstid",iid);
			 ntc.put("relationid",relationid);
			 
			CommandResponse res=null;
			res = tu.doProcess(ntc, "delWorkItem", "workItemService4phase", mod);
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
			// Every failure, including a missing ID array, ends as success false with the
			// exception message.
			msg="{'success':false,'errMessage':'错误信息:"+e.getMessage()+"'}";
		}
		try {
			 // Written after the try whatever the outcome, then the writer is closed; a write
			 // failure is only printed.
			 response.getWriter().write(msg);
			 response.getWriter().close();
		} catch (IOException e) 
		{
			e.printStackTrace();
		}
		return mapping.findForward("");		
	}
}
