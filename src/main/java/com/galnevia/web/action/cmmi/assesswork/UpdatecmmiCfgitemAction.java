/*
 * Updates a CMMI configuration item. itemname and description from the request are wrapped in a
 * CmmiCfgitemVO and sent with projectID and the session user's ID through command
 * "updatecmmiCfgitem" on "assessWorkService". On success, projectID, displayFlag and
 * successMessage are set and the request forwards to "success". A null response, a fail flag, an
 * exception flag or a CommandException forwards to "error" with errorMessage set.
 */
package com.galnevia.web.action.cmmi.assesswork;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.cmmi.assesswork.vo.CmmiCfgitemVO;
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
 *修改CMMI配置项
 */
public class UpdatecmmiCfgitemAction extends Action {
	public UpdatecmmiCfgitemAction() {
	}

	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		//从session中取得当前用户信息
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
		// 得到调用Service的帮助类
		TranUtil tran = new TranUtil();
		//设置参数
		HashMap pamt = new HashMap();
		// 接收其他参数
		String projectID= request.getParameter("projectID");
		String  itemname = request.getParameter("itemname");	
		String description = request.getParameter("description");
		
		// Only name and description are set on the VO; projectID and userID travel as separate map
		// entries.
		CmmiCfgitemVO vo = new CmmiCfgitemVO();
		vo.setItemname(itemname);
		vo.setDescription(description);
	
		pamt.put("projectID",projectID);
		// The session must hold a userInfo, because getUserID is called here, outside the try
		// block.
		pamt.put("userID",userInfo.getUserID());
		pamt.put("vo",vo);	
		
			// 调用tran
		try {
			// 得到tran返回的命令对象
			CommandResponse cmdRes = tran.doProcess(pamt, "updatecmmiCfgitem", "assessWorkService", userInfo);
			// The checks run in order: null response, fail flag, exception flag. The first match
			// stops with the "error" forward.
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
				cmdRes.getData();
				// projectID must be present, because new String throws on null.
				request.setAttribute("projectID",new String (projectID));
				request.setAttribute("displayFlag", new Integer(cmdRes.getDisplayFlag()));
				// A successMessage already on the request takes precedence over the service's
				// return message.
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
