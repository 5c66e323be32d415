/*
 * Resolves the name of one equipment group from the equipmentgroupID parameter through
 * "getEquipmentGroupName". Both the name and the ID are returned as request attributes for the
 * "success" view. Null, failed or exceptional responses, a CommandException and any other
 * exception in the try block all forward to "error" with an errorMessage attribute.
 */
package com.galnevia.web.action.equipment;

import com.galnevia.command.CommandException;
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
 * 获取设备组Action类
 */

public class GetEquipmentGroupNameAction extends Action {
	
	   @Override
	   public ActionForward execute(ActionMapping mapping,
	            ActionForm form,
	            HttpServletRequest request,
	            HttpServletResponse response) {		 		    			    	
	        UserInfo userInfo = (UserInfo)request.getSession().getAttribute("userInfo");
	        TranUtil tranUtil = new TranUtil();
						    
			/*** 获取设备组信息获取参数****************************************************************************************************************************/
			String equipmentgroupID = request.getParameter("equipmentgroupID");//设备组ID

			HashMap paramMap = new HashMap();			
			// The ID is sent as received and may be null.
			paramMap.put("equipmentgroupID",equipmentgroupID);
			
			try{
				CommandResponse resp = tranUtil.doProcess(paramMap, "getEquipmentGroupName","equipmentService",userInfo);
				if(resp == null){
					request.setAttribute("errorMessage", "没有完成调用");
					return mapping.findForward("error");
				}else if(resp.getFailFlag()){
					request.setAttribute("errorMessage", "调用错误信息!" + resp.getRetMsg());
					return mapping.findForward("error");
				}else if(resp.getIsException()){
					request.setAttribute("errorMessage", "调用异常信息!" + resp.getRetMsg());
					return mapping.findForward("error");
				}else{					
					// The name is cast to String, so a missing key gives a null attribute rather
					// than an error.
					String equipmentgroupName = (String)resp.getData().get("equipmentgroupName");//获取当前用户的设备组名称
					request.setAttribute("equipmentgroupName",equipmentgroupName);
					request.setAttribute("equipmentgroupID",equipmentgroupID);	
					//提示信息
					if ((request.getAttribute("successMessage") == null) && (request.getParameter("message") == null)){
						request.setAttribute("successMessage", resp.getRetMsg());
					}
					return mapping.findForward("success");
				}
			 }catch(CommandException ex){
			  	request.setAttribute("errorMessage","未知的错误信息!" +  ex.getMessage()  );
			  	return mapping.findForward("error");						
			 }catch(Exception e) {
			 	request.setAttribute("errorMessage","未知的错误信息!" +  e.getMessage()  );
			  	return mapping.findForward("error");
			 }
		}

}
