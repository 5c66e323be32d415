/*
 * Struts action that reads the logged-in UserInfo from the session and sends its userID to the
 * getExportModelDateXml command of toolsService through TranUtil. A null response, a fail flag or
 * an exception flag each forward to error with a message. Otherwise the returned modelelist, path
 * and message are placed on the request and the action forwards to success.
 */
package com.galnevia.web.action.system.tools;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class GetExportModelDateAction extends Action {

	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		// With no userInfo in the session, the getUserID call below throws a NullPointerException,
		// which this method does not catch.
		UserInfo userInfo = (UserInfo)(request.getSession().getAttribute("userInfo"));
		//调用后台命令
		TranUtil tran = new TranUtil();
		HashMap hmInput = new HashMap();
		
		hmInput.put("userID", userInfo.getUserID());

		try{
			CommandResponse cr = tran.doProcess(hmInput, "getExportModelDateXml", "toolsService", userInfo);
			//得到返回值
			if (cr == null){//获取数据失败
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}
			// The failure checks run in order (null response, then fail flag, then exception
			// flag), and the first match decides the error message.
			if (cr.getFailFlag()) {//后台调用接口错误
				request.setAttribute("errorMessage", "调用错误信息!" + cr.getRetMsg());
				return mapping.findForward("error");
			}
			if (cr.getIsException()) {//后台调用接口异常
				request.setAttribute("errorMessage", "调用异常信息!" + cr.getRetMsg());
				return mapping.findForward("error");
			}
			//获取相应参数,页面跳转
			request.setAttribute("modelelist", (ArrayList<HashMap<String, String>>)cr.getData().get("modelelist"));
			request.setAttribute("path", (String)cr.getData().get("path"));
			request.setAttribute("successMessage",cr.getRetMsg());
			
			return mapping.findForward("success");
		}catch (CommandException e){
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
	}

}
