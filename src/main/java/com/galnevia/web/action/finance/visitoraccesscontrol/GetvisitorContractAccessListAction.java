/*
 * Loads contract access entries for the requested type. The type parameter goes to the
 * getcontractaccesslist command on contractAccessService through TranUtil, and the returnlist
 * Vector from the response data is exposed to the success view. Unlike the other actions, this one
 * sets no contract ID and passes no channel or workflow fields.
 */
package com.galnevia.web.action.finance.visitoraccesscontrol;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 处理用户权限列表
 */
public class GetvisitorContractAccessListAction extends Action {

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
            
	        
	        String type = request.getParameter("type");
	        
	        params.put("type", type);
	        

    		
	        try {
				  CommandResponse result =  tranUtil.doProcess(params, "getcontractaccesslist","contractAccessService",userInfo);
					
					// The response is not checked for null or failure flags; a null result or null
					// data throws here, and the catch below logs it and sends the request to the
					// error forward.
					Map data = result.getData();
	                
					// A value that is not a Vector throws ClassCastException, which the same catch
					// handles; a missing key stores null.
					request.setAttribute("returnlist", (Vector)data.get("returnlist"));
	                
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
