/*
 * Loads one characteristic by calling the "initCharac" command of "characManageService" with the
 * requested charaID. It then exposes the returned characteristic, its values, the group list and
 * two related lists as request attributes and forwards to "intitCharac". A null, failed or
 * exceptional response, or a CommandException, forwards to "error" with an "errorMessage"
 * attribute.
 */
package com.galnevia.web.action.system;

import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.vo.CharacVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class InitCharacAction extends Action {

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {

		HttpSession session = request.getSession();
		TranUtil centerCDInfoTran = new TranUtil();
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
		String charaID = request.getParameter("charaID");
		// A missing parameter is sent as the string "0", so the service always receives a non-null
		// ID.
		if(charaID==null){charaID="0";}
		String subType = request.getParameter("subType");
		// Set before the call, so subType reaches the view on the error forwards as well.
		request.setAttribute("subType",subType);
		HashMap reqHsp = new HashMap();
		reqHsp.put("charaID", charaID);
		try {
			CommandResponse response_ = centerCDInfoTran.doProcess(reqHsp, "initCharac", "characManageService",
					userInfo);
			// The checks run in order: no response, then the fail flag, then the exception flag;
			// data is read only when all three pass.
			if (response_ == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			} else if (response_.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!"
						+ response_.getRetMsg());
				return mapping.findForward("error");
			} else if (response_.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!"
						+ response_.getRetMsg());
				return mapping.findForward("error");
			} else {
				HashMap data = response_.getData();
				request.setAttribute("characInfo", (CharacVO) data.get("characInfo"));
				request.setAttribute("characValues", (ArrayList) data.get("characValues"));
				request.setAttribute("characGroupList", (ArrayList) data.get("characGroupList"));
				request.setAttribute("characWithPFandPJ", (ArrayList)data.get("characWithPFandPJ"));
				// The response key "MPP_FIELD" is exposed under a different attribute name,
				// "mppField".
				request.setAttribute("mppField", (ArrayList)data.get("MPP_FIELD"));
				// A successMessage already on the request takes precedence over the service's
				// return message.
				request.setAttribute(
						"successMessage",
						request.getAttribute("successMessage") != null ? request
								.getAttribute("successMessage") : response_
								.getRetMsg());
				return mapping.findForward("intitCharac"); 
			}
		} catch (com.galnevia.command.CommandException ce) {
			request.setAttribute("errorMessage", "未知的错误信息!" + ce.getMessage());
			return mapping.findForward("error");
		}

	}

}
