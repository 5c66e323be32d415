/*
 * Asks the budget manager service, through TranUtil, for a work item's visitor access data and
 * returns it in one of two ways. The item ID comes from the workItemID parameter, or from the
 * contractID request attribute when that parameter is missing. With method=get, the service's
 * accessList string becomes the raw response body. Otherwise the service response is checked, and
 * either its str value is written out or the request is forwarded to error, success or user.
 */
package com.galnevia.web.action.finance.budgetManager;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 *
 * 得到用户对预算管理的访问控制
 */
public class GetVisitorAccessControlAction extends Action{

	  /**
	   * Used by both error paths of execute.
	   */
	  private ILogger log = LoggerManager.getInstance().create(this.getClass().getName());

	public  ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException {
		UserInfo userInfo=(UserInfo)request.getSession().getAttribute("userInfo");
		TranUtil tran=new TranUtil();
		CommandResponse cr=null;

		HashMap map=new HashMap();
	    String methodName="getuserVisitorAccess";
	    String objectID=request.getParameter("workItemID");

		 // The text "null" counts as missing, just like an absent parameter; the contractID
		 // attribute may itself be null, and that null is then sent to the service as workItemID.
		 if(objectID==null||objectID.equals("null")){
			 objectID=(String)request.getAttribute("contractID");
		 }
		
		 /** 得到MAP对象的值对象 */
		map.put("workItemID", objectID);
    	 // For method=get the access list is written straight to the response and null is
    	 // returned, so Struts does not forward. A CommandException is logged and answered with
    	 // an HTTP 500 error.
    	 if("get".equals(request.getParameter("method"))){
      		  try {
				PrintWriter writer=response.getWriter();
				String accessList=(String)tran.doProcess(map,methodName,"budgetManagerService",userInfo).getData().get("accessList");
				request.setAttribute("accessList", accessList);
				writer.write(accessList);
				writer.close();
    		  } catch (CommandException e) {
				e.printStackTrace();
				log.error(e.getMessage());
				response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			  }
      		request.setAttribute("workItemID", objectID);
    		 return null;
      	 
		 }else{
			 /**得到objectTypeID */
			
			 String objectTypeID=request.getParameter("typeID");		 
			 // typeID is never sent to the service; it is only handed on to the success view.
			 if(objectTypeID==null){
				 objectTypeID=(String)request.getAttribute("typeID");
			 }
		
		try {
			// A null response, a fail flag and an exception flag are tested in that order, and
			// each one forwards to error with its own message.
			cr = tran.doProcess(map,methodName,"budgetManagerService",userInfo);
			if (cr == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}
			if (cr.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!" + cr.getRetMsg());
				return mapping.findForward("error");
			}
			if (cr.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!" + cr.getRetMsg());
				return mapping.findForward("error");
			}
			
			// When the service returns str, that text is the whole reply and no view is used;
			// without it the IDs go to success.
			String str=(String) cr.getData().get("str");
			// str不为空时直接输出到页面
			if(str !=null ){
				response.getWriter().write(str);
				response.getWriter().close();
				return null;
			}
			request.setAttribute("workItemID", objectID);
			request.setAttribute("typeID", objectTypeID);
			return mapping.findForward("success");
		} catch (Exception ce) {          
			log.error(ce.getMessage());
			return mapping.findForward("user");
		}
		}	
	}
}
