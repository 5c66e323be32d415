/*
 * Builds an export request for the contract view list from request parameters and sends it to the
 * contractService bean's exportContractViewList operation through TranUtil. It then writes a small
 * JSON-like reply straight to the response. Most parameters go into one HashMap, and the field
 * search values sit in a Hashtable nested under searchFieldMap. The call result is checked for
 * null, then the fail flag, then the exception flag. Any exception becomes a success:false reply
 * instead of an error page, so a failed call still yields a reply of the same shape.
 */
package com.galnevia.web.action.finance;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 查看合同--导出列表
 *
 */
public class ExportContractListAction extends Action {

	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse res) {

		HttpSession session = request.getSession();
		TranUtil tran = new TranUtil();
		UserInfo user = null; //用于记录用户信息
		// The user may be null when the session holds no userInfo; it is passed on to doProcess as
		// is.
		user = (UserInfo)session.getAttribute("userInfo");

		//取得用户选择的项目ID并赋值给HashMap对象
		String mainEntityInstanceId = request.getParameter("mainEntityInstanseID");
		String relationId = request.getParameter("relationID");
		// Missing ids become empty strings, so the service sees a value rather than null.
		// isMainEntity and objectID are passed through unchanged and may be null.
		mainEntityInstanceId = mainEntityInstanceId == null ? "" : mainEntityInstanceId;
		relationId = relationId == null ? "" : relationId;
		
		String isMainEntity = request.getParameter("isMainEntity");

		//合同中的合同变更查看列表的参数
		String fromType = request.getParameter("fromType");
		fromType = fromType == null ? "" : fromType;
		String projectId = request.getParameter("projectID");
		projectId = projectId == null ? "" : projectId;

		String objectId = request.getParameter("objectID");

		String sort = "";
		if (request.getParameter("sort") == null) {
			sort = "";
		} else {
			sort = request.getParameter("sort");
		}
		String dir = "";
		if (request.getParameter("dir") == null) {
			dir = "";
		} else {
			dir = request.getParameter("dir");
		}
		String searchByFilterId = request.getParameter("searchByFilterid");

		//快速搜索
		String quickSearchText = request.getParameter("quickSearchText");

		// The filter id defaults to -1 when none was chosen, and the quick search text defaults to
		// empty.
		if (searchByFilterId == null) {
			searchByFilterId = "-1";
		}
		if (quickSearchText == null) {
			quickSearchText = "";
		}

		HashMap vars = new HashMap();
		vars.put("objectID", objectId);
		vars.put("isMainEntity", isMainEntity);
		vars.put("pageNo", new Integer(0));
		vars.put("pageSize", new Integer(0));
		vars.put("sortName", sort);
		vars.put("sortDir", dir);
		vars.put("searchByFilterid", searchByFilterId);
		vars.put("mainEntityInstanseID", mainEntityInstanceId);
		vars.put("relationID", relationId);

		vars.put("fromType", fromType);
		vars.put("projectID", projectId);
		
		StringBuffer operation = new StringBuffer();
		String searchString = "";
		CommandResponse cr = null;

		String temp = "";
		
		try {
			String fieldName = request.getParameter("fieldName") == null ? "" : request.getParameter("fieldName");
			String fieldType = request.getParameter("fieldType") == null ? "" : request.getParameter("fieldType");
			String fieldValue = request.getParameter("fieldValue") == null ? "" : request.getParameter("fieldValue");
			Hashtable searchFieldMap = new Hashtable();
			searchFieldMap.put("fieldName", fieldName);
			searchFieldMap.put("fieldType", fieldType);
			searchFieldMap.put("fieldValue", fieldValue);
			searchFieldMap.put("quickSearchText", quickSearchText);

			vars.put("searchFieldMap", searchFieldMap);

				Object vo = null;
				cr = null;
				cr = tran.doProcess(vars, "exportContractViewList", "contractService", user);

				// Each of the three checks raises an Exception carrying the service message, and
				// the generic catch below turns it into a success:false reply.
				if (cr == null) {
					throw new Exception("没有完成调用");
				} else if (cr.getFailFlag()) {
					throw new Exception("调用错误信息!" + cr.getRetMsg());
				} else if (cr.getIsException()) {
					throw new Exception("调用错误信息!" + cr.getRetMsg());
				}
				vo = cr.getData();
				// The reply is built by concatenation with single quotes, so a file name such as
				// report.xls yields {'success':true,'fileName':'report.xls'}.
				temp = cr.getData().get("fileName").toString();
				temp = "{'success':true,'fileName':'" + temp + "'}";

		} catch (CommandException ec) {
			// CommandException is caught first, so its message goes out without a printed stack
			// trace.
			temp = "{'success':false,'errMessage':'错误信息:" + ec.getMessage() + "'}";
		} catch (Exception e) {
			e.printStackTrace();
			temp = "{'success':false,'errMessage':'错误信息:" + e.getMessage() + "'}";
		}

		try {
			// Line breaks are stripped so the message stays on one line of the reply; the writer
			// is then closed.
			res.getWriter().write(temp.replaceAll("\n", "").replaceAll("\r", ""));
			res.getWriter().close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// The reply body is already written and closed before this lookup of an empty forward
		// name.
		return mapping.findForward("");
	}
}
