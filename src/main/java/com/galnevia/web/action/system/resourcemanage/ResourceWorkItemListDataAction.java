/*
 * Serves one page of resource work items as a JavaScript object-literal string for a paging grid,
 * writing it straight to the response instead of forwarding. It reads the paging and filter
 * parameters, calls getResourceWorkItemListData on resourceWorkItemService through TranUtil with
 * the session user, then turns each returned value object into one escaped row literal. Every
 * failure is reported in the same shape, as a single root row carrying _errMessage, while
 * successProperty stays true.
 */
package com.galnevia.web.action.system.resourcemanage;

import com.galnevia.business.utils.WebUITools;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.resourcemanage.vo.WorkItemVOForResourceManage;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ResourceWorkItemListDataAction extends Action {

	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {

		HttpSession session = request.getSession();
		TranUtil tranUtil = new TranUtil();

		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");

		HashMap params = new HashMap();
		StringBuffer result = new StringBuffer();
		try {
			// A missing or non-numeric start or limit makes Integer.parseInt throw
			// NumberFormatException, and a limit of 0 throws ArithmeticException; the generic
			// catch below turns either into an error row.
			String start = request.getParameter("start");
			String limit = request.getParameter("limit");
			String username = request.getParameter("username");
			if (username == null) {
				username = "";
			}
			String resourceTypeIds = request.getParameter("resourcetypeids");
			if (resourceTypeIds == null) {
				resourceTypeIds = "";
			}
			String attachDept = request.getParameter("attachDept");
			if (attachDept == null) {
				attachDept = "0";
			}
			String isAttach = request.getParameter("isAttach");
			if (isAttach == null) {
				isAttach = "1";
			}

			// Converts the grid's row offset into a 1-based page number by integer division, for
			// example start=40, limit=20 gives 40/20+1 = 3, and start=45 also gives 3.
			params.put("pageNo", String.valueOf(Integer.parseInt(start) / Integer.parseInt(limit) + 1));
			params.put("pageSize", limit);
			params.put("username", username);
			params.put("resourcetypeids", resourceTypeIds);
			params.put("attachDept", attachDept);
			params.put("isAttach", isAttach);

			HashMap returnMap = null;

			CommandResponse resp = tranUtil.doProcess(params, "getResourceWorkItemListData", "resourceWorkItemService",
					userInfo);

			// The three checks run in this order and each becomes an Exception, so its message
			// ends up in the error row.
			if (resp == null) {
				throw new Exception("没有完成调用");
			}
			if (resp.getFailFlag()) {
				throw new Exception("调用错误信息!" + resp.getRetMsg());
			}
			if (resp.getIsException()) {
				throw new Exception("调用错误信息!" + resp.getRetMsg());
			}

			returnMap = resp.getData();

			StringBuffer rows = new StringBuffer();
			// A null data map or a cast failure here throws, and the generic catch reports it as
			// an error row.
			Vector resourceWorkItemListData = (Vector) returnMap.get("resourceWorkItemListData");
			if (resourceWorkItemListData != null && resourceWorkItemListData.size() != 0) {
				for (int i = 0; i < resourceWorkItemListData.size(); i++) {
					// Puts a comma only between entries, so the root array holds no leading or
					// trailing comma.
					if (i > 0) {
						rows.append(",");
					}
					WorkItemVOForResourceManage vo = (WorkItemVOForResourceManage) resourceWorkItemListData.get(i);
					// Each field is escaped by WebUITools.escapeJs because values are placed
					// inside single-quoted literals.
					rows.append("{id:'" + WebUITools.escapeJs(vo.getId()) + "',entityid:'" + WebUITools.escapeJs(vo.getEntityid()) + "',_id:'" + WebUITools.escapeJs(vo.get_id())
							+ "',_parent:'" + WebUITools.escapeJs(vo.get_parent()) + "',_is_leaf:'" + WebUITools.escapeJs(vo.get_is_leaf()) + "',name:'"
							+ WebUITools.escapeJs(vo.getName()) + "',code:'" + WebUITools.escapeJs(vo.getCode()) + "',type:'" + WebUITools.escapeJs(vo.getType()) + "',objecttype:'"
							+ WebUITools.escapeJs(vo.getObjecttype()) + "',objectstat:'" + WebUITools.escapeJs(vo.getObjectstat()) + "',typename:'"
							+ WebUITools.escapeJs(vo.getTypename()) + "',objecttypename:'" + WebUITools.escapeJs(vo.getObjecttypename()) + "',objectstatname:'"
							+ WebUITools.escapeJs(vo.getObjectstatname()) + "',owner:'" + WebUITools.escapeJs(vo.getOwner()) + "',assignto:'" + WebUITools.escapeJs(vo.getAssignto())
							+ "',ownername:'" + WebUITools.escapeJs(vo.getOwnername()) + "',description:'" + WebUITools.escapeJs(vo.getDescription()) + "'}");
				}
			}
			// Reads rowTotal from the response data; if it is missing, toString throws
			// NullPointerException and the whole reply becomes an error row.
			result.append("{totalProperty:" + resp.getData().get("rowTotal").toString());
			result.append(",successProperty:true,root:[" + rows + "]}");
		} catch (CommandException e) {
			result.append("{successProperty:true,root:[{_errMessage:'" + e.getMessage() + "'}]}");
		} catch (Exception e) {
			e.printStackTrace();
			result.append("{successProperty:true,root:[{_errMessage:'" + e.getMessage() + "'}]}");
		}

		try {
			// Strips newline and carriage-return characters so the whole literal is written as a
			// single line.
			response.getWriter().write(result.toString().replaceAll("\n", "").replaceAll("\r", ""));
			response.getWriter().close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Returning null tells Struts the response is already written, so no forward is resolved.
		return null;
	}

}
