/*
 * Lists baselines of a folder, optionally filtered. The object type, object id, folder id and
 * search flag are read from the request, along with filter values for name, creation date range
 * and creator. All of them go with the session user id to the getFolderBaselines operation of
 * ACLManageService. A null, failed or exceptional response, or a CommandException, sets
 * errorMessage and forwards to error. On success baselineList, displayFlag and the object and
 * folder ids are stored as request attributes for the success view.
 */
package com.galnevia.web.action.system.fileManage;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class GetFolderBaselinesAction extends Action {
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		// 获取用户信息
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
		TranUtil tranUtil = new TranUtil();
		// 所需参数
		String objecttype = request.getParameter("objecttype");
		String objectid = request.getParameter("objectID");
		// The foldeID parameter is held in fileid, yet sent and echoed under the foldeID key.
		String fileid = request.getParameter("foldeID");
		String searchflag = request.getParameter("searchflag");
		// 查找条件（Baseline名字）
		String basename = request.getParameter("basename");
		
		// 查找条件(创建时间范围)
		String basedatefalg = request.getParameter("basedatefalg");
		String startdate = request.getParameter("startdate");
		String enddate = request.getParameter("enddate");
		// 查找条件(创建人范围)
		String username = request.getParameter("username");
		String usercode = request.getParameter("usercode");
		String userradio = request.getParameter("userradio");
		// Missing filter values get defaults: basedatefalg and userradio become "0", and the dates
		// and user fields become empty strings. So a request with none of them still sends those
		// keys non-null, while searchflag and basename get no default and may be null.
		if(basedatefalg == null){
			basedatefalg = "0";
		}
		if(startdate == null){
			startdate = "";
		}
		if(enddate == null){
			enddate = "";
		}
		if(userradio == null){
			userradio = "0";
		}
		if(username == null){
			username = "";
		}
		if(usercode == null){
			usercode = "";
		}
		// 参数封装
		HashMap parameters = new HashMap();
		parameters.put("objecttype", objecttype);
		parameters.put("objectID", objectid);
		parameters.put("foldeID", fileid);
		// The map keys match the request parameter names, including the basedatefalg spelling, so
		// the service reads the same names the form sends.
		parameters.put("searchflag", searchflag);
		parameters.put("basename", basename);
		parameters.put("basedatefalg", basedatefalg);
		parameters.put("startdate", startdate);
		parameters.put("enddate", enddate);
		parameters.put("username", username);
		parameters.put("usercode", usercode);
		parameters.put("userradio", userradio);
		parameters.put("userID", userInfo.getUserID());
		try {
			CommandResponse scmResponse = tranUtil.doProcess(parameters,
					"getFolderBaselines", "ACLManageService", userInfo);
			if (scmResponse == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}
			if (scmResponse.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!"
						+ scmResponse.getRetMsg());
				return mapping.findForward("error");
			} else if (scmResponse.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!"
						+ scmResponse.getRetMsg());
				return mapping.findForward("error");
			} else {
				request.setAttribute("baselineList", scmResponse.getData().get("baselineList"));
				request.setAttribute("objectID", objectid);
				request.setAttribute("objecttype", objecttype);
				request.setAttribute("foldeID", fileid);
				// displayFlag is taken from the response object, not its data map, and boxed as an
				// Integer for the view.
				request.setAttribute("displayFlag", new Integer(scmResponse.getDisplayFlag()));
				// successMessage is only filled from the service message when nothing set it
				// earlier and no message parameter was sent.
				if(request.getAttribute("successMessage")== null && request.getParameter("message")== null){
					request.setAttribute("successMessage", scmResponse.getRetMsg());
				}
				return mapping.findForward("success");
			}
		} catch (CommandException ce) {
			request.setAttribute("errorMessage", "未知的错误信息!" + ce.getMessage());
			return mapping.findForward("error");
		}
	}
}
