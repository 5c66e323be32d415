/*
 * Reassigns workflow steps to a new handler. It sends the chosen person's ID and name, the step
 * identifiers, the remark and the uploaded files to "stepPersonService". On success it forwards to
 * "success" with "tolist" set to "1" for the next view. Service failures write their message to
 * the response body and use the empty forward.
 */
package com.galnevia.web.action.workflow.system;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;
import com.galnevia.web.form.UploadFileArrayForm;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.upload.FormFile;

public class StepPersonAction extends Action {
    @Override
    public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
    	// The ActionForm must be an UploadFileArrayForm. The cast runs before the try block, so
    	// any other form type throws uncaught, as does a missing "userInfo" on the next lines.
    	FormFile[] file = ((UploadFileArrayForm) form).getFileTemp();	 
    	UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
		response.setContentType("text/html;charset=gbk");
		TranUtil tranUtil = new TranUtil();
		HashMap inputMap = new HashMap();
		inputMap.put("userID", userInfo.getUserID());
		String flowid = request.getParameter("flowid");
		String objecttype = request.getParameter("objecttype");
		String objectID = request.getParameter("objectID");
		String stepids = request.getParameter("stepids");
		String stepid = request.getParameter("stepid");		
		// "newowner" and "newownerName" are sent to the service under the keys "processperson" and
		// "processpersonname".
		String newowner = request.getParameter("newowner");
		String newownerName = request.getParameter("newownerName");
		String remark=request.getParameter("remark");
		// "stepidd" goes straight from the parameter into the map, separate from "stepid" and
		// "stepids".
		inputMap.put("stepidd", request.getParameter("stepidd"));		
		inputMap.put("remark", remark);		
		inputMap.put("processperson", newowner);		
		inputMap.put("processpersonname", newownerName);						
		inputMap.put("flowid", flowid);
		inputMap.put("objecttype", objecttype);
		inputMap.put("objectID", objectID);
		inputMap.put("stepid", stepid);
		inputMap.put("stepids", stepids);		
		inputMap.put("upload",file);
		try {
			CommandResponse response1 = tranUtil.doProcess(inputMap,
                    "/flow/stepPersonAction", "stepPersonService", userInfo);
			// Each failed outcome writes its message to the response body, sets "errorMessage",
			// and returns the forward named by an empty string.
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
			// Only the object, flow and step-list values are echoed to the view; stepid and the
			// person fields are not.
			request.setAttribute("objecttype", objecttype);
			request.setAttribute("objectID", objectID);
			request.setAttribute("flowid", flowid);
			request.setAttribute("tolist", "1");
			request.setAttribute("stepids", stepids);			
			return mapping.findForward("success");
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
