/*
 * Lists the equipment groups available to the logged-in user by running "getEquipmentGroupList" on
 * "equipmentService" with only the user's ID. The result goes under the list attribute for the
 * "success" view. A null, failed or exceptional response, or a CommandException, forwards to
 * "error" with an errorMessage attribute.
 */
package com.galnevia.web.action.equipment;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 获取设备组列表Action类
 */

public class GetEquipmentGroupListAction extends Action{
	   @Override
	   public ActionForward execute(ActionMapping mapping,
	            ActionForm form,
	            HttpServletRequest request,
	            HttpServletResponse response) {
		        // A UserInfo must be in the session under "userInfo", since its ID is read without
		        // a null check.
		        UserInfo userInfo = (UserInfo)request.getSession().getAttribute("userInfo");
		        TranUtil tranUtil = new TranUtil();
							    							    	
				HashMap paramMap = new HashMap();								
				paramMap.put("userID",userInfo.getUserID());	//查询用户有权限的设备组				
				try{
					CommandResponse resp = tranUtil.doProcess(paramMap, "getEquipmentGroupList","equipmentService",userInfo);
					// Checks run in order: missing response, then fail flag, then exception flag.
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
						request.setAttribute("list",(List) resp.getData().get("list"));//获取当前用户的设备组信息
						//提示信息
						if ((request.getAttribute("successMessage") == null) && (request.getParameter("message") == null)){
							request.setAttribute("successMessage", resp.getRetMsg());
						}
						return mapping.findForward("success");
					}
				 }catch(CommandException ex){
				  	request.setAttribute("errorMessage","未知的错误信息!" +  ex.getMessage()  );
				  	return mapping.findForward("error");						
				 }
		}
	
}
