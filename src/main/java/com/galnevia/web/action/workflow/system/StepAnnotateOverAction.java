/*
 * Ends an annotation step in a workflow. The flow, object, step, action type and remark values are
 * read from request parameters, or from request attributes when a forwarding action has set the
 * "custom" attribute to "1". These values and the user ID are passed to TranUtil.doProcess under
 * "/flow/stepannotateOverAction" with "stepOverService". An "error" value in the returned data is
 * written as plain text and no forward is returned. Otherwise the inputs and results become
 * request attributes. The action forwards to "stepinfo" when there are next steps, else to
 * "noperson".
 */
package com.galnevia.web.action.workflow.system;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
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

public class StepAnnotateOverAction extends Action {
    @Override
    public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response){
    	
    	UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
		response.setContentType("text/html;charset=gbk");
		TranUtil tranUtil = new TranUtil();
		HashMap inputMap = new HashMap();
		inputMap.put("userID", userInfo.getUserID());
		// custom is read as an attribute, not a parameter, so only server-side forwarding can
		// switch to the attribute source.
		String custom=(String)request.getAttribute("custom");
		String flowid = request.getParameter("flowid");
		String objecttype = request.getParameter("objecttype");
		String objectID = request.getParameter("objectID");
		String FStepID = request.getParameter("fstepid");
		String stepid = request.getParameter("stepid");
		String dotype = request.getParameter("dotype");
		String fromType = request.getParameter("fromType");
		String remark=request.getParameter("remark");
		// frame_name always comes from the parameters, in both modes.
		String frame_name=request.getParameter("frame_name");
		// A custom form passes its values as request attributes
		if(custom!=null&&custom.equals("1")){            
			remark=(String)request.getAttribute("remark");
			flowid=(String)request.getAttribute("flowid");
			objecttype=(String)request.getAttribute("objecttype");
			objectID = (String)request.getAttribute("objectID");
			FStepID=(String)request.getAttribute("fstepid");
			stepid=(String)request.getAttribute("stepid");
			dotype=(String)request.getAttribute("dotype");
			fromType=(String)request.getAttribute("fromType");
			inputMap.put("c_id", request.getAttribute("c_id"));
		}
		
        inputMap.put("fstepid", FStepID);
		inputMap.put("dotype", dotype);
		inputMap.put("remark", remark);				
		inputMap.put("flowid", flowid);
		inputMap.put("objecttype", objecttype);
		inputMap.put("objectID", objectID);
		inputMap.put("stepid", stepid);
		try {
			CommandResponse response1 = tranUtil.doProcess(inputMap,
                    "/flow/stepannotateOverAction", "stepOverService", userInfo);
			// Each failure case sets errorMessage, prints the message and forwards to the ""
			// mapping, with checks in order null, fail flag, exception flag.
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
                response.getWriter().println(
                        response1.getRetMsg());
                return mapping.findForward("");
            }
            HashMap returnMap = response1.getData();
			List steplist = (List) returnMap.get("steplist");
			String error = (String) returnMap.get("error");
						
			// The error counts only when it is non-null, non-empty and not the literal text
			// "null", so "null" continues on the normal path. Returning null means no forward
			// follows the text already written.
			if (error!=null&&!"null".equals(error)&&!"".equals(error)) {				
				response.getWriter().println(error);
				return null;
			}else{			    
			    request.setAttribute("objecttype", objecttype);
				request.setAttribute("objectID", objectID);
				request.setAttribute("stepid", stepid);
				request.setAttribute("dotype", dotype);
				request.setAttribute("componentid", returnMap.get("componentid"));
				request.setAttribute("flowid", flowid);
				request.setAttribute("fstepid", FStepID);
	            request.setAttribute("steplist",steplist);
	            request.setAttribute("over", "over");
	            request.setAttribute("fromType", fromType);
	            request.setAttribute("error", error);
	            request.setAttribute("remark", remark);
				// Re-sets c_id to its own value; outside custom mode it is usually null.
				request.setAttribute("c_id", request.getAttribute("c_id"));
				request.setAttribute("frame_name", frame_name);
				String nextforward = "";
				// A non-empty steplist forwards to "stepinfo"; null or empty forwards to
				// "noperson" and sets the "noperson" flag to "1".
				if(steplist!=null && steplist.size()>0){
				    nextforward = "stepinfo";					
				} else{
				    nextforward =  "noperson";
					request.setAttribute("noperson","1");
				}		
				return mapping.findForward(nextforward);
			}
		} catch (CommandException ce) {
			request.setAttribute("errorMessage", "未知的错误信息!"
					+ ce.getMessage());
			return mapping.findForward("");
		} catch (Exception e1) {
			request.setAttribute("errorMessage", "未知的错误信息!"
					+ e1.getMessage());
			return mapping.findForward("");
		}       	   
    }
}
