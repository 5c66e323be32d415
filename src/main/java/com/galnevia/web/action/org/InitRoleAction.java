package com.galnevia.web.action.org;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.org.vo.RoleSummaryVO;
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

public class InitRoleAction extends Action {

	/**
	 * This is the Action used by Struts framework
	 * 
	 * @param mapping The ActionMapping used to select this instance
	 * @param form The ActionForm bean for this request
	 * @param request The HTTP request that channle the business flow
	 * @param response The HTTP response we are creating
	 * 
	 * @return ActionForward instance telling Struts the "next" page(JSP) to
	 *         present to client
	 */
	public ActionForward execute(
		ActionMapping mapping,
		ActionForm form,
		HttpServletRequest request,
		HttpServletResponse response) {
            

		HttpSession session = request.getSession();
		// 封装公共方法
		TranUtil tran = new TranUtil();
		UserInfo userInfo = null;

		userInfo = (UserInfo) session.getAttribute("userInfo");

		// 通过页面传过来的角色ID得到角色信息
		String roleID = request.getParameter("roleID");
		String roleName = request.getParameter("roleName");
		String roleTypeID = request.getParameter("roleTypeID");
		request.setAttribute("roleTypeID", roleTypeID);

		HashMap para = new HashMap();
		para.put("roleID", roleID);
		para.put("roleName", roleName);
		para.put("roleTypeID", roleTypeID);
		CommandResponse cr;
		try {
			cr = tran.doProcess(para, "initRole", "roleManageService", userInfo);
			// 取得返回值
			if (cr == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}
			if (cr.getFailFlag()) {
				request.setAttribute(
					"errorMessage",
					"调用错误信息!" + cr.getRetMsg());
				return mapping.findForward("error");

			}
			if (cr.getIsException()) {
				request.setAttribute(
					"errorMessage",
					"调用异常信息!" + cr.getRetMsg());
				return mapping.findForward("error");
			}

			HashMap data = cr.getData();

			RoleSummaryVO roleInfo = (RoleSummaryVO) data.get("roleInfo");
			ArrayList roleInfoTrees = (ArrayList) data.get("roleInfoTree");
			HashMap roleAccess = (HashMap) data.get("roleAccess");

			request.setAttribute("roleInfo", roleInfo);
			request.setAttribute("roleInfoTree", roleInfoTrees);
			request.setAttribute("roleAccess", roleAccess);
			request.setAttribute("roleName", roleName);

			//显示成功的处理消息
			request.setAttribute("displayFlag", new Integer(cr.getDisplayFlag()));
			
		} catch (CommandException ce) {
			request.setAttribute(
				"errorMessage",
				"未知的错误信息!" + ce.getMessage());
			return mapping.findForward("error");
		}
				

		return (mapping.findForward("roleInfo"));
	}
}
