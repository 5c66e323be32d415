/*
 * Loads one equipment group's details by the equipmentgroupID parameter through
 * "getEquipmentGroupInfo". It exposes the group VO, its attribute list, its access list and
 * displayFlag as request attributes for the "success" view. Besides the usual null, fail-flag and
 * exception-flag checks, a second catch turns any other exception thrown inside the try block into
 * an "error" forward.
 */
package com.galnevia.web.action.equipment;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.equipment.vo.EquipmentGroupVO;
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
 * 获取设备组信息Action类
 */

public class GetEquipmentGroupInfoAction extends Action {
	   @Override
	   public ActionForward execute(ActionMapping mapping,
	            ActionForm form,
	            HttpServletRequest request,
	            HttpServletResponse response) {	        
	        UserInfo userInfo = (UserInfo)request.getSession().getAttribute("userInfo");
	        TranUtil tranUtil = new TranUtil();
						    
			/*** 获取设备组信息获取参数 ****************************************************************************************************************************/
			String equipmentgroupID = request.getParameter("equipmentgroupID");		
			
			HashMap paramMap = new HashMap();			
			// Only the group ID is sent; it may be null when the parameter is absent.
			paramMap.put("equipmentgroupID",equipmentgroupID);	
			try{
				CommandResponse resp = tranUtil.doProcess(paramMap, "getEquipmentGroupInfo","equipmentService",userInfo);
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
					request.setAttribute("displayFlag",(String) resp.getData().get("displayFlag") );
					EquipmentGroupVO vo = (EquipmentGroupVO)resp.getData().get("vo");
									
					// traitList and accessList are cast to List, and a missing key simply stores a
					// null attribute.
					request.setAttribute("traitList",(List) resp.getData().get("traitList"));//属性
					request.setAttribute("accessList",(List) resp.getData().get("accessList"));//权限						
					
					request.setAttribute("vo",vo);//设置至request
					request.setAttribute("equipmentgroupID",equipmentgroupID);	
					//提示信息
					if ((request.getAttribute("successMessage") == null) && (request.getParameter("message") == null)){
						request.setAttribute("successMessage", resp.getRetMsg());
					}
					request.setAttribute("displayFlag",(String) resp.getData().get("displayFlag") );
					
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
