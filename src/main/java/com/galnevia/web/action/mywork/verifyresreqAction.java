/*
 * Struts action that records a verified or not-verified decision for a project through
 * myWorkService's verifyresreq command. The project id is cut out of the str parameter, the
 * verified parameter becomes a Boolean, and an empty remark is always sent. Errors forward to
 * "error" and success to the "verifyresreq" forward.
 */
package com.galnevia.web.action.mywork;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class verifyresreqAction extends Action {

	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			  HttpServletResponse response) throws IOException {
		HttpSession session = request.getSession();
		TranUtil tranUtil =new TranUtil();
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
		String str=request.getParameter("str");
		// Takes the text before the first ';' and then the part after its first '_', so str
		// "p_42;x" yields "42". The first segment must contain '_', or the index-1 lookup throws.
		String projectid=str.split(";")[0].split("_")[1];
		String verified=request.getParameter("verified");
		HashMap hm =new HashMap();
		// The extracted id must be numeric, since new Long parses it and throws
		// NumberFormatException otherwise.
		hm.put("projectid",new Long(projectid));
		hm.put("remark","");
		// Only the exact text "true" counts as verified, and any other value gives false. The
		// parameter must be present, since equals is called on it.
		if (verified.equals("true"))
			hm.put("verified",new Boolean(true));
		else
			hm.put("verified",new Boolean(false));
		try{
			CommandResponse  commandResponse=tranUtil.doProcess(hm,"verifyresreq", "myWorkService",userInfo);
			if (commandResponse== null) {
				request.setAttribute("errorMessage","没有完成调用");
				return mapping.findForward("error");							
			}else if (commandResponse.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!"+commandResponse.getRetMsg());
				return mapping.findForward("error");
			}else if (commandResponse.getIsException()) {
				  request.setAttribute("errorMessage","调用异常信息!"+commandResponse.getRetMsg());
					return mapping.findForward("error");
			} else {
				commandResponse.getData();
			}
		 }catch(CommandException e){
			  request.setAttribute("errorMessage","未知的错误信息!"+e.getMessage());
			  return mapping.findForward("error");
		  }
		return mapping.findForward("verifyresreq");
	}

}
