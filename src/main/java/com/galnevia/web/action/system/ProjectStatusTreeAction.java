/*
 * Loads the tree of project types or statuses for the "type" parameter and forwards to
 * "projectStatusTree" to render it. The raw type goes both into a request attribute and into the
 * parameter map for the "getProjectStatusTree" command of "projectStatusService", called through
 * TranUtil. A null response, a fail flag, an exception flag or a CommandException forwards to
 * "error".
 */
package com.galnevia.web.action.system;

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
 * 
 * 展现 树形结构中的项目类型,项目状态的管理
 * 
 */
public class ProjectStatusTreeAction extends Action {

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		
		HttpSession session = request.getSession();
		//声明公用函数
		TranUtil tranUtil = new TranUtil();
		UserInfo user = (UserInfo)session.getAttribute("userInfo");
		//项目类型还是项目状态
		String type=request.getParameter("type");
		// The attribute is set before the service call, so it is present even when the error page
		// is shown.
		request.setAttribute("type",type);

		HashMap params = new HashMap();
		params.put("type",type);
		

		// 调用通用主方法
		try {
			CommandResponse cmdRsp = tranUtil.doProcess(params, "getProjectStatusTree", "projectStatusService", user);
			if (cmdRsp == null) {
				// 调用未完成
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			} else {
				// 判断本次调用状态
				if (cmdRsp.getFailFlag()) {
					// 失败
					request.setAttribute("errorMessage", "调用错误信息!" + cmdRsp.getRetMsg());
					return mapping.findForward("error");
				} else {
					if (cmdRsp.getIsException()) {
						// 异常
						request.setAttribute("errorMessage", "调用异常信息!" + cmdRsp.getRetMsg());
						return mapping.findForward("error");
					} else {
					    
					    // xmlStr, cnt and id are cast to String, so another type there throws
					    // ClassCastException, and a missing key gives a null attribute.
					    HashMap data = cmdRsp.getData();	
						request.setAttribute("xmlStr", (String)data.get("xmlStr"));
						// The int display flag is boxed because request attributes hold objects.
						request.setAttribute("displayFlag",new Integer(cmdRsp.getDisplayFlag()));
						//被选中的次级节点树的个数
						request.setAttribute("cnt", (String)data.get("cnt"));
						//被选中的次级节点树的ID
						request.setAttribute("id", (String)data.get("id"));
						request.setAttribute("successMessage", cmdRsp.getRetMsg());
					    
					    return mapping.findForward("projectStatusTree");
					}
				}
			}
		} catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}

	}

}
