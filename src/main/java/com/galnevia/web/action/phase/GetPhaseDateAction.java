/*
 * Loads comparison data between two versions of a project's plan and stores the "s" and "e"
 * results for the success view. compareFrom and compareTo each carry a type and a version joined
 * by a comma. They are split into fromType, fromVer, toType and toVer for the getCompareData
 * operation of phaseManageService. The null, fail flag, exception flag and CommandException checks
 * send errors to "error".
 */
package com.galnevia.web.action.phase;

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
 * 获取版本对比数据
 * 
 * 
 */
public class GetPhaseDateAction extends Action {
	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {

		UserInfo userInfo =  (UserInfo) request.getSession().getAttribute("userInfo");
		TranUtil trans = new TranUtil();

		String projectID = request.getParameter("projectID");
		String compareFrom=request.getParameter("compareFrom");
		String compareTo=request.getParameter("compareTo");
		// Each value must contain a comma: "A,B" gives type "A" and version "B", and any parts
		// after the second are ignored. A value without a comma throws
		// ArrayIndexOutOfBoundsException at index 1, and a missing parameter throws
		// NullPointerException. Both happen before the try block.
		String[] from=compareFrom.split(",");
		String[] to=compareTo.split(",");
		CommandResponse cmdResponse = null;
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("projectID", projectID);
		param.put("fromType", from[0]);
		param.put("fromVer", from[1]);
		param.put("toType", to[0]);
		param.put("toVer", to[1]);
		try {
			cmdResponse = trans.doProcess(param, "getCompareData",
					"phaseManageService", userInfo);
			if (null == cmdResponse) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}
			if (cmdResponse.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!"
						+ cmdResponse.getRetMsg());
				return mapping.findForward("error");
			}
			if (cmdResponse.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!"
						+ cmdResponse.getRetMsg());
				return mapping.findForward("error");
			}

			HashMap<String, Object> resp = (HashMap<String, Object>) cmdResponse
					.getData();
			request.setAttribute("s", resp.get("s"));
			request.setAttribute("e", resp.get("e"));
			return mapping.findForward("success");
		} catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());

			return mapping.findForward("error");
		}

	}
}
