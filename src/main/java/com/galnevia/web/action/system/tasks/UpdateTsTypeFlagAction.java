/*
 * Reads a type ID and a flag from the request and passes both, unparsed, to the "updateTsTypeFlag"
 * command of "tasksService" through TranUtil. It then forwards to "success", or sets
 * "errorMessage" and forwards to "error".
 */
package com.galnevia.web.action.system.tasks;

import com.galnevia.business.utils.DateUtil;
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

public class UpdateTsTypeFlagAction extends Action {
	public ActionForward execute(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response) {
		UserInfo userInfo=(UserInfo)request.getSession().getAttribute("userInfo");
		DateUtil dateUtil=new DateUtil();
		TranUtil controller = new TranUtil();
		CommandResponse cResponse = null; //命令响应
	
		HashMap setMap = new HashMap();
      String tstypeid=request.getParameter("tstypeid");
		String flag=request.getParameter("flag");
		setMap.put("tstypeid",tstypeid);
		// The flag is stored under the key "falg". The service receives the keys exactly as they
		// are spelled here, and a missing parameter is stored as null.
		setMap.put("falg", flag);
		try {
			cResponse = controller.doProcess(setMap, "updateTsTypeFlag","tasksService",userInfo);
			// The null check comes first, so the two flag reads below never run on a null
			// cResponse. The first check that fails decides the message, and a CommandException
			// from doProcess ends in the same error forward.
			if(cResponse == null) {
				request.setAttribute("errorMessage","没有完成调用");
				return mapping.findForward("error"); // 转到错误页面
			}
			if(cResponse.getFailFlag()) {
				request.setAttribute("errorMessage","调用错误信息!" + cResponse.getRetMsg());
			    return mapping.findForward("error"); 
			}
			if(cResponse.getIsException()) {
				request.setAttribute("errorMessage","调用异常信息!" + cResponse.getRetMsg());
				return mapping.findForward("error"); 
			}
			HashMap retMap = cResponse.getData();
			return mapping.findForward("success");
		}catch(CommandException ce) {
			request.setAttribute("errorMessage","未知的错误信息!" + ce.getMessage());
			return mapping.findForward("error"); 
		}
	}
}
