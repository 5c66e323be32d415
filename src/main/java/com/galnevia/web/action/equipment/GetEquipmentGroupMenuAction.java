/*
 * Gathers the menu flags for one equipment group by running "getEquipmentGroupMenu" with the group
 * ID and user ID. It then exposes three display flags, the group ID, the user ID and the caller's
 * from value for the "success" view. A group ID set as a request attribute by a forwarding action
 * overrides the request parameter. Failures follow the shared pattern of forwarding to "error"
 * with an errorMessage attribute.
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
 * 获取设备组内菜单信息Action
 */

public class GetEquipmentGroupMenuAction extends Action {
	  @Override
	  public ActionForward execute(ActionMapping mapping,
	            ActionForm form,
	            HttpServletRequest request,
	            HttpServletResponse response) {	        
	        UserInfo userInfo = (UserInfo)request.getSession().getAttribute("userInfo");
	        TranUtil tranUtil = new TranUtil();
						    
			/*** 获取参数 ****************************************************************************************************************************/
			String equipmentgroupID = request.getParameter("equipmentgroupID");//设备组ID
			String from = request.getParameter("from");	
			// A missing from parameter becomes "" and is passed back to the view unchanged.
			from= from == null?"" : from;	
			// Here the attribute takes priority, the reverse of the parameter-first lookup in the
			// equipment list action; toString accepts an attribute of any type.
			if(request.getAttribute("equipmentgroupID")!=null){
				equipmentgroupID = request.getAttribute("equipmentgroupID").toString();
			}
			
			HashMap paramMap = new HashMap();			
			paramMap.put("equipmentgroupID",equipmentgroupID);
			paramMap.put("userID",userInfo.getUserID());	//获取当前用户的设备组
		
			try{
				CommandResponse resp = tranUtil.doProcess(paramMap, "getEquipmentGroupMenu","equipmentService",userInfo);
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
					HashMap retObj = resp.getData();
					request.setAttribute("equipmentgroupID",equipmentgroupID);	
					// All three flags must be present in the response data, because toString on a
					// missing one throws NullPointerException, which the CommandException handler
					// does not catch.
					request.setAttribute("displayFlag",retObj.get("displayFlag").toString());
					request.setAttribute("displayFlag1",retObj.get("displayFlag1").toString());
					request.setAttribute("displayFlag2",retObj.get("displayFlag2").toString());
					request.setAttribute("from",from);
					request.setAttribute("userID",userInfo.getUserID());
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
