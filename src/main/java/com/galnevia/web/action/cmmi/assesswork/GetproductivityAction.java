/*
 * Loads productivity data for one project and hands it to the page. It reads projectID and
 * fromtype from the request, picks a service bean from fromtype, and runs the "getproductivity"
 * command through TranUtil with the session user. A null response, a fail flag or an exception
 * flag sends the error forward with a message. Otherwise the two result lists and the display
 * values are put in request scope for the success forward.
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
 *查询生产率数据
 */
public class GetproductivityAction extends Action {
	public GetproductivityAction() {
	}

	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
                                 HttpServletRequest request, HttpServletResponse response) {
		//从session中取得当前用户信息
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
// 得到调用Service的帮助类
		TranUtil tran = new TranUtil();
//设置参数
		HashMap pamt = new HashMap();
// 接收其他参数
		String projectID = request.getParameter("projectID");
		String fromtype = request.getParameter("fromtype");
		// A missing projectID becomes "0" and also forces fromtype to "0", so a request with
		// fromtype=1 but no projectID still uses the default bean.
		if(projectID == null){
			projectID = "0";
			fromtype = "0";
		}
		if(fromtype == null){
			fromtype = "0";
		}
		pamt.put("projectID", projectID);
		// fromtype为"1"时按项目调用assessWorkService
		String beanCode="assessWorkService1";
		// Only the exact string "1" selects the project-bound path; new Integer throws
		// NumberFormatException for a non-numeric projectID, which is not a CommandException and
		// so is not caught by the catch below.
		if(fromtype.equals("1")){
			tran.setProjectId(new Integer(projectID));
			beanCode="assessWorkService";
		}	
// 调用tran
		HashMap tranData = null;
		try {
// 得到tran返回的命令对象
			CommandResponse cmdRes = tran.doProcess(pamt, "getproductivity", beanCode, userInfo);
	if (cmdRes == null) {
			request.setAttribute("errorMessage", "没有完成调用");
	return mapping.findForward("error");
	} else {
// 判断是否Tran调用失败
		if (cmdRes.getFailFlag()) {
// 失败信息
		request.setAttribute("errorMessage", "调用错误信息!" + cmdRes.getRetMsg());
		return mapping.findForward("error");
		}
		// The fail flag is checked before the exception flag, so a response with both set reports
		// the 调用错误信息 message.
		if (cmdRes.getIsException()) {
			request.setAttribute("errorMessage", "调用异常信息!" + cmdRes.getRetMsg());
			return mapping.findForward("error");
		}
		// 如果成功，得到返回的数据
		tranData = cmdRes.getData();
		request.setAttribute("projectID",new String (projectID));
		request.setAttribute("fromtype",new String(fromtype));	
		request.setAttribute("productivitylist",tranData.get("productivitylist"));
		request.setAttribute("sysproduclist",tranData.get("sysproduclist"));
		request.setAttribute("displayFlag", String.valueOf(cmdRes.getDisplayFlag()));
		// A successMessage already set earlier in this request is kept; the command's return
		// message is used only when none exists.
		request.setAttribute("successMessage", request.getAttribute("successMessage") != null ? request.getAttribute("successMessage") : cmdRes.getRetMsg());
			return mapping.findForward("success");
	}
	} catch (CommandException e) {
		// 未知错误
	request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
	return mapping.findForward("error");
		}
	}
}
