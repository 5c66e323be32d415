/*
 * Creates a folder. It fills a FloderInfoVO from the form, the current user and the current time,
 * then sends it to the "addFloder" command of "foldeManageService". A null response, fail flag,
 * exception flag or CommandException each set errorMessage and go to "error". On success,
 * objecttype "-1" returns to the "success" forward; any other type forwards directly to the object
 * folder tree JSP with projectID and objecttype as attributes.
 */
package com.galnevia.web.action.system.fileManage;

import com.galnevia.business.utils.DateUtil;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.fileManage.vo.FloderInfoVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.Date;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class FloderUpdateAction extends Action {
	
	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		UserInfo user = (UserInfo) request.getSession().getAttribute("userInfo");
		TranUtil tran = new TranUtil();
		DateUtil date = new DateUtil();
		String todaystr = date.getTimeNow(new Date());
		// The session user ID must be numeric, since it is parsed to an int for the modify person.
		int userID = Integer.parseInt(user.getUserID());
		String parentfloderID = request.getParameter("parentfloderID");//父节点ID
		String foldename = request.getParameter("foldename");//文件夹名称
		String objecttype = request.getParameter("objecttype");//节点对象类型
		String remark = request.getParameter("remark");//文件夹说明描述
		String ismantory = request.getParameter("ismantory");//是否需要强制放入文件
		String projectID = request.getParameter("projectID");
		if (projectID == null) {
			projectID = "0";
		}
		// Checkbox handling: if the parameter is present with any value the flag is 1, and if it
		// is absent the flag is 0.
		if (ismantory == null) {
			ismantory = "0";
		} else {
			ismantory = "1";
		}
		HashMap paramValues = new HashMap();
		FloderInfoVO vo = new FloderInfoVO();
		vo.setFoldename(foldename);
		vo.setIsmantory(Integer.parseInt(ismantory));
		// parentfloderID and objecttype have no defaults and are parsed directly, so both must be
		// numeric integers. Only projectID falls back to "0".
		vo.setParentID(Integer.parseInt(parentfloderID));
		vo.setRemark(remark);
		vo.setModifyDate(todaystr);
		vo.setModifyPerson(userID);
//		设置节点对象类型
		vo.setObjecttype(Integer.parseInt(objecttype));
//		设置项目ID
		vo.setObjectID(Integer.parseInt(projectID));
		paramValues.put("vo", vo);
		try {
			CommandResponse res = tran.doProcess(paramValues, "addFloder", "foldeManageService", user);
			if (res == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			} else {
				if (res.getFailFlag()) {
					request.setAttribute("errorMessage", "调用错误信息!" + res.getRetMsg());
					return mapping.findForward("error");
				} else {
					if (res.getIsException() == true) {
						request.setAttribute("errorMessage", "调用异常信息!" + res.getRetMsg());
						return mapping.findForward("error");
					} else {
						res.getData();
						// objecttype "-1" selects the plain folder tree; other types go back to
						// the object-specific tree page.
						if (objecttype.equals("-1")) {
							return mapping.findForward("success");
						} else {
							request.setAttribute("projectID", projectID);
							request.setAttribute("objecttype", objecttype);
							return new ActionForward("/fileManage/objectfolderManagerTree.jsp");
						}
					}
				}
			}
		} catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
	}

}
