/*
 * Adds a remark to a bug. A BugVO holding only the bug id, the remark text and an object type is
 * sent to the bugService "insertRemark" command through TranUtil, and the request then forwards
 * according to the command's result.
 */
package com.galnevia.web.action.wbs.bug;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.wbs.bug.vo.BugVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.springframework.web.bind.RequestUtils;

public class InsertRemarkAction extends Action {

	@Override
	public ActionForward execute(ActionMapping actionmapping, ActionForm actionform,
			HttpServletRequest httpservletrequest,
			HttpServletResponse httpservletresponse) {
		UserInfo user = (UserInfo) httpservletrequest.getSession()
				.getAttribute("userInfo");
		TranUtil tu = new TranUtil();
		HashMap map = new HashMap();
		BugVO vo = new BugVO();
		// A bugid that is absent or not a number becomes 0.
		int taskid = RequestUtils.getIntParameter(httpservletrequest, "bugid", 0);
		vo.setBugid(taskid);
		vo.setRemark(RequestUtils.getStringParameter(httpservletrequest,"remark", ""));
		// objtype defaults to 90 and also names the success forward. For example, 90 leads to
		// "success90", and 5 leads to "success5".
		int objtype=RequestUtils.getIntParameter(httpservletrequest, "objtype", 90);
		vo.setObjtype(objtype);
		map.put("vo", vo);
		// 调用insertRemark方法
		CommandResponse response;
		try {
			response = tu.doProcess(map, "insertRemark", "bugService", user);
			// A null response, the fail flag and the exception flag are checked in that order, and
			// each forwards to "error".
			if (response == null) {
				httpservletrequest.setAttribute("errorMessage", "没有完成调用");
				return actionmapping.findForward("error");
			} else {
				if (response.getFailFlag()) {
					httpservletrequest.setAttribute("errorMessage", "调用错误信息!"+ response.getRetMsg());
					return actionmapping.findForward("error");
				}
				if (response.getIsException()) {
					httpservletrequest.setAttribute("errorMessage", "调用异常信息!"+ response.getRetMsg());
					return actionmapping.findForward("error");
				}
				HashMap responseMap = response.getData();

				// The service message becomes successMessage only when no such attribute exists
				// and no "message" parameter was posted.
				Object alterStr = httpservletrequest.getAttribute("successMessage");
				String alterStr2 = httpservletrequest.getParameter("message");
				if (alterStr == null && alterStr2==null)
					httpservletrequest.setAttribute("successMessage", response.getRetMsg());

				// Both attributes carry the posted bug id, not a value from the response data.
				httpservletrequest.setAttribute("bugid", Integer.toString(taskid));
				httpservletrequest.setAttribute("problemID", Integer.toString(taskid));
				
				return actionmapping.findForward("success"+objtype);
	        }
		} catch (CommandException e) {
			httpservletrequest.setAttribute("errorMessage", "未知的错误信息!"
					+ e.getMessage());
			return actionmapping.findForward("error");
		}
		
	}
	
}
