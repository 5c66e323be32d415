/*
 * Grants visitors access to a contract. It reads the contract ID, two ID strings and the workflow
 * fields from the request, packs them with the session's UserInfo into a parameter map, and runs
 * the addVisitorAccess command through TranUtil against a business service chosen by channel. The
 * CommandResponse is checked for null, then failure, then exception, and each case goes to the
 * error forward with errorMessage set. Otherwise contractID and typeID are echoed back as request
 * attributes for the success view.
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
 * 给访问合同用户添加权限
 */
public class AddVisitorAccessControlAction extends Action {

		private ILogger log = LoggerManager.getInstance().create(this.getClass().getName());
	 	
	    public ActionForward execute(
	    		  ActionMapping mapping,
	    		  ActionForm   form,
	    		  HttpServletRequest  request,
	    		  HttpServletResponse response) {
	        
	     	//获取sesss===userInfo
	        UserInfo userInfo = (UserInfo)request.getSession().getAttribute("userInfo");
	        //初始化TranUtil
	        TranUtil tranUtil = new TranUtil();
	        
	        //初始化参数
	        HashMap params = new HashMap();
            
    	
	        String contractID = request.getParameter("contractID");
	        String typeID = request.getParameter("typeID");
	        		
	        // The map's rolestr entry is read from request parameter userstr, and its userstr
	        // entry from idstr, so the keys the command sees differ from the form field names.
	        String rolestr  = request.getParameter("userstr");
	        String userstr	= request.getParameter("idstr");
	        
	        //放入参数
	        params.put("rolestr", rolestr);
	        params.put("userstr", userstr);
	        params.put("contractID", contractID);
	        // The session user is stored under key Mod as well as being passed to doProcess
	        // directly.
	        params.put("Mod", userInfo);
	        
	        //获取channel参数
	        String  channel=request.getParameter("channel"); 
	        // A missing channel becomes the empty string, so the map never holds null for it.
	        if(channel ==null) channel="";
	        params.put("channel", channel);
	        
	        //获取流程相关参数
	        String  flowid=request.getParameter("flowid"); 
	        String  stepid=request.getParameter("stepid"); 
	        params.put("stepid", stepid);
	        params.put("flowid", flowid);

	        
	        //执行处理
   	        // 设置合同ID
	        tranUtil.setContractId(Integer.parseInt(contractID));
	        // The contract ID is parsed just before this try, so a missing or non-numeric
	        // contractID throws NumberFormatException out of execute instead of reaching the error
	        // forward.
	        try {	
	        	
	        	  String bizMethod="contractAccessService";
	        	  
	        	  // Only a channel equal to mainpage switches to contractMainPageAccessService; an
	        	  // empty or any other value keeps contractAccessService.
	        	  if(channel !=null  &&  channel.equals("mainpage"))
					  bizMethod="contractMainPageAccessService";
	        	  
	        	  CommandResponse result =  tranUtil.doProcess(params, "addVisitorAccess",bizMethod,userInfo);
					
	                if (result == null ) {
	                     request.setAttribute("errorMessage", "没有完成调用");
	                     return mapping.findForward("error");
	                }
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
					
	                 return mapping.findForward("success");
	                
				} 
				catch (Exception e) {
					
					log.error(e.getMessage());
					request.setAttribute("errorMessage", "未知的错误信息!"+e.getMessage());
					return mapping.findForward("error");
					
				}

	    }
	}
