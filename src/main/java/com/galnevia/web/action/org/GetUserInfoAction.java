/*
 * Loads one user's details for a detail or edit page. The target user ID is read from a request
 * attribute or parameter, and the channel and readFlag parameters pick the service name and
 * forward. The "getUserInfo" command then runs through TranUtil with the session user, and the
 * returned user VO, lists and dictionary values are copied into request attributes. A null
 * response, a fail or exception flag, or a CommandException each set errorMessage and go to the
 * "error" forward.
 */
package com.galnevia.web.action.org;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.parameter.DictionaryPara;
import com.galnevia.parameter.ParameterManager;
import com.galnevia.parameter.ResourceTypePara;
import com.galnevia.process.org.vo.UserInfoVO;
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
 * 取得用户详细信息的Action StrutsAction 用于取得用户详细信息
 */
public class GetUserInfoAction extends Action {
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
		UserInfo userInfo = (UserInfo) request.getSession()
				.getAttribute("userInfo");
		TranUtil tu = new TranUtil();
		// Forward used on success unless the channel parameter replaces it below.
		String url = "success";
		// 请求参数类
		String userID;
		// The request attribute is checked first, so an ID set by a preceding forward wins over
		// the query parameter; if neither exists, a null userID is sent to the service.
		userID = (String) request.getAttribute("userID");
		String USER_COMMAND_NAME = "userManageService";

		if (userID == null) {
			userID = request.getParameter("userID");
		}
		String channel = request.getParameter("channel");
		// The channel switches both the forward and the service name, while readFlag "ccc" below
		// switches only the service name; with readFlag=ccc and no channel, the command goes to
		// "myselfuserManageService" but the forward stays "success".
		if (channel != null && channel.equals("updateMyselfInfo")) {
			url = "updateMyselfInfo";
			USER_COMMAND_NAME = "myselfuserManageService";
		}

		String flag = request.getParameter("readFlag");
		if (flag != null && flag.equals("ccc")) {

			USER_COMMAND_NAME = "myselfuserManageService";

		}

		// The session must hold a "userInfo" attribute, since it is dereferenced here without a
		// check.
		String loginuserID = userInfo.getUserID();

		HashMap para = new HashMap();
		para.put("userID", userID);
		para.put("loginuserID", loginuserID);

		try {			
			// 调用TranUtil中的doProcess方法，返回调用的结果
			CommandResponse cr = tu.doProcess(para, "getUserInfo",
					USER_COMMAND_NAME, userInfo);

			// 取得返回值
			if (cr == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}
			// Checks run in order (null, fail flag, exception flag), and each failure prefixes
			// retMsg with its own label before forwarding to "error".
			if (cr.getFailFlag()) {
				request.setAttribute(
						"errorMessage", 
						("调用错误信息!" + cr.getRetMsg()));
				return mapping.findForward("error");

			}
			if (cr.getIsException()) {
				request.setAttribute(
						"errorMessage", 
						("调用异常信息!" + cr.getRetMsg()));
				return mapping.findForward("error");
			}

			request.setAttribute("displayFlag", String.valueOf(cr
					.getDisplayFlag()));

			// 向request中设置userInfo，用于页面取得
			UserInfoVO userInfoVO = ((UserInfoVO) cr.getData().get("userInfo"));
			// Only userName is tested; when it is null, eight text fields are blanked together so
			// the page shows empty strings instead of nulls.
			if(userInfoVO.getUserName() == null){
				userInfoVO.setUserName("");
				userInfoVO.setDescription("");
				userInfoVO.setLoginName("");
				userInfoVO.setPassword("");
				userInfoVO.setEmployeeCode("");
				userInfoVO.setEmail("");
				userInfoVO.setPhoneNumber("");
				userInfoVO.setDepartmentName("");
			}			

			request.setAttribute("userInfo", userInfoVO);

			// The four lists are passed to the page as returned, with no null or empty check.
			request.setAttribute("deptList", ((List) cr.getData().get(
					"deptList")));

			request.setAttribute("userRoleList", ((List) cr.getData().get(
					"userRoleList")));

			request.setAttribute("roleList", ((List) cr.getData().get(
					"roleList")));

			request.setAttribute("traitList", ((List) cr.getData().get(
					"traitList")));

			ParameterManager pm = ParameterManager.getInstance();
			DictionaryPara dp = (DictionaryPara) pm
					.getPara("DictionaryPara");
			// Dictionary lookups by fixed keys feed the page's rank, source, self-manage and
			// password-policy choices.
			request.setAttribute("userRank", dp.getValue("ORG_USER_RANK"));
			request.setAttribute("userFrom", dp.getValue("ORG_USER_FROM"));
			request.setAttribute("isSelfManage", dp
					.getValue("ORG_USER_IS_SELFMANAGE"));
			request.setAttribute("passwdPolicy", dp.getValue("PJ_PASSWORd_POLICY"));

			// 取得资源类型
			ResourceTypePara resourceTypePara = (ResourceTypePara) pm.getPara("ResourceTypePara");
			request.setAttribute("resourceTypeID", resourceTypePara.getAllValue());
			
			// A successMessage already set by an earlier action, or a "message" parameter, keeps
			// the service's retMsg from overwriting it.
			if ((request.getAttribute("successMessage") == null) && (request.getParameter("message") == null)) {
				request.setAttribute("successMessage", cr.getRetMsg());
			}

			return mapping.findForward(url);

		} catch (CommandException e) {
			request.setAttribute("errorMessage",
					("未知的错误信息!" + e.getMessage()));
			return mapping.findForward("error");
		}

	}
}
