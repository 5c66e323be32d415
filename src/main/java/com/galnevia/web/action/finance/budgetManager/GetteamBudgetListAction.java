/*
 * Fetches the budget access list for one type through getteambudgetaccesslist and gives it to the
 * success page as the returnlist attribute. Every failure lands in one catch, including a null
 * response from doProcess. That catch logs the message and forwards to error with the message
 * attached.
 */
package com.galnevia.web.action.finance.budgetManager;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 *
 *得到某个访问控制列表的项目用户
  * 
  */
 public class GetteamBudgetListAction extends Action{

	  /**
	   * Logger named after the runtime class, written only from the catch below.
	   */
	  private ILogger log = LoggerManager.getInstance().create(this.getClass().getName());

	public  ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,HttpServletResponse response){
		    UserInfo userInfo=(UserInfo)request.getSession().getAttribute("userInfo");
			TranUtil tran=new TranUtil();
			CommandResponse cr=null;
			HashMap map=new HashMap();
		  	/* 得到type */
	    	 String type = request.getParameter("type");
	    	
	  		  /** 得到MAP对象的值对象 */
	    	 map.put("type",type);
	    	 String methodName="getteambudgetaccesslist";
	    	 try {
					// The response's fail and exception flags are not read here. Whatever
					// returnlist holds, null included, is passed to the page.
					cr = tran.doProcess(map,methodName,"budgetManagerService",userInfo);
					Vector returnlist = (Vector)cr.getData().get("returnlist");
		  			request.setAttribute("returnlist",returnlist);
		  		return mapping.findForward("success");
				} catch (Exception ce) {          
					log.error(ce.getMessage());		
					// String concatenation writes "null" when the exception carries no message.
					request.setAttribute("errorMessage", "未知的错误信息!"+ce.getMessage());
					return mapping.findForward("error");
			
		}	
	}
}
