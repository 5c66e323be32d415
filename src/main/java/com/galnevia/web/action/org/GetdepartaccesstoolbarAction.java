package com.galnevia.web.action.org;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 判断工具栏权限
 * 
 */
public class GetdepartaccesstoolbarAction extends Action {

	/**
	 * @param mapping
	 *            The ActionMapping used to select this instance
	 * @param form
	 *            The optional ActionForm bean for this request
	 * @param request
	 *            The HTTP request we are processing
	 * @param response
	 *            The HTTP response we are creating
	 * @return ActionForward instance describing where and how control should be
	 *         forwarded
	 */

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {

		HttpSession session = request.getSession();
		TranUtil tran = new TranUtil();

		// 用户信息
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");

		// 获取request参数
		String departmentID = request.getParameter("workItemID");
		CommandResponse resp;
		HashMap para = new HashMap();
		para.put("departmentID", departmentID);

		try {
			// 设置部门ID
			tran.setDepartmentId(Integer.parseInt(departmentID));

			String returnMessage = null;

			resp = tran.doProcess(para, "getDepartmentToolbarAccess",
					"deptManageService", userInfo);

			// 取得返回值
			if (resp == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}
			if (resp.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!"
						+ resp.getRetMsg());
				return mapping.findForward("error");

			}
			if (resp.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!"
						+ resp.getRetMsg());
				return mapping.findForward("error");
			}
			
			HashMap data = resp.getData();
			
			request.setAttribute("displayFlag", resp.getDisplayFlag());			
			return mapping.findForward("success");

		} catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!"
					+ e.getMessage());
			return mapping.findForward("error");
		} catch (NumberFormatException e) {
			request.setAttribute("errorMessage", "部门ID参数错误!"
					+ e.getMessage());
			return mapping.findForward("error");
		}

	}
}
