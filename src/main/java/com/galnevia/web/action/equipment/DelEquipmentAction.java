/*
 * Deletes one or more equipment records. It trims and parses each equipmentID value as a long,
 * joins the results with commas, and sends that string with the session user id to "delEquipment"
 * of "equipmentService". On success, budgetType, currentPage and equipmentgroupID are put on the
 * request for "success". A non-numeric id, a CommandException or a failed, missing or exceptional
 * response forwards to "error".
 */
package com.galnevia.web.action.equipment;

import com.galnevia.business.utils.DateUtil;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.Date;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class DelEquipmentAction extends Action {

    public ActionForward execute(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) {
        UserInfo userInfo = (UserInfo) request.getSession().getAttribute(
                "userInfo");
//		当前日期
		DateUtil dateUtil = new DateUtil();
		DateUtil.getTimeNow(new Date());
//		操作者
		int userID = Integer.parseInt(userInfo.getUserID());
        TranUtil tranUtil = new TranUtil();
        HashMap param= new HashMap();
        //装备id的数组
        String[] equipmentIDList  = request.getParameterValues("equipmentID");
        //装备所属装备组织的ID
        String equipmentgroupID = request.getParameter("equipmentgroupID");
//        在哪里发生删除的动作
        String fromType = request.getParameter("fromType");
        //菜单所在的页
        String  currentPage= request.getParameter("currentPage");
//        直接从左边菜单的url
        String pageUrl = request.getParameter("pageUrl");
        if(pageUrl==null){
        	pageUrl = "";
        }
//      经费和固定资产的类型id
        String budgetType = request.getParameter("budgetType");
//        如果经费和资产的类型id没有值，从属性中取
        if(budgetType==null){
        	// budgetType comes from the parameter first, then from a request attribute set earlier
        	// in the same request, and finally defaults to "0".
        	budgetType = (String)request.getAttribute("budgetType");
        }
//        如果从属性中取也没有值，默认为0
        if(budgetType==null){
        	budgetType="0";
        }
        // Each value is trimmed and parsed before joining, so " 12", "007" and "5" become
        // "12,7,5". A value that is not a number, or that is out of long range, stops the loop and
        // forwards to error before the service runs. With no ids at all, an empty string is sent.
        String equipmentIDString="";
        if(equipmentIDList!=null){
        	   for (int i = 0; i < equipmentIDList.length; i++) {
        		   long equipmentID;
        		   try {
        			   equipmentID = Long.parseLong(equipmentIDList[i].trim());
        		   } catch (NumberFormatException nfe) {
        			   request.setAttribute("errorMessage", "\u672a\u77e5\u7684\u9519\u8bef\u4fe1\u606f!" + nfe.getMessage());
        			   return mapping.findForward("error");
        		   }
        		   // The first id is added without a leading comma.
        		   if (i == 0) {
        			   equipmentIDString = equipmentIDString + equipmentID;
        		   } else {
        			   equipmentIDString = equipmentIDString + ","
        			   + equipmentID;
        		   }
        	   }
        }
		param.put("equipmentID", equipmentIDString);
		// The user id is passed as the session's string, not as a parsed number.
		param.put("userID", userInfo.getUserID());
        CommandResponse cr = null;
		// Only CommandException is caught here. Other exceptions from doProcess propagate out of
		// execute.
		try {
			cr= tranUtil.doProcess(param, "delEquipment", "equipmentService", userInfo);
		}catch(CommandException ce){
			request.setAttribute("errorMessage", "\u672a\u77e5\u7684\u9519\u8bef\u4fe1\u606f!"+ce.getMessage());
			return(mapping.findForward("error"));
		}
		// A null response, the fail flag and the exception flag are checked in that order, each
		// forwarding to error with its own message.
		if (cr != null) {
			if (cr.getFailFlag()) {
				request.setAttribute("errorMessage", "\u8c03\u7528\u9519\u8bef\u4fe1\u606f!" + cr.getRetMsg());
				return mapping.findForward("error");
			}
		} else {
			request.setAttribute("errorMessage", "\u6ca1\u6709\u5b8c\u6210\u8c03\u7528");
			return mapping.findForward("error");
		}
		 if (cr.getIsException()) {
			    request.setAttribute("errorMessage", "\u8c03\u7528\u5f02\u5e38\u4fe1\u606f!" + cr.getRetMsg());
			    return mapping.findForward("error");
		 }
		 HashMap data = cr.getData();

		 // These values are placed on the request for the success view.
		 request.setAttribute("budgetType", budgetType);
		 request.setAttribute("currentPage", currentPage);
		 request.setAttribute("equipmentgroupID", equipmentgroupID);
		 return (mapping.findForward("success"));
    }
}
