/*
 * Loads one piece of equipment through "getEquipmentInfo" using the equipment ID and group ID. It
 * then exposes the equipment's VO, attribute list, attached files, new-record flag and displayFlag
 * as request attributes for the "success" view. The two IDs come from request parameters, or, when
 * either is missing, both come from request attributes set by a forwarding action. Null, failed or
 * exceptional responses and every exception caught in the try block forward to "error" with an
 * errorMessage attribute.
 */
package com.galnevia.web.action.equipment;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.equipment.vo.EquipmentVO;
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
 * 获取设备信息Action
 */

public class GetEquipmentInfoAction extends Action{

		   @Override
		   public ActionForward execute(ActionMapping mapping,
		            ActionForm form,
		            HttpServletRequest request,
		            HttpServletResponse response) {		        
		        UserInfo userInfo = (UserInfo)request.getSession().getAttribute("userInfo");
		        TranUtil tranUtil = new TranUtil();
							    		    
				/*** 获取设备信息获取参数****************************************************************************************************************************/
				String equipmentID = request.getParameter("equipmentID");//设备ID
				String equipmentgroupID = request.getParameter("equipmentgroupID");//设备组ID

				// If even one parameter is missing, both IDs are replaced from attributes, so a
				// parameter that was present is discarded. Both attributes must then exist, or
				// toString throws NullPointerException before the try block is reached.
				if (equipmentID == null||equipmentgroupID == null){
					equipmentgroupID = request.getAttribute("equipmentgroupID").toString();
					equipmentID = request.getAttribute("equipmentID").toString();							
				}
				
				HashMap paramMap = new HashMap();			
				paramMap.put("equipmentID",equipmentID);  
				paramMap.put("equipmentgroupID",equipmentgroupID);  

				try{
					CommandResponse resp = tranUtil.doProcess(paramMap, "getEquipmentInfo","equipmentService",userInfo);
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
						request.setAttribute("displayFlag",String.valueOf(resp.getDisplayFlag()));
						EquipmentVO vo = (EquipmentVO) resp.getData().get("vo");
						request.setAttribute("traitList", (List) resp.getData().get("traitList") );
						request.setAttribute("vo", vo);		
												
						//附件列表
						HashMap retMap = new HashMap();	
						retMap.put("fileInfoList",(List)resp.getData().get("filelist"));			
						request.setAttribute("retMap",retMap);
						
						// For equipmentID "0" the newadd value comes from the response data; any
						// other ID sets newadd to "0".
						if(equipmentID.equals("0")){
							request.setAttribute("newadd", (String) resp.getData().get("newadd") );
						}
						else
						{
							request.setAttribute("newadd", "0" );
						}
						request.setAttribute("equipmentID",equipmentID);
						// This replaces the displayFlag set earlier from resp.getDisplayFlag(), so
						// the view sees the data map's value. The key must be present, or toString
						// throws NullPointerException, which is caught by the general handler
						// below.
						request.setAttribute("displayFlag", resp.getData().get("displayFlag").toString());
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
