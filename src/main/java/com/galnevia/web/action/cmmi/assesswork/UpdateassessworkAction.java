/*
 * Updates assessment work for one project phase and reports the outcome in the response body
 * rather than through a page. projectID, phasename and type, plus the session user's ID, go into
 * the parameter map, and AssessWorkXML builds the "list" entry from the request and the parsed
 * project ID. The "updateasswork" command then runs on assessWorkService. Every path prints to the
 * response writer and returns findForward(""): "success" on success, an empty body when the call
 * fails, or the escaped exception text.
 */
package com.galnevia.web.action.cmmi.assesswork;

import com.galnevia.business.utils.WebUITools;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.cmmi.assesswork.been.AssessWorkXML;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 *修改评估工作，处理结果直接写入响应
 */
public class UpdateassessworkAction extends Action {
	public UpdateassessworkAction() {
	}


	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
                                 HttpServletRequest request, HttpServletResponse response) {
		
		//从session中取得当前用户信息
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");	
	    TranUtil tran = new TranUtil();	
	   
		String projectID = request.getParameter("projectID");
		String	phasename = request.getParameter("phasename");
		String	type = request.getParameter("type");
	
		HashMap pamt = new HashMap();
		pamt.put("projectID",projectID);
		pamt.put("phasename", phasename);
		pamt.put("type", type);
		pamt.put("userID", userInfo.getUserID());
		AssessWorkXML xml = new AssessWorkXML();
			try{
			// Long.parseLong throws NumberFormatException for a missing or non-numeric projectID;
			// the catch below takes any Exception, so the caller receives that exception's escaped
			// text.
			pamt.put("list",xml.setAccountInfo(request,Long.parseLong(projectID)));
	
	CommandResponse cmdRes = tran.doProcess(pamt, "updateasswork", "assessWorkService", userInfo);
// The three failure branches differ only in the errorMessage attribute; each writes an empty body,
// so to the caller all three look alike.
if (cmdRes == null) {
request.setAttribute("errorMessage", "没有完成调用");
  response.getWriter().print("");
		return mapping.findForward("");
} else {
// 判断是否Tran调用失败
		if (cmdRes.getFailFlag()) {
		// 失败信息
		request.setAttribute("errorMessage", "调用错误信息!" + cmdRes.getRetMsg());			
		   response.getWriter().print("");
		return mapping.findForward("");
		}
		if (cmdRes.getIsException()) {
			request.setAttribute("errorMessage", "调用异常信息!" + cmdRes.getRetMsg());			
		   response.getWriter().print("");
		  return mapping.findForward("");
		}

		request.setAttribute("projectID", new Integer(projectID));
		request.setAttribute("phasename", new String (phasename));
		request.setAttribute("successMessage", request.getAttribute("successMessage") != null ? request.getAttribute("successMessage") : cmdRes.getRetMsg());
		 response.getWriter().print("success");
       return mapping.findForward("");
	}

	} catch (Exception e) {// 未知错误
	try {
		// The exception text is HTML-escaped before printing, and an IOException while writing it
		// is ignored so the method still returns.
		response.getWriter().print(WebUITools.escapeHtml(e.toString()));
	} catch (IOException e1) { 
	}
			return mapping.findForward("");// 未知错误
		}
	
	}
}
