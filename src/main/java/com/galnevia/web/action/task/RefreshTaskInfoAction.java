/*
 * Runs refreshTaskInfo on taskManageService for the posted taskID and writes the returned "ret"
 * string straight into the response body instead of forwarding to a view. Failures still set
 * errorMessage and forward to "error".
 */
package com.galnevia.web.action.task;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 更新任务状况
 * 
 */
public class RefreshTaskInfoAction extends Action {

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		HttpSession session = request.getSession();
		TranUtil tran = new TranUtil();
		UserInfo userinfo = (UserInfo) session.getAttribute("userInfo");
		String taskID=request.getParameter("taskID");
		request.getParameter("xml");		
		

		final HashMap map = new HashMap();
		map.put("taskID", taskID);

		try {
			
			CommandResponse cr = tran.doProcess(map, "refreshTaskInfo",
					"taskManageService", userinfo);
			
			if(cr == null){
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}else if(cr.getFailFlag()){
				request.setAttribute("errorMessage", "调用错误信息!"+ cr.getRetMsg());
				return mapping.findForward("error");
			}else if(cr.getIsException()){
				request.setAttribute("errorMessage", "调用异常信息!"+ cr.getRetMsg());
				return mapping.findForward("error");
			}

			HashMap m = cr.getData();
			
			
			String ret =(String)m.get("ret");
			
			
			try {
				// PrintWriter.print prints a null ret as the text "null". An IOException is only
				// printed to the stack trace, and the method still returns null.
				response.getWriter().print(ret);
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			// Returning null tells Struts the response is already written, so no forward is
			// processed.
			return null;

		} catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
	}
}
