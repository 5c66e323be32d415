/*
 * Struts action that saves one project's source control folder mapping. It builds a ScmConfigure
 * from projectID, folderpath, scmpath, dbid and folderacl. It sends this with the session user's
 * ID to the updateScmConfigure command of scmManageService, then forwards to error or to success
 * with projectID and the return message.
 */
package com.galnevia.web.action.system.fileManage;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.fileManage.vo.ScmConfigure;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class UpdateScmConfigureAction extends Action {
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		UserInfo u = (UserInfo) request.getSession().getAttribute("userInfo");
		TranUtil util = new TranUtil();
		String projectID=request.getParameter("projectID");
		String folderpath=request.getParameter("folderpath");
		String scmpath=request.getParameter("scmpath");
		String dbid=request.getParameter("dbid");
		String folderacl=request.getParameter("folderacl");
		ScmConfigure vo=new ScmConfigure();
		// projectID and folderacl must be integer strings, since Integer.parseInt throws
		// NumberFormatException for null or other text.
		vo.projectid = Integer.parseInt(projectID);
		// A missing dbid is stored as 0 instead of reaching the parse as null.
		if(dbid==null)dbid="0";
		vo.folderpath = folderpath;
		vo.dbid = Integer.parseInt(dbid);
		vo.scmpath = scmpath;
		// The folder access value is carried in the flag field.
		vo.flag = Integer.parseInt(folderacl);
		HashMap h = new HashMap();
        h.put("userID",u.getUserID());
		h.put("vo",vo);
		try {
			CommandResponse cr = util.doProcess(h, "updateScmConfigure",
					"scmManageService", u);
			if (cr == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			} else if (cr.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!"
						+ cr.getRetMsg());
				return mapping.findForward("error");
			} else if (cr.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!"
						+ cr.getRetMsg());
				return mapping.findForward("error");
			}

			cr.getData();
			// displayFlag is boxed as an Integer because request attributes hold objects.
			request.setAttribute("displayFlag", new Integer(cr.getDisplayFlag()));
			request.setAttribute("projectID",projectID);
			request.setAttribute("successMessage",cr.getRetMsg());

			return mapping.findForward("success");
		} catch (CommandException e) {
			
			request.setAttribute("errorMessage", "未知的错误信息!"
					+ e.getMessage());
			return mapping.findForward("error");
		}
	
	}
}
