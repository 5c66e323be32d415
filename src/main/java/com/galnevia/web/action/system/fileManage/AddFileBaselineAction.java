/*
 * Creates a baseline for a file. It gathers the target object, the file and the baseline details
 * from the request and sends them, with the session user's ID, to the addFileBaseline command of
 * ACLManageService. On success it forwards with the object and file identifiers set back on the
 * request. Request attributes are the fallback source when this action is reached by forwarding
 * from another action.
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

/**
 * 创建文件基线
 */
public class AddFileBaselineAction extends Action{
	public ActionForward execute(ActionMapping mapping, ActionForm actionForm,
			HttpServletRequest request, HttpServletResponse response) {

		UserInfo userInfo = (UserInfo) request.getSession()
				.getAttribute("userInfo");
		TranUtil tran = new TranUtil();

		HashMap map = null;
		// 对象类型
		String objecttype = request.getParameter("objecttype");
		//对象ID
		String objectID = request.getParameter("objectID");
		
		// Only objecttype decides this fallback. When objecttype is absent as a parameter, both
		// objecttype and objectID are taken from request attributes, replacing any objectID
		// parameter.
		if (objecttype ==null){
			objecttype = (String) request.getAttribute("objecttype");
			objectID =(String)request.getAttribute("objectID");
		}
		
		//  fileinfoid(附件ID) 文件类型 fromType(模板文件,命名文件)
		String fileinfoid = request.getParameter("fileinfoid");
		String fromType = request.getParameter("fromtype");
		// Unlike objecttype and fileinfoid, fromtype takes the request attribute over the
		// parameter whenever that attribute is set.
		if (request.getAttribute("fromtype")!=null){
			fromType = (String) request.getAttribute("fromtype");;
		}
		// fileinfoid falls back to an attribute on its own test, independent of the objecttype
		// fallback above.
		if(fileinfoid==null){
			fileinfoid =(String)request.getAttribute("fileinfoid");
		}
		// filetype is fixed at "0" for every call; it is sent to the service and set on the
		// request for the view.
		String filetype ="0";
		// 基线名称
		String basename = request.getParameter("basename");
		// 备注
		String remark = request.getParameter("remark");
		// 文件版本
		String filever = request.getParameter("fileversion");
		map = new HashMap();
		map.put("objecttype",objecttype);
		map.put("objectID",objectID);
		map.put("filetype",filetype);
		map.put("fileinfoid",fileinfoid);
		map.put("basename",basename);
		map.put("filever",filever);
		map.put("remark",remark);
		
		map.put("userID", userInfo.getUserID());

		try {
			CommandResponse commandResponse = tran.doProcess(map,"addFileBaseline", "ACLManageService", userInfo);

			if (commandResponse == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			} else if (commandResponse.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!"
						+ commandResponse.getRetMsg());
				return mapping.findForward("error");
			} else if (commandResponse.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!"
						+ commandResponse.getRetMsg());
				return mapping.findForward("error");
			}
			request.setAttribute("fileinfoid",fileinfoid);
			request.setAttribute("filetype", filetype);
			request.setAttribute("objecttype", objecttype);
			request.setAttribute("objectID", objectID);
			HashMap resultMap = commandResponse.getData();
		// Here the display flag is read from the result data map as a String, whereas the other
		// fileManage actions shown take it from CommandResponse.getDisplayFlag() and box it as an
		// Integer.
		request.setAttribute("displayFlag", (String)resultMap.get("displayFlag"));
			// The service message becomes successMessage only when no earlier action has set one
			// and the request has no message parameter. A message that is already present is
			// therefore never overwritten.
			if (request.getAttribute("successMessage") == null&&request.getParameter("message")==null) {
				request.setAttribute("successMessage", commandResponse.getRetMsg());
		}
			return mapping.findForward("success");
		} catch (CommandException cex) {
			request.setAttribute("errorMessage", "未知的错误信息!"+ cex.getMessage());
			return mapping.findForward("error");
		}
	}
}
