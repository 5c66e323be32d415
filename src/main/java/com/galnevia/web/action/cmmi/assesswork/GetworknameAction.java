/*
 * Looks up a task's name with command "gettaskname" on "assessWorkService", passing projectID and
 * taskID as raw strings in the parameter map. On success, the returned "taskname", projectID and
 * displayFlag are put on the request and it forwards to "success". A null response, a fail flag,
 * an exception flag or a CommandException forwards to "error" with text in errorMessage.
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
 *查询任务名称
 */
public class GetworknameAction extends Action {
	public GetworknameAction() {
	}

	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response)
	{
		//从session中取得当前用户信息
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");	
		// 得到调用Service的帮助类
		TranUtil tran = new TranUtil();
		//设置参数
		HashMap pamt = new HashMap();
		// 接收其他参数		
		String projectID= request.getParameter("projectID");
		String	taskID = request.getParameter("taskID");
		pamt.put("projectID", projectID);
		pamt.put("taskID",taskID);
		// 调用tran
		HashMap tranData = null;
		try {
			// 得到tran返回的命令对象
			CommandResponse cmdRes = tran.doProcess(pamt, "gettaskname", "assessWorkService", userInfo);
			if (cmdRes == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			} else {
				// 判断是否Tran调用失败
				if (cmdRes.getFailFlag()) {
					// 失败信息
					request.setAttribute("errorMessage", "调用错误信息!"
							+ cmdRes.getRetMsg());
					return mapping.findForward("error");
				}
				if (cmdRes.getIsException()) {
					request.setAttribute("errorMessage", "调用异常信息!"
							+ cmdRes.getRetMsg());
					return mapping.findForward("error");
				}
				// 如果成功，得到返回的数据
				tranData = cmdRes.getData();
				// projectID must be present here, because copying a null with new String throws.
				request.setAttribute("projectID",new String (projectID));
				request.setAttribute("taskname",tranData.get("taskname"));
			    request.setAttribute("displayFlag", new Integer(cmdRes.getDisplayFlag()));
				// No successMessage is set on this path, unlike the query actions that store one.
				return mapping.findForward("success");
			}
		} catch (CommandException e) {
			// 未知错误
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
	}
}
