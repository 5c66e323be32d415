/*
 * Fetches one equipment type by the eqtypeid request parameter through the "getEquipTypeInfo"
 * command of "equipmentService". It puts the returned EquipmentTypeVO and displayFlag into the
 * request for the "success" view. A null, failed or exceptional response, or a CommandException,
 * forwards to "error" with an errorMessage attribute.
 */
package com.galnevia.web.action.equipment;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.equipment.vo.EquipmentTypeVO;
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
 * 获取设备类型信息
 */

public class GetEquipTypeInfoAction extends Action {
	
	   @Override
	   public ActionForward execute(ActionMapping mapping,
	            ActionForm form,
	            HttpServletRequest request,
	            HttpServletResponse response) {		    			    			    		
		        UserInfo userInfo = (UserInfo)request.getSession().getAttribute("userInfo");
		        TranUtil tranUtil = new TranUtil();
							    		
				/*** 获取参数 ****************************************************************************************************************************/
				String eqtypeid = request.getParameter("eqtypeid");//设备类型ID

				HashMap reqMap = new HashMap();			
				// The ID is passed as received, including null when the parameter is absent.
				reqMap.put("eqtypeid",eqtypeid);
				try{
					CommandResponse resp = tranUtil.doProcess(reqMap,"getEquipTypeInfo","equipmentService",userInfo);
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
						// The vo and displayFlag attributes are read from the response data map
						// under keys of the same names.
						request.setAttribute("vo",(EquipmentTypeVO)retObj.get("vo"));
						request.setAttribute("displayFlag",(String)retObj.get("displayFlag"));
						
						//将提示信息设置request
						request.setAttribute("successMessage", resp.getRetMsg());
						return mapping.findForward("success");
					}
				 }catch(CommandException ex){
				  	request.setAttribute("errorMessage","未知的错误信息!" +  ex.getMessage()  );
				  	return mapping.findForward("error");						
				 }				
		}

}
