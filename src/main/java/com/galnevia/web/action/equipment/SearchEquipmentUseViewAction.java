/*
 * Struts action that searches equipment usage with the filters sent by the form and passes the
 * resulting equipment list to a view marked with viewType searchEquipUser. Single-valued filters
 * are copied as read and may be null. The multi-valued equipmentgroupID and stat parameters are
 * first joined into comma-separated strings. The pjflag parameter picks which service handles
 * searchequipmentUseView. The response goes through the same null, failure and exception checks as
 * the other equipment actions before the list, project id and display flag are set.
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
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * <p>
 * Title: 显示设备使用情况的类
 * </p>
 */
public class SearchEquipmentUseViewAction extends Action {
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {

		HttpSession session = request.getSession();
		UserInfo user = (UserInfo) session.getAttribute("userInfo");
		TranUtil tranUtil = new TranUtil();
		String projectID = request.getParameter("projectID");
		String pjflag = request.getParameter("pjflag");
		String equipmentcode = request.getParameter("equipmentcode");
		// A missing pjflag counts as "0", which keeps the default equipmentService and avoids
		// calling equals on null further down.
		if (pjflag == null)
			pjflag = "0";
		String equipmentname = request.getParameter("equipmentname");
		
		// 多个设备组以逗号拼接
	    String[] equipmentgroupIDs = request.getParameterValues("equipmentgroupID"); 
	    String equipmentgroupID="";
	    // Joins the selected groups with commas, taking the first value as is; for example, 3 and
	    // 7 give "3,7". Because the empty check looks at the running string, a leading empty value
	    // is dropped but a later one leaves a gap: "", "5" gives "5", and "4", "", "6" gives
	    // "4,,6". With no selection the string stays empty.
	    if(equipmentgroupIDs!=null){
		    for(int i=0;i<equipmentgroupIDs.length;i++){
		    	if(equipmentgroupID.equals("")){
		    		equipmentgroupID= equipmentgroupIDs[i];
		    	}else
		    	{
		    		equipmentgroupID=equipmentgroupID+","+equipmentgroupIDs[i];
		    	}
		    }
	    }
		String equipmenttype = request.getParameter("equipmenttype");
		String equipmentmodel = request.getParameter("equipmentmodel");
		// 多个状态以逗号拼接
		String[] statss = request.getParameterValues("stat");
		String stats="";
	    // Builds the status list by the same rule as the group ids, so an empty string means no
	    // status was chosen.
	    if(statss!=null){
		    for(int i=0;i<statss.length;i++){
		    	if(stats.equals("")){
		    		stats= statss[i];
		    	}else
		    	{
		    		stats=stats+","+statss[i];
		    	}
		    }
	    }
	  
		String startflag = request.getParameter("startflag");
		String startdate = request.getParameter("startdate");
		String finishflag = request.getParameter("finishflag");
		String finishdate = request.getParameter("finishdate");

		HashMap methodBody = new HashMap();
		methodBody.put("projectID", projectID);
		methodBody.put("userID", user.getUserID());

		methodBody.put("equipmentcode", equipmentcode);
		methodBody.put("equipmentname", equipmentname);
		methodBody.put("equipmenttype", equipmenttype);
		methodBody.put("equipmentmodel", equipmentmodel);
		methodBody.put("startflag", startflag);
		
		methodBody.put("equipmentgroupID", equipmentgroupID);
		methodBody.put("stat", stats);
		
		methodBody.put("startdate", startdate);
		methodBody.put("finishflag", finishflag);
		methodBody.put("finishdate", finishdate);
	
		methodBody.put("startflag", startflag);

		String methodName = "searchequipmentUseView";
		String serviceName = "equipmentService";
		// Only the exact value "1" switches the call to pjequipmentService; any other value stays
		// with equipmentService.
		if (pjflag.equals("1"))
			serviceName = "pjequipmentService";
		CommandResponse cr;
		try {
			cr = tranUtil.doProcess(methodBody, methodName, serviceName, user);
			if (cr == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}
			if (cr.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!" + cr.getRetMsg());
				return mapping.findForward("error");
			}
			if (cr.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!" + cr.getRetMsg());
				return mapping.findForward("error");
			}
			request.setAttribute("equipmentList", (ArrayList) cr.getData().get("equipmentList"));
			request.setAttribute("projectID", projectID);
			request.setAttribute("displayFlag", String.valueOf(cr.getDisplayFlag()));
			request.setAttribute("viewType", "searchEquipUser");
			if (request.getAttribute("successMessage") == null && request.getParameter("message") == null)
			{
				request.setAttribute("successMessage", cr.getRetMsg());
			}
			return mapping.findForward("success");

		} catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
	}

}
