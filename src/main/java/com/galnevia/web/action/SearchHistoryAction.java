/*
 * Handles a Struts request for an object's history. It reads the object ID, object type ID and
 * budget type and sends them to the searchHistory action of searchUserService through TranUtil. On
 * success it echoes the three inputs back with the display flag, the history list and the field
 * list as request attributes, then forwards to success. A null response, either error flag or a
 * CommandException sets errorMessage and forwards to error.
 */
package com.galnevia.web.action;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.controller.TranUtil;

import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class SearchHistoryAction extends Action { 

	
	
	public SearchHistoryAction(){
		super();
	}


	public ActionForward execute( 
			  ActionMapping actionMapping, 
			  ActionForm actionForm, 
			  HttpServletRequest httpServletRequest, 
			  HttpServletResponse httpServletResponse) { 

		HttpSession session = httpServletRequest.getSession();	   
  	  	 UserInfo loginUserInfo = (UserInfo) session.getAttribute("userInfo");
 	     TranUtil tranUtil   = new TranUtil(); 
 
	     // 对象ID
	     String objectid = httpServletRequest.getParameter("objectid");
	     //对象类型
	     String objecttypeid = httpServletRequest.getParameter("objecttypeid");
	     //budgetType
	     String budgetType =  httpServletRequest.getParameter("budgetType");
	     // Only budgetType gets a default; objectid and objecttypeid go into the map as null when
	     // absent. A request without budgetType sends -1 and echoes it back.
	     if(budgetType==null){
	     	budgetType = "-1";
	     }
	     HashMap parameterObjects = new HashMap(); 
	     parameterObjects.put("objectid",objectid);
	     parameterObjects.put("objecttypeid",objecttypeid);
	     parameterObjects.put("budgetType",budgetType);
	     
	     String flag = "success";
	     try { 
	         //调用服务查询,并执行里面的action 
	        CommandResponse rsp = tranUtil.doProcess(parameterObjects, "searchHistory", "searchUserService", loginUserInfo);
	         
	        // Checked first because the flag tests below call methods on rsp; when both flags are
	        // set, the fail-flag branch answers.
	        if (rsp==null){ 
	           httpServletRequest.setAttribute("errorMessage", "没有完成调用"); 
	           flag = "error"; 
	           return actionMapping.findForward(flag); 
	        } 

			if (rsp.getFailFlag()) { 
				   //返回错误信息 
				   String message1 = rsp.getRetMsg(); 
				   String msg =  "调用错误信息!"+message1; 
				   httpServletRequest.setAttribute("errorMessage",msg); 
				   flag = "error"; 
				   return actionMapping.findForward(flag); 
			}

			if (rsp.getIsException()) { 
				  //返回异常信息 
				  String message = rsp.getRetMsg(); 
				  String msg =  "调用异常信息!"+ message;
				  httpServletRequest.setAttribute("errorMessage",msg); 
				  flag = "error"; 
				  return actionMapping.findForward(flag); 
			}
			
			httpServletRequest.setAttribute("objectid", objectid);
			httpServletRequest.setAttribute("objecttypeid", objecttypeid);
			httpServletRequest.setAttribute("budgetType", budgetType);
			// displayFlag is turned into a String by String.valueOf. historyList and fieldList
			// must be ArrayList or null, or the cast throws past the CommandException-only catch.
			httpServletRequest.setAttribute("displayFlag",String.valueOf(rsp.getDisplayFlag()));
			httpServletRequest.setAttribute("historyList",(ArrayList) rsp.getData().get("historyList"));
			httpServletRequest.setAttribute("fieldList",(ArrayList) rsp.getData().get("fieldList"));
			
			
	        return actionMapping.findForward(flag); 
	     } 
	     catch (CommandException e) { 
	        //收到未知的错
	        String msg = "未知的错误信息!"+ e.getMessage(); 
	        httpServletRequest.setAttribute("errorMessage",msg); 
	        flag = "error"; 
	        return actionMapping.findForward(flag); 
	     }


	}

}
