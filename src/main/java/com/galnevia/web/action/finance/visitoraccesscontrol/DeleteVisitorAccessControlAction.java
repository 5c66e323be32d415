/*
 * Removes one visitor's access from a contract. It joins the userid and roleid request parameters
 * into a single user;role string and sends it with the contract ID and workflow fields to the
 * delVisitorAccess command through TranUtil, choosing the business service by channel. A null,
 * failed or exception-flagged CommandResponse, or any exception thrown inside the try, ends at the
 * error forward with errorMessage set. On success the action re-exposes contractID and typeID for
 * the next page.
 */
package com.galnevia.web.action.finance.visitoraccesscontrol;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 删除访问合同的用户权限
 */
public class DeleteVisitorAccessControlAction extends Action {

		private ILogger log = LoggerManager.getInstance().create(this.getClass().getName());
	 	
	    public ActionForward execute(
	    		  ActionMapping mapping,
	    		  ActionForm   form,
	    		  HttpServletRequest  request,
	    		  HttpServletResponse response) {
	        
	    		ActionForward actionForward=null;
	     	//获取sesss===userInfo
	        UserInfo userInfo = (UserInfo)request.getSession().getAttribute("userInfo");
	        //初始化TranUtil
	        TranUtil tranUtil = new TranUtil();
	        
	        //初始化参数
	        HashMap params = new HashMap();
            

	        //获取页面参数传送参数
	        String typeID = request.getParameter("typeID");	        
	        String contractID = request.getParameter("contractID");
	        String userid = request.getParameter("userid");
	        String roleid	= request.getParameter("roleid");
	        
	        // Example: userid 12 and roleid 3 give "12;3"; StringBuffer appends a missing
	        // parameter as the text null, giving for example "12;null".
	        String retMsg= new StringBuffer()
	                       		.append(userid)
	                       		.append(";")
	                       		.append(roleid)
	                       		.toString();
	        // The pair is wrapped in a one-element String array, so the command receives an array
	        // of entries even though this action always sends exactly one.
	        params.put("info", new String[]{retMsg});
	        params.put("contractID", contractID);
	        //执行处理
   	        // 设置合同ID
	        tranUtil.setContractId(Integer.parseInt(contractID));
	        
	        //获取channel参数
	        String  channel=request.getParameter("channel");
	        // Channel is normalised to empty before it is stored; contractID is parsed above,
	        // outside the try, so a bad contractID throws NumberFormatException from execute.
	        if(channel ==null) channel="";	        
	        params.put("channel", channel);
	        
	        //获取流程相关参数
	        String  flowid=request.getParameter("flowid"); 
	        String  stepid=request.getParameter("stepid"); 
	        params.put("stepid", stepid);
	        params.put("flowid", flowid);
	        
	        try {
	        	  String bizMethod="contractAccessService";
	        	  
	        	  // A channel of mainpage routes to contractMainPageAccessService, and every other
	        	  // channel routes to contractAccessService, the same rule the add action uses.
	        	  if(channel !=null  &&  channel.equals("mainpage"))
					  bizMethod="contractMainPageAccessService";
	        	  
	        	  CommandResponse result =  tranUtil.doProcess(params, "delVisitorAccess",bizMethod,userInfo);
					
	                if (result == null ) {
	                     request.setAttribute("errorMessage", "没有完成调用");
	                     return mapping.findForward("error");
	                }
	                // The checks run null, then failFlag, then isException, and the first one that
	                // matches decides the message prefix.
	                if (result.getFailFlag() ) {
	                	request.setAttribute("errorMessage", "调用错误信息!"+result.getRetMsg());
	                	 return mapping.findForward("error");
	                }
	                if (result.getIsException() ) {
	                	request.setAttribute("errorMessage", "调用异常信息!"+result.getRetMsg());
	                    return mapping.findForward("error");
	                }
	                
	                request.setAttribute("contractID", contractID);
	                request.setAttribute("typeID", typeID);
	                
	                
	                actionForward=mapping.findForward("success");
					return actionForward;
				} 
				catch (Exception e) {
					
					log.error(e.getMessage());
					request.setAttribute("errorMessage", "未知的错误信息!"+e.getMessage());
					return mapping.findForward("error");
					
				}

	    }
}
