/*
 * Looks up equipment usage for one project through the "searchEquipUse" command of
 * "equipmentService" and puts the returned group list, project ID, display flag and message on the
 * request. The "type" parameter picks one of two success views.
 */
package com.galnevia.web.action.equipment;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class SearchEquipUseAction extends Action{

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {

		UserInfo user = (UserInfo) request.getSession().getAttribute("userInfo");
		
		TranUtil tran = new TranUtil();
		HashMap paramters = new HashMap();
		
		//取网页传入值
		String projectID = request.getParameter("projectID");
		String type = request.getParameter("type");
		//赋值
		paramters.put("projectID",projectID);
		
		try{
			CommandResponse cr = tran.doProcess(
					paramters, "searchEquipUse",
					"equipmentService", user);
			
			if(cr == null){
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}else if (cr.getFailFlag() == true){
				request.setAttribute("errorMessage", "调用错误信息!" + cr.getRetMsg());
				return mapping.findForward("error");
			}else if (cr.getIsException() == true){
				request.setAttribute("errorMessage", "调用异常信息!" + cr.getRetMsg());
				return mapping.findForward("error");
			}else{
				//返回成功信息
			    //设置需要返回到页面上的信息
				HashMap hm = cr.getData();
				request.setAttribute("equipmentGrouplist", (ArrayList)hm.get("list"));	
				request.setAttribute("projectID",projectID);
				request.setAttribute("displayFlag",String.valueOf(cr.getDisplayFlag()));
				// The service message always replaces any success message already on the request.
				request.setAttribute("successMessage",cr.getRetMsg());
				// Only the exact value "0" goes to "success"; a missing or any other type goes to
				// "success1".
				if("0".equals(type)){
					return mapping.findForward("success");
				}else{
					return mapping.findForward("success1");
				}
				
			}
		}catch(CommandException ex){
			request.setAttribute("errorMessage", "未知的错误信息!" + ex.getMessage());
			return mapping.findForward("error");
		}

	}

}
