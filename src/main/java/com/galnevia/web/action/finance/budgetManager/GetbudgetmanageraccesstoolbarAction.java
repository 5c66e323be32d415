/*
 * Looks up the toolbar display flag for a budget-manager work item through the getdisplayflag
 * service method and passes it to the success page as a request attribute. The workItemID
 * parameter is the only input. A null response, a fail flag or an exception flag each set
 * errorMessage and take the error forward.
 */
package com.galnevia.web.action.finance.budgetManager;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 *预算管理系统根据workItemID,获得显示工具条时的displayFlag,
 *
 */
public class GetbudgetmanageraccesstoolbarAction<Interger>  extends Action{
   
  	 /**
  	  * Only CommandException is caught. A runtime failure, such as a response without a
  	  * displayFlag entry, leaves execute and is handled by Struts.
  	  */
  	 public  ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,  HttpServletResponse response){
  		  HttpSession session=request.getSession();
  		  TranUtil tran=new TranUtil();
  		  UserInfo userInfo=(UserInfo)session.getAttribute("userInfo");

  		    /* 得到当前编辑项目的id值 */ 
  		 String objectID = request.getParameter("workItemID");	 
  		
  		  /** 得到MAP对象的值对象 */
  		   HashMap map = new HashMap<String,Object>();
  		   // A missing parameter is put into the map as a null workItemID value.
  		   map.put("workItemID",objectID);
  		   String methodName="getdisplayflag";
  		   try {
  		   CommandResponse cr = null;
  		     cr = tran.doProcess(map, methodName, "budgetManagerService", userInfo);	
  		     if (cr == null){
  		    	request.setAttribute("errorMessage", "没有完成调用");
  		    	return mapping.findForward("error");
  		     }
  		     if (cr.getFailFlag()){
  		    	request.setAttribute("errorMessage", "调用错误信息!" + (cr != null ? cr.getRetMsg() : ""));  		    	
  		    	return mapping.findForward("error");
  		     }
  		     if (cr.getIsException()){
  		    	request.setAttribute("errorMessage", "调用异常信息!" + (cr != null ? cr.getRetMsg() : ""));  		    	
  		    	return mapping.findForward("error");
  		     }		

  		   HashMap returnMap = cr.getData();
  		   /** 取出displayFlag */	  			
  		   Integer displayFlag=(Integer)cr.getData().get("displayFlag");
  		   // intValue() unboxes the flag and setAttribute boxes it again, so the page reads an
  		   // Integer.
  		   request.setAttribute("displayFlag",displayFlag.intValue());
  		       return mapping.findForward("success");
  			} catch (CommandException ce) {
  				// The CommandException message is appended to the fixed prefix so the error page
  				// can show the cause.
  				request.setAttribute("errorMessage", "未知的错误信息!"+ce.getMessage());
  				return mapping.findForward("error");
  			}
  		
  	 }
}
