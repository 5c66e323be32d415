/*
 * Lists one page of client-hope records for a project from ClientHopeService's getClientHope
 * command. The page size is fixed at 10, and the page defaults to 1 and the type to "3" when those
 * parameters are missing. The project id is also set on TranUtil before the call. On success the
 * list, paging values and display flag are exposed for the view; failures forward to "error" with
 * a message.
 */
package com.galnevia.web.action.wbs;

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

public class GetClientHopeAction extends Action{

  public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
                
		UserInfo user = (UserInfo)(request.getSession().getAttribute("userInfo"));
		
		//建立 TranUtil对象
		TranUtil tranUtil = new TranUtil();
        
		//此处设置页数
		String	pageNo	= request.getParameter("currentPage");
		
		String	projectID	= request.getParameter("projectID");
		if(pageNo == null)
			pageNo = "1";
		
		//此处设置每页显示的信息条数
		String	pageSize		= "10"	;	
		
		//此处设置类型
		String	type	= request.getParameter("type");
		
		if(type == null)
			type = "3"	;
		
		//将页数信息放入页面,并放入HashMap中
		HashMap map = new HashMap();
		map.put("currentPage", pageNo);
		map.put("pageSize", pageSize);
		map.put("projectID",projectID);
		map.put("type",type);
		// projectID must parse as an int; a missing or non-numeric value throws
		// NumberFormatException here, outside the try.
		tranUtil.setProjectId(Integer.parseInt(projectID));
		try
		{	
			
		  // 调用处理
	      CommandResponse res = tranUtil.doProcess(map, "getClientHope","ClientHopeService", user);
		  
	      // 如果发生异常
		  if(res == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}
		  else if(res.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!" + res.getRetMsg());
				return mapping.findForward("error"); 
			}
		  else if(res.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!" + res.getRetMsg());
				return mapping.findForward("error");
			}
		  else  {
				
			   HashMap hashMap = res.getData();
      	       // 设置显示标志
     	       request.setAttribute("displayFlag", String.valueOf(res.getDisplayFlag()));
      	       // The data is expected to hold an ArrayList under "list" and a String under
      	       // "pageTotal"; other types would fail these casts.
      	       request.setAttribute("list",(ArrayList)hashMap.get("list"));  
			   request.setAttribute("pageTotal",(String)hashMap.get("pageTotal"));
			   request.setAttribute("currentPage", pageNo);
			   request.setAttribute("pageSize", pageSize);
			   
			   // The service's message becomes successMessage only when no successMessage
			   // attribute is already set and no "message" parameter was sent, so an earlier
			   // message is kept.
			   if (	request.getAttribute("successMessage") == null
						&& request.getParameter("message") == null) 
				{
					request.setAttribute("successMessage", res.getRetMsg());
				}
			   
				return mapping.findForward("success");	
			}	
		}
		  
		catch (CommandException e) {
			
				request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
				return mapping.findForward("error");
		}		
	}
	
}
