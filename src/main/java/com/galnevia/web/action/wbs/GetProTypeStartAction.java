package com.galnevia.web.action.wbs;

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
 * Writes the projectflag value straight into the response body. It returns null so Struts performs
 * no forward.
 */
public class GetProTypeStartAction extends Action {
	/**
	 * Override 生存期方法
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		//设置HTTP响应内容类型
		response.setContentType("text/html;charset=gbk");
		
		//取得session
		HttpSession session = request.getSession();
		TranUtil transtil = new TranUtil();
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
		String projecttype = request.getParameter("projecttype"); // 0是项目 1是产品
																	// ,2是版本
		try {
			// Both a missing parameter and the literal text "null" fall back to "0".
			if ((projecttype == null) || ("null".equals(projecttype)))
				projecttype = "0";

			HashMap varMap = new HashMap();
			varMap.put("projecttype", projecttype);

			CommandResponse cmdResponse = null;

			cmdResponse = transtil.doProcess(varMap, "getProTypeStartInfo",
					"projectProcessService", userInfo);

			// Failures are thrown as plain Exceptions so they all reach the one catch below. There
			// they are printed and the response is marked with an error status.
			if (cmdResponse == null) {
				throw new Exception("没有完成调用!");
			} else if (cmdResponse.getFailFlag()) {
				throw new Exception("调用错误!" + cmdResponse.getRetMsg());
			} else if (cmdResponse.getIsException()) {
				throw new Exception("调用错误!" + cmdResponse.getRetMsg());
			}

			String projectflag = (String) cmdResponse.getData().get(
					"projectflag");
			// The GBK content type was set before getWriter(). The writer's encoding is fixed at
			// that call.
			response.getWriter().print(projectflag);

		} catch (Exception e) {
			e.printStackTrace();
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
		return null;
		
	}
}
