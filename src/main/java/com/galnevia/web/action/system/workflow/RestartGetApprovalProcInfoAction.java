/*
 * Loads the approval information for restarting an object's process. It parses objectID, typeID
 * and pjprocessid into Longs and sends them as "getprojectapprovalprocinfo" to
 * "workflowManageService" through TranUtil. A null, failed or exception-flagged response leads to
 * "error". Otherwise the approver list and retMap from the response are put on the request,
 * together with the incoming IDs.
 */
package com.galnevia.web.action.system.workflow;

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

public class RestartGetApprovalProcInfoAction extends Action{
        public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request
                                         ,HttpServletResponse response) {
            UserInfo userInfo = (UserInfo)request.getSession().getAttribute("userInfo");
            TranUtil tranUtil = new TranUtil();
            String objectID = request.getParameter("objectID");
            String typeID = request.getParameter("typeID");
            String pjprocessid = request.getParameter("pjprocessid");
         	// flowType and subtype are not sent to the service; they are only echoed back to the
         	// request for the next page.
         	String flowType = request.getParameter("flowType");
         	String subtype = request.getParameter("subtype");
			HashMap hashMap = new HashMap();
            // The parsing happens before the try block, and only CommandException is caught, so a
            // missing or non-numeric ID escapes execute.
            hashMap.put("objectID",new Long(objectID));
            hashMap.put("typeID",new Long(typeID));
            hashMap.put("pjprocessid",new Long(pjprocessid));
            try {
                CommandResponse response2 = tranUtil.doProcess(hashMap,"getprojectapprovalprocinfo","workflowManageService",userInfo);
				if(response2 == null){
                        request.setAttribute("errorMessage","没有完成调用");
                        return mapping.findForward("error");
                }
				if(response2.getFailFlag()){
                        request.setAttribute("errorMessage","调用错误信息!" + response2.getRetMsg());
                        return mapping.findForward("error");
                }

				if(response2.getIsException()){
                     request.setAttribute("errorMessage","调用异常信息!" + response2.getRetMsg());
                        return mapping.findForward("error");
                }
                
                HashMap hm = response2.getData();
                // The cast assumes the service stores an ArrayList under "approvallist".
                request.setAttribute("approvallist",(ArrayList)hm.get("approvallist"));
                request.setAttribute("flowType",flowType);
                request.setAttribute("pjprocessid",pjprocessid);
                request.setAttribute("objectID",objectID);
                request.setAttribute("typeID",typeID);
                request.setAttribute("subtype",subtype);
                request.setAttribute("retMap",hm.get("retMap"));
                return mapping.findForward("success");
            } catch (CommandException e) {
                request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
                return mapping.findForward("error");
            }
        }
}
