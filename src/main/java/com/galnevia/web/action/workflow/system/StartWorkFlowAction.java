/*
 * Starts a workflow instance for an object and picks the page that follows. It builds an input map
 * from the session user and the object type, object ID and flow ID, then calls TranUtil.doProcess
 * under "/flow/startWorkFlowAction" with "startWorkFlowService". A null, failed or exception
 * response writes its message to the response and forwards to the "" mapping. On success the
 * returned data goes into request attributes. The action forwards to "success2" when the service
 * returns a non-empty step user list, otherwise to "success1" with a link for appending a flow
 * step.
 */
package com.galnevia.web.action.workflow.system;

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

public class StartWorkFlowAction extends Action{

	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		// The session must hold "userInfo"; if it does not, getUserID below throws a
		// NullPointerException outside the try block.
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");		
                      
		response.setContentType("text/html;charset=gbk");
		TranUtil tranUtil = new TranUtil();
		HashMap inputMap = new HashMap();
		inputMap.put("userID", userInfo.getUserID());
		
        String objecttype = request.getParameter("objecttype");
        String objectID = request.getParameter("objectID");

        // Fall back to values forwarded as request attributes
        if(request.getParameter("objecttype")==null){
        	objecttype = (String)request.getAttribute("objecttype");
            objectID =(String) request.getAttribute("objectID");
        }
        
        inputMap.put("objectID", objectID);
		inputMap.put("objecttype", objecttype);
		// flowid always comes from the parameters, even when the other two values came from
		// attributes.
		inputMap.put("flowid",request.getParameter("flowid"));
		
		try {
	        CommandResponse response1 = tranUtil.doProcess(inputMap,
                    "/flow/startWorkFlowAction", "startWorkFlowService", userInfo);
	        
			// Checks run in order null, fail flag, exception flag, so a response with both flags
			// set is reported with the fail wording.
			if (response1 == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				response.getWriter().println("没有完成调用");
				return mapping.findForward("");
			} else if (response1.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!"
						+ response1.getRetMsg());
				response.getWriter().println(response1.getRetMsg());
				return mapping.findForward("");
			} else if (response1.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!"
						+ response1.getRetMsg());
				response.getWriter().println(response1.getRetMsg());
				return mapping.findForward("");
			}
			
			HashMap returnMap = response1.getData();
			request.setAttribute("description", returnMap.get("description"));
			
			// The status parameter is copied only in the parameter case, and the fallback copies
			// the flowid attribute, not the flowid parameter sent to the service.
			if(request.getParameter("objecttype")!=null){
		          request.setAttribute("objectID", request.getParameter("objectID"));
		          request.setAttribute("objecttype", request.getParameter("objecttype"));
		          request.setAttribute("flowid", request.getParameter("flowid"));
		          request.setAttribute("status", request.getParameter("status"));
			}else{
				request.setAttribute("objectID", request.getAttribute("objectID"));
		          request.setAttribute("objecttype", request.getAttribute("objecttype"));
		          request.setAttribute("flowid", request.getAttribute("flowid"));
			}
			
			
			String customformurl = (String) returnMap.get("customformurl");
			String nextStep =  (String) returnMap.get("nextstep");
            ArrayList stepuserlist = (ArrayList)returnMap.get("stepuserlist");
            request.setAttribute("stepuserlist", stepuserlist);
            request.setAttribute("nextstep",nextStep);
            String flowStartUrl = customformurl+ "?objectID="
					+request.getParameter(
					"objectID") + "&flowid=" + request.getParameter("flowid") + "&objecttype=" + request.getParameter("objecttype");
			
            
            // For example, a list of two users forwards to "success2", while a null or empty list
            // forwards to "success1".
            if(stepuserlist!=null && stepuserlist.size()>0){
                return mapping.findForward("success2");
            }else {
    			String flowinsid = (String) returnMap.get("flowInsID");
    			// With flowInsID "77", flowid parameter "5", objectID "A1" and objecttype "T",
    			// hrefURL becomes
    			// ".../appendFlowStepAction.do?flowid=77&objectID=A1&flowid=5&objecttype=T&tolist=1",
    			// carrying both flowid values.
    			String flowStepUrl = "/project/system/flow/appendFlowStepAction.do"
    					+ "?flowid=" + flowinsid;																					
    			flowStepUrl = flowStepUrl + "&objectID="
    					+ objectID+"&flowid=" + request.getParameter("flowid") + "&objecttype=" + objecttype;                 
    					
    			request.setAttribute("hrefURL", flowStepUrl + "&tolist=1");                
                return mapping.findForward("success1");
            }
		} catch (CommandException ce) {
			request.setAttribute("errorMessage", "未知的错误信息!" + ce.getMessage());
			return mapping.findForward("");
		} catch (Exception e1) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e1.getMessage());
			return mapping.findForward("");
		}
	}

}
