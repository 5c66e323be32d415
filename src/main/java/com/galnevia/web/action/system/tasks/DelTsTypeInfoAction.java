/*
 * Deletes one task type by passing the raw tstypeid parameter unchanged to the deltstype operation
 * of tasksService. The response is checked for null, a fail flag and an exception flag, in that
 * order, and each of these sets errorMessage and takes the error forward. Only when all three
 * checks pass does it take the success forward.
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

public class DelTsTypeInfoAction extends Action {
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute(
				"userInfo");
		new DateUtil();

		TranUtil tUtil = new TranUtil();
		HashMap hmIn = new HashMap();

		// There is no fallback or parsing here, so a missing parameter puts null into the map.
		hmIn.put("tstypeid",request.getParameter("tstypeid"));

		try {
			CommandResponse cmdResp = tUtil.doProcess(hmIn, "deltstype", "tasksService",userInfo);
			if(cmdResp==null){
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}
			if(cmdResp.getFailFlag()){
				request.setAttribute("errorMessage", "调用错误信息!"+cmdResp.getRetMsg());
				return mapping.findForward("error");
			}
			if(cmdResp.getIsException()){
				request.setAttribute("errorMessage", "调用异常信息!"+cmdResp.getRetMsg());
				return mapping.findForward("error");
			}
			cmdResp.getData();
			
			
			return mapping.findForward("success");
		} catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!"+e.getMessage());
			return mapping.findForward("error");
		}
	}
}
