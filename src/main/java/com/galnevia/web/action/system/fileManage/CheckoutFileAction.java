/*
 * Checks out a file for the logged-in user by passing request parameters to the "checkoutfile"
 * command through TranUtil. It answers in one of two ways: a short JSON-like text written straight
 * to the response when isAjax is true, or a Struts forward otherwise. The session must hold a
 * UserInfo under "userInfo", whose user ID goes into the parameter map. The service name switches
 * to the main-page service when channel is "mainpage". A null response, a fail flag, an exception
 * flag or a thrown exception all set errorMessage, and outside the Ajax path they forward to
 * "error".
 */
package com.galnevia.web.action.system.fileManage;

import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.report.utils.CommonUtils;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.springframework.web.bind.RequestUtils;

/**
 * 签出文件
 */
public class CheckoutFileAction extends Action {

	/**
	 * Shared by all requests and filled once by the static block below. The pairs registered there
	 * are applied to service and exception messages before those messages are placed inside the
	 * double-quoted msg value of the Ajax reply, so quotes, backslashes and line breaks in a
	 * message are swapped for other characters.
	 */
	private static CommonUtils.SpecialReplacer replacer = new CommonUtils.SpecialReplacer();

	static {
		replacer.addSpecial("\"", "\u201C");
		replacer.addSpecial("'", "\u2018");
		replacer.addSpecial("\\\\", "/");
		replacer.addSpecial("\r", " ");
		replacer.addSpecial("\n", " ");
	}

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {

		CommandResponse cmdResponse = null;
		request.getSession();
		TranUtil tu = new TranUtil();
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute(
				"userInfo");

		// 组织参数
		String fileinfoid = request.getParameter("fileinfoid");
		// 描述
		String remark = request.getParameter("remark");
		if (remark == null)
			remark = "";
		// 3,位置
		String folderPath = request.getParameter("folderPath");
		
		//搜索关键字
		String seaechString = request.getParameter("seaechString");
		if(seaechString == null)
			seaechString = "";
		// 4,文件夹位置
		String foldeID = request.getParameter("foldeID");
		if (foldeID == null)
			foldeID = "0";
		
		//文件来自
		String fromtype = request.getParameter("fromtype");
		if(fromtype == null)
			fromtype = "";
		// 5,签出方式
		String checkoutType = request.getParameter("checkoutType");

		Map param = new HashMap();
		param.put("fileinfoid", fileinfoid);
		param.put("checkoutType", checkoutType);
		param.put("remark", remark);
		// userInfo is not checked for null, so the session must already hold "userInfo"; without
		// it this line throws before the try block is reached.
		param.put("userid", userInfo.getUserID());
		
		//判定是否从主界面过来的
		String channel = request.getParameter("channel");
		if(channel == null)
	    	channel = "";
		param.put("channel",channel);
		//判定是否从workflow过来的
		String flowid = request.getParameter("flowid");
		String stepid = request.getParameter("stepid");
		param.put("stepid", stepid);
		param.put("flowid", flowid);
		
		// flowid, stepid and channel are stored as attributes before the call, so whichever page
		// is forwarded to, the error page included, can read them.
		request.setAttribute("flowid", flowid);
		request.setAttribute("stepid", stepid);
		request.setAttribute("channel", channel);
		String manageService = "fileManageService";
		// channel can no longer be null after the default above; any value other than "mainpage"
		// keeps fileManageService.
		if(channel != null && channel.equals("mainpage"))
			manageService = "fileMainPageManageService";
		// Defaults to false, so a request without isAjax takes the forward path.
		boolean isAjax = RequestUtils.getBooleanParameter(request, "isAjax", false);
		try {
			cmdResponse = tu.doProcess(param, "checkoutfile", manageService,
					userInfo);
			// The checks run in order: null response, then fail flag, then exception flag; only a
			// response that passes all three reaches the success handling.
			if (cmdResponse == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				if(isAjax){
					response.getWriter().write("{result:fail, msg:\"" + "没有完成调用" + "\"}");
					return null;
				}
				else
					return mapping.findForward("error");
			} else if (cmdResponse.getFailFlag() == true) {
				request.setAttribute("errorMessage", "调用错误信息!"
						+ cmdResponse.getRetMsg());
				if(isAjax){
					// The request attribute keeps the raw retMsg, while the Ajax text carries the
					// replaced version.
					response.getWriter().write("{result:fail, msg:\"" + "调用错误信息!" + replacer.replace(cmdResponse.getRetMsg()) + "\"}");
					return null;
				}
				else
					return mapping.findForward("error");
			} else if (cmdResponse.getIsException() == true) {
				request.setAttribute("errorMessage", "调用异常信息!"
						+ cmdResponse.getRetMsg());
				if(isAjax){
					response.getWriter().write("{result:fail, msg:\"" + "调用异常信息!" + replacer.replace(cmdResponse.getRetMsg()) + "\"}");
					return null;
				}
				else
					return mapping.findForward("error");
			} 
			
			// For Ajax the reply is written directly and null is returned, so Struts does no
			// forwarding.
			if(isAjax){
					response.getWriter().write("{result:success, msg:\"" + "" + "\"}");
					return null;
			}else{
				request.setAttribute("fileinfoid", fileinfoid);
				request.setAttribute("folderPath", folderPath);
				request.setAttribute("fromtype", fromtype);
				request.setAttribute("foldeID", foldeID);
				
				// fromtype defaults to "", so a missing parameter leads to "success"; "update"
				// leaves successMessage unset, and "object" or "pjobject" also hand the search
				// string back.
				if (fromtype.equals("update")) {
					return mapping.findForward("update");
				} else {
					if(fromtype.equals("object") || fromtype.equals("pjobject"))
						request.setAttribute("seaechString", seaechString);
					request.setAttribute("successMessage",
							cmdResponse.getRetMsg());
					return mapping.findForward("success");
				}
			}
		} catch (Exception ce) {
			// Catches every Exception, including an IOException from writing an earlier Ajax
			// reply; if writing this error text also fails, control falls through to the "error"
			// forward.
			request.setAttribute("errorMessage", "未知的错误信息!" + ce.getMessage());
			if(isAjax){
				try {
					response.getWriter().write("{result:fail, msg:\"" + replacer.replace(ce.getMessage()) + "\"}");
					return null;
				} catch (IOException e) {
				}
			}
			
			return mapping.findForward("error");
		}
	}
}
