/*
 * Loads the equipment-use approval list. Missing filters get defaults, the list is fetched from
 * "approvelequipUse" on "equipmentService", and the returned XML, display flag, filters and
 * service message are placed on the request for "success". A thrown CommandException or a failed,
 * missing or exceptional response forwards to "error" with a message.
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

public class ApprovelEquipUseAction extends Action {

    public ActionForward execute(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) {
        UserInfo userInfo = (UserInfo) request.getSession().getAttribute(
                "userInfo");
		TranUtil tranUtil = new TranUtil();
		//类型的id和查看方式
        String typeID  = request.getParameter("typeID");
        String viewType = request.getParameter("viewType");
        // With no parameters at all, the service receives typeID "0", viewType "0" and empty start
        // and finish dates. None of the four keys ever maps to null.
        if(typeID==null){
        	typeID ="0";
        }
        if(viewType==null){
        	viewType="0";
        }

        String startdate = request.getParameter("startdate");
        String finishdate = request.getParameter("finishdate");
        if(startdate==null){
        	startdate ="";
        }
        if(finishdate==null){
        	finishdate="";
        }

        HashMap param= new HashMap();
		param.put("typeID", typeID);
//		是否是查看全部
		param.put("viewType", viewType);
//		开始日期
		param.put("startdate", startdate);
//		结束日期
		param.put("finishdate", finishdate);
        CommandResponse cr = null;
		// Only CommandException is caught. Other exceptions from doProcess propagate out of
		// execute.
		try {
			cr= tranUtil.doProcess(param, "approvelequipUse", "equipmentService", userInfo);
		}catch(CommandException ce){
			request.setAttribute("errorMessage", "\u672a\u77e5\u7684\u9519\u8bef\u4fe1\u606f!"+ce.getMessage());
			return(mapping.findForward("error"));
		}
		// A null response, the fail flag and the exception flag are checked in that order.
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
		// The data map must be non-null. equipListXML and displayFlag are cast to String, so a
		// value of any other type throws ClassCastException.
		String xmlStr =(String) data.get("equipListXML");
		request.setAttribute("xmlStr", xmlStr);
	  	// The filters are echoed back so the success page receives the values it was called with.
	  	request.setAttribute("typeID", typeID);
        request.setAttribute("startdate", startdate);
        request.setAttribute("finishdate", finishdate);
        request.setAttribute("viewType", viewType);
        request.setAttribute("displayFlag",(String)data.get("displayFlag"));
        // The service message is always shown as successMessage.
        request.setAttribute("successMessage", cr.getRetMsg());
		return (mapping.findForward("success"));
    }
}
