package com.galnevia.web.action.org;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class GetdepartmentaccessListAction extends Action {
	// 初始化Logger
	private ILogger log = LoggerManager.getInstance().create(this.getClass().getName());

	/**
	 * This is the Action used by Struts framework
	 * 
	 * @param mapping
	 *            The ActionMapping used to select this instance
	 * @param form
	 *            The ActionForm bean for this request
	 * @param request
	 *            The HTTP request that channle the business flow
	 * @param response
	 *            The HTTP response we are creating
	 * @return ActionForward instance telling Struts the "next" page(JSP) to
	 *         present to client
	 */
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {

		UserInfo userInfo = (UserInfo) request.getSession().getAttribute(
				"userInfo");

		TranUtil tran = new TranUtil();
		HashMap para = new HashMap();

		String type = request.getParameter("type");

		para.put("type", type);

		// 返回通用服务调用返回的VO
		CommandResponse resp = null;

		try {
			resp = tran.doProcess(para, "getteamdptaccesslist",
					"deptManageService", userInfo);
			HashMap data = resp.getData();
			request.setAttribute("returnlist", (Vector) data
					.get("returnlist"));

			return mapping.findForward("success");
		} catch (Exception e) {
			log.error(e.getMessage());
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}

	}
}
