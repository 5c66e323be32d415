/*
 * Saves a project type, a ProjectStatusParaVO with ID, name and description, and points the tree
 * and card frames at it. execute passes the VO and the raw "type" parameter to the "projectType"
 * command of "projectStatusService" through TranUtil. It checks the response for null, then the
 * fail flag, then the exception flag. On success it builds the frame URLs from the URL-encoded
 * type, which encodeParam produces, and the paraID the service returns.
 */
package com.galnevia.web.action.system;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.vo.ProjectStatusParaVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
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
 * 管理项目类型
 * 
 */
public class ProjectTypeAction extends Action {

	/**
	 * paraID must be present and numeric, or Integer.parseInt throws before any service call; type
	 * is never parsed here and may be null.
	 */
	@SuppressWarnings("unchecked")
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		
		HttpSession session = request.getSession();
		//声明公用函数
		TranUtil tranUtil = new TranUtil();
		UserInfo user = (UserInfo)session.getAttribute("userInfo");
		//项目类型还是项目状态
		String type=request.getParameter("type");
		String paraID = request.getParameter("paraID");
		String paraName = request.getParameter("paraName");
		String description = request.getParameter("description");
		
		ProjectStatusParaVO projectType = new ProjectStatusParaVO();
		projectType.setParaID(Integer.parseInt(paraID));
		projectType.setParaName(paraName);
		projectType.setDescription(description);
		
		HashMap params = new HashMap();
		params.put("type",type);
		params.put("projectType",projectType);

		// 调用通用主方法
		try {
			CommandResponse cmdRsp = tranUtil.doProcess(params, "projectType", "projectStatusService", user);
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
					    // The service must return the saved ID as a String under "paraID"; it is
					    // used both as an attribute and inside the right-frame URL.
					    String newParaID= (String) cmdRsp.getData().get("paraID");
					    request.setAttribute("paraID",newParaID);
					    request.setAttribute("type", type);
					    
					    request.setAttribute("c1", "253");
					    request.setAttribute("c2", "*");
					    request.setAttribute("replace", "true");
						// Encoding keeps characters such as ';', '&' or spaces in type from
						// splitting the URLs below, e.g. "a b" becomes "a+b"; a null type is
						// passed through and is concatenated as the text "null".
						String encodedType = encodeParam(type);
						request.setAttribute("middle", "/project/system/projectStatus/projectStatusTreeAction.do?type="+encodedType);
						request.setAttribute("right", "/project/system/projectStatus/psMenuCardAction.do?url=/project/system/projectStatus/initProjectTypeAction.do?type="+encodedType+";paraID="+newParaID+"&title=类型");
					    return mapping.findForward("projectType");
					}
				}
			}
		} catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}

	}

	/**
	 * Returns null for null and otherwise the UTF-8 form encoding; every JVM supports UTF-8, so
	 * the catch only satisfies the checked exception.
	 */
	private static String encodeParam(String value) {
		if (value == null) {
			return null;
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e.getMessage());
		}
	}

}
