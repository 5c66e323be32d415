/*
 * Lists visitor access entries for an equipment group by calling equipmentAccessService's
 * getVisitorAccess command with the group and user IDs. It then forwards to the user view with the
 * list, the display flag, the group ID and the type ID. IDs come from query parameters first and
 * fall back to request attributes set earlier in the same request. Any exception is logged and
 * turned into an error forward.
 */
package com.galnevia.web.action.equipment;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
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

public class GetVisitorAccessEquipmentAction extends Action{
	/**
	 * One logger per instance, named after the concrete class.
	 */
	private ILogger log = LoggerManager.getInstance().create(this.getClass().getName());
	public ActionForward execute (ActionMapping mapping, ActionForm form,
			 HttpServletRequest request, HttpServletResponse response){
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
        TranUtil tranUtil = new TranUtil();	//中转命令
        
        HashMap para = new HashMap();
        
        String equipmentgroupID = request.getParameter("equipmentgroupID");
        String typeID = request.getParameter("typeID");
        // A forwarding action may supply typeID as an attribute instead of a parameter.
        if(null == typeID){
        	typeID = (String)request.getAttribute("typeID");
        }
        // The literal text "null" also counts as missing, so ?equipmentgroupID=null falls back to
        // the attribute.
        if(null==equipmentgroupID||equipmentgroupID.equals("null")){
        	equipmentgroupID = (String)request.getAttribute("equipmentgroupID");
        }
        String cmd="getVisitorAccess";
        para.put("equipmentgroupID", equipmentgroupID);
        para.put("userID", userInfo.getUserID());
        try {
            CommandResponse cmdRsp = tranUtil.doProcess(para, cmd, "equipmentAccessService",
                userInfo);
            if (cmdRsp == null) {
                request.setAttribute("errorMessage", "没有完成调用");
                return mapping.findForward("error");
            }

            if (cmdRsp.getFailFlag()) { //返回不成功
                
                request.setAttribute("errorMessage", "调用错误信息!" + cmdRsp.getRetMsg());
                return mapping.findForward("error");
            }
            if (cmdRsp.getIsException()) { //返回异常信息
                request.setAttribute("errorMessage", "调用异常信息!" + cmdRsp.getRetMsg());
                return mapping.findForward("error");
            }
            request.setAttribute("displayFlag", (String)cmdRsp.getData().get("displayFlag"));
            // accesslist must be an ArrayList in the returned data; typeID is not sent to the
            // service and is only passed through.
            ArrayList al = (ArrayList)cmdRsp.getData().get("accesslist");
            request.setAttribute("equipmentgroupID", equipmentgroupID);
            request.setAttribute("accesslist", al);
            request.setAttribute("typeID", typeID);
        } catch (Exception e) {
        	log.error(e.getMessage());
            request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
            return mapping.findForward("error");
        }
			
        // A successful call goes to the user forward, not to success.
        return mapping.findForward("user");
	}
}
