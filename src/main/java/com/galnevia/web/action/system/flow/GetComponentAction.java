/*
 * Shows the component tree for one kind of related object, together with which components are
 * already selected. relatedobject picks a fixed role name and role type ID, which are sent to the
 * flow service's getcomponent operation. The posted componentid list becomes a lookup map that the
 * page can check each tree node against. On success the tree, the lookup map, the role name, the
 * role type ID and the display flag are put on the request.
 */
package com.galnevia.web.action.system.flow;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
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

public class GetComponentAction extends Action {

	@SuppressWarnings("unchecked")
	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {

		HttpSession session = request.getSession();
		TranUtil tranUtil = new TranUtil();
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");

		String relatedObject = request.getParameter("relatedobject");
		String roleName = request.getParameter("roleName"); // 角色名称
		String roleTypeId = request.getParameter("roleTypeID"); // 组件类别编号
		String componentid = request.getParameter("componentid");
		// relatedobject must be present, since a null value throws here. "0" maps to type 3 and
		// "1" to type 4. Any other value, including an empty string, maps to type 10.
		if (relatedObject.equals("0")) { // 项目群组
			roleName = "项目群组";
			roleTypeId = "3";
		} else if (relatedObject.equals("1")) { // 项目
			roleName = "项目";
			roleTypeId = "4";
		} else {
			roleName = "日常运作";
			roleTypeId = "10";
		}
		// Set before the service call, so the type ID is on the request even when an error forward
		// follows.
		request.setAttribute("roleTypeID", roleTypeId);

		HashMap roleAccess = new HashMap(); // 角色拥有的访问权限

		// componentid is a semicolon-separated list, and each ID becomes a key mapped to "1". For
		// example, "12;15" gives {12=1, 15=1}. Duplicate IDs collapse to one key, and a missing or
		// empty list leaves the map empty.
		if (componentid != null && !componentid.equals("")) {
			String[] componentids = componentid.split(";");
			for (int i = 0; i < componentids.length; i++) {
				roleAccess.put(componentids[i], "1");
			}
		}

		HashMap params = new HashMap();
		params.put("roleName", roleName);
		params.put("roleTypeID", roleTypeId);

		try {
			CommandResponse cmdRsp = tranUtil.doProcess(params, "getcomponent", "flowService", userInfo);
			if (cmdRsp == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}
			if (cmdRsp.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!" + cmdRsp.getRetMsg());
				return mapping.findForward("error");
			}
			if (cmdRsp.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!" + cmdRsp.getRetMsg());
				return mapping.findForward("error");
			}

			HashMap cmdRspObject = cmdRsp.getData();

			// The service's component tree comes back under roleInfoTree and is passed to the page
			// unchanged.
			ArrayList roleInfoList = (ArrayList) cmdRspObject.get("roleInfoTree");

			request.setAttribute("roleName", roleName);
			request.setAttribute("roleInfoTree", roleInfoList); // 所有组件
			// The page tells which components are selected by looking up each component ID in this
			// map.
			request.setAttribute("roleAccess", roleAccess); // 拥有的权限
			request.setAttribute("displayFlag", new Integer(cmdRsp.getDisplayFlag()));

			return mapping.findForward("success");
		} catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
	}
}
