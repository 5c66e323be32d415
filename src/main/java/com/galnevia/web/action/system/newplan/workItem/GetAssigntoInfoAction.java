/*
 * Returns the initial-step assignee settings of a work item as JSON text. It sends objectID and
 * workItemID to the "getAssigntoInfo" command of "workItemService4phase" and takes the
 * StatUserDefVO stored under "statCfg" inside the response's "statCfg" Hashtable. Five of its
 * fields are written out as strings. Every failure, including the service checks, ends in a JSON
 * reply with success false.
 */
package com.galnevia.web.action.system.newplan.workItem;

import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;
import com.galnevia.workflow.vo.StatUserDefVO;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

//获取初始步骤执行人设置权限
public class GetAssigntoInfoAction extends Action {

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		HttpSession session = request.getSession();
		TranUtil tr = new TranUtil();
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
		try {
			// Must run before the first getParameter call; once parameters have been read, the
			// servlet container ignores a new request encoding.
			request.setCharacterEncoding("utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		String objectID = request.getParameter("objectID");
		String workItemId = request.getParameter("workItemID");

		String json = "";
		try {
			HashMap p = new HashMap();
			p.put("objectID", objectID);
			p.put("workItemID", workItemId);

			CommandResponse rsp = null;
			rsp = tr.doProcess(p, "getAssigntoInfo", "workItemService4phase",
					userInfo);

			if (rsp == null) {
				// Thrown so that the single catch below produces the error JSON for every failure
				// path.
				throw new Exception("没有完成调用!");
			} else {
				if (rsp.getFailFlag()) {
					throw new Exception("调用错误!" + rsp.getRetMsg());
				} else {
					if (rsp.getIsException()) {
						throw new Exception("调用错误!" + rsp.getRetMsg());
					}
				}
			}

			HashMap datamap = rsp.getData();
			Hashtable statCfg = (Hashtable) datamap.get("statCfg");
			// Two levels deep: the response's "statCfg" entry is a Hashtable, and that table's own
			// "statCfg" entry holds the settings object.
			StatUserDefVO stat = (StatUserDefVO) statCfg.get("statCfg");

			String userName = statCfg.get("statCfgUserName").toString();
			
			// Each value is concatenated inside quotes, so a null getter result appears as the
			// text 'null'.
			json = "{'success':true,"
				+"'initUserType':'"+stat.getInitusertype()+"',"
				+"'initUserID':'"+stat.getInituserid()+"',"
				+"'initUserFlag':'"+stat.getInituserflag()+"',"
				+"'lastUserFlag':'"+stat.getLastuserflag()+"',"
				+"'startSetFlag':'"+stat.getStartsetflag()+"'"
				+"}";

		} catch (Exception ce) {
			// Catches every exception, including those thrown for the service checks above, so the
			// client always receives a reply.
			json = "{'success':false,'errMessage':'错误信息:" + ce.getMessage() + "'}";
		}
		try {
			response.getWriter().write(json);
			response.getWriter().close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return mapping.findForward("");

	}

}
