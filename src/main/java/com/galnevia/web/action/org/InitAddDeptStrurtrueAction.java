package com.galnevia.web.action.org;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 添加一个部门 StrutsAction 把添加到某个部门去
 */
public class InitAddDeptStrurtrueAction extends Action {
	/**
	 * @param mapping
	 *            The ActionMapping used to select this instance
	 * @param form
	 *            The optional ActionForm bean for this request
	 * @param request
	 *            The HTTP request that channle the business flow
	 * @param response
	 *            The HTTP response we are creating
	 * @return ActionForward instance telling Struts the "next" page(JSP) to
	 *         present to client
	 */
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		// 取得线程安全容器session
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute(
				"userInfo");

		TranUtil tu = new TranUtil();
		String USER_COMMAND_NAME = "deptStructrueService";

		// 请求参数类
		HashMap para = new HashMap();
		para.put("deptID", request.getParameter("deptID"));

		try {

			// 调用TranUtil中的doProcess方法，返回调用的结果
			CommandResponse cr = tu.doProcess(para, "getDeptRoleList",
					USER_COMMAND_NAME, userInfo);

			// 取得返回值
			if (cr == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}
			if (cr.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!"
						+ cr.getRetMsg());
				return mapping.findForward("error");

			}
			if (cr.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!"
						+ cr.getRetMsg());
				return mapping.findForward("error");
			}

			// 取得部门角色一览
			List roleList = (List) cr.getData().get("deptRoleList");
			String deptName = cr.getData().get("deptName").toString();
			List traitList = (List) cr.getData().get("traitList");
			String dept = cr.getData().get("depttype").toString();

			request.setAttribute("deptName", deptName);
			request.setAttribute("deptRoleList", roleList);
			request.setAttribute("traitList", traitList);
			request.setAttribute("depttype", dept);
			return mapping.findForward("success");

		} catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!"
					+ e.getMessage());
			return mapping.findForward("error");
		}
	}
}
