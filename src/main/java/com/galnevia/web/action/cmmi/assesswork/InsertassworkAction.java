/*
 * Adds an assessment work task by passing five request parameters as raw strings to command
 * "insertassesswork" on "assessWorkService". On success, only projectID (as an Integer) and
 * displayFlag go on the request before forwarding to "success". A null response, a fail flag, an
 * exception flag or a CommandException forwards to "error" with errorMessage set.
 */
package com.galnevia.web.action.cmmi.assesswork;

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

/**
 *新增评估工作任务
 */
public class InsertassworkAction extends Action {
	public InsertassworkAction() {
	}

	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
                                 HttpServletRequest request, HttpServletResponse response) {
		//从session中取得当前用户信息
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");	
//得到调用Service的帮助类
		TranUtil tran = new TranUtil();
//设置参数
		HashMap pamt = new HashMap();
//接收其他参数
		String projectID = request.getParameter("projectID");
		String taskID = request.getParameter("taskID");
		String taskname = request.getParameter("taskname");
		String addtype = request.getParameter("addtype");
		String updatetype = request.getParameter("updatetype");
		// No conversion or validation happens here; absent parameters go into the map as null
		// values.
		pamt.put("taskID", taskID);
		pamt.put("taskname", taskname);
		pamt.put("projectID", projectID);
		pamt.put("updatetype", updatetype);
		pamt.put("addtype", addtype);
		
		
// 调用tran
		try {
			// 得到tran返回的命令对象
			CommandResponse cmdRes = tran.doProcess(pamt, "insertassesswork", "assessWorkService", userInfo);
// The null response is checked first, then the fail flag, then the exception flag; each ends the
// method with the "error" forward.
if (cmdRes == null) {
		request.setAttribute("errorMessage", "没有完成调用");
return mapping.findForward("error");
} else {
//判断是否Tran调用失败
		if (cmdRes.getFailFlag()) {
// 失败信息
		request.setAttribute("errorMessage", "调用错误信息!" + cmdRes.getRetMsg());
		return mapping.findForward("error");
		}
		if (cmdRes.getIsException()) {
		request.setAttribute("errorMessage", "调用异常信息!" + cmdRes.getRetMsg());
		return mapping.findForward("error");
		}		
		cmdRes.getData();
		// projectID must be numeric at this point. For example, "12" becomes Integer 12, but a
		// non-numeric value throws NumberFormatException after the command has already returned
		// without failure.
		request.setAttribute("projectID",new Integer (projectID));
		request.setAttribute("displayFlag", new Integer(cmdRes.getDisplayFlag()));
		return mapping.findForward("success");
}
} catch (CommandException e) {
// 未知错误
request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
	return mapping.findForward("error");
		}
	}
}
