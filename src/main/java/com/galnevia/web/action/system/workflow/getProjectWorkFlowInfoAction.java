/*
 * Fetches the workflow details for an object's process. It parses objectID, pjprocessid and typeID
 * into Longs and sends them as "getworkflowinfo" to "workflowManageService" through TranUtil.
 * After the usual checks for a null, failed or exception-flagged response, it puts processInfoList
 * and retMap from the response on the request.
 */
package com.galnevia.web.action.system.workflow;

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

public class getProjectWorkFlowInfoAction extends Action{
        public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request
                                         ,HttpServletResponse response) {

            UserInfo userInfo = (UserInfo)request.getSession().getAttribute("userInfo");
            TranUtil tranUtil = new TranUtil();
            String objectID = request.getParameter("objectID");
            String pjprocessid = request.getParameter("pjprocessid");
            String typeID = request.getParameter("typeID");
            HashMap hashMap = new HashMap();
			// These conversions run outside the try block, so a missing or non-numeric parameter
			// escapes execute instead of reaching the error forward.
			hashMap.put("objectID",new Long(objectID));
            hashMap.put("pjprocessid",new Long(pjprocessid));
            hashMap.put("typeID",new Long(typeID));
            try {
                CommandResponse response2 = tranUtil.doProcess(hashMap,"getworkflowinfo","workflowManageService",userInfo);
				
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
                request.setAttribute("processInfoList",hm.get("processInfoList"));
                request.setAttribute("retMap",hm.get("retMap"));
                return mapping.findForward("success");
            } catch (Exception e) {
                request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
                return mapping.findForward("error");
            }
        }
}
