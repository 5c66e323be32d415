/*
 * Deletes the departments listed in "deptids[]" through deptService and writes the outcome as
 * small JSON-like text for an asynchronous caller. A fromType of "relation" selects delDeptForRel;
 * any other value uses delDept. The relation context and objectID are sent in both cases. Every
 * exception raised while building the list or calling the service is turned into the failure text
 * rather than propagated.
 */
package com.galnevia.web.action.org;

import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class DelDeptAction extends Action {

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		HttpSession session = request.getSession();
		TranUtil tu = new TranUtil();
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
		try {
			// This has to run before the first getParameter, so that parameters are decoded as
			// UTF-8. If it fails, the error is only printed.
			request.setCharacterEncoding("utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		String objectID = request.getParameter("objectID");
		String[] deptids = request.getParameterValues("deptids[]");
		String fromType = request.getParameter("fromType");
		if (fromType == null) {
			fromType = "";
		}
		String mainEntityID = request.getParameter("mainEntityID");
		String mainEntityInstanseID = request
				.getParameter("mainEntityInstanseID");
		String relationID = request.getParameter("relationID");
		String result = "";
		try {
			List workItemIDList = new ArrayList(0);
			// If "deptids[]" is absent the array is null, and this loop throws
			// NullPointerException. The catch below turns that into a failure result.
			for (int i = 0; i < deptids.length; i++) {
				workItemIDList.add(deptids[i]);
			}
			HashMap params = new HashMap();
			params.put("fromType", fromType);
			params.put("mainEntityID", mainEntityID);
			params.put("mainEntityInstanseID", mainEntityInstanseID);
			params.put("relationID", relationID);
			params.put("objectID", objectID);
			params.put("workItemIDList", workItemIDList);
			HashMap data = null;
			String serviceID = "delDept";
			// fromType was defaulted to "" above, so only the exact value "relation" switches to
			// the relation command.
			if ("relation".equals(fromType)) {
				serviceID = "delDeptForRel";
			}
			CommandResponse cr = tu.doProcess(params, serviceID, "deptService",
					userInfo);
			if (cr == null) {
				throw new Exception("没有完成调用!");
			} else if (cr.getFailFlag()) {
				throw new Exception("调用错误!" + cr.getRetMsg());
			} else if (cr.getIsException()) {
				throw new Exception("调用错误!" + cr.getRetMsg());
			}
			data = cr.getData();
			// The success text is set only after all three failure checks have passed; the
			// returned data is not used.
			result = "{'success':true}";
		} catch (Exception e) {
			// The failure text embeds the exception message, so a service failure carries the
			// service's retMsg to the caller.
			result = "{'success':false,'errMessage':'错误信息:" + e.getMessage() + "'}";
		}
		try {
			// The writer is closed after writing, which completes the response. findForward("")
			// then only looks up a forward under an empty name.
			response.getWriter().write(result);
			response.getWriter().close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return mapping.findForward("");
	}

}
