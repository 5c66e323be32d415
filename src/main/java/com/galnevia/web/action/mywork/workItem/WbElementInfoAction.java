/*
 * Fetches element data for a page through the wbsElementService getWbsElement command. Request
 * parameters are first normalized: WBS object types become "31", an empty workItemID becomes "0",
 * and missing relation parameters become empty strings. The normalized values are echoed to the
 * view and sent to the service, whose response supplies the form data, field configuration, and
 * status and sort lists. The date pattern comes from fiscalPattern of the last SystemPara entry.
 * When fromType is relation the related object's id and names are also published; otherwise
 * placeholders are. Service failures set errorMessage and forward to error.
 */
package com.galnevia.web.action.mywork.workItem;

import com.galnevia.business.utils.EntityUtils;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.parameter.ParameterManager;
import com.galnevia.parameter.SystemInfo;
import com.galnevia.parameter.SystemPara;
import com.galnevia.process.workitem.vo.WorkitemForm;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class WbElementInfoAction extends Action {
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		HttpSession session = request.getSession();
		TranUtil util = new TranUtil();
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
		ActionForward forward = null; // 初始化返回
		CommandResponse result = null; // 命令调用返回值
		// 得到所有的请求参数
		String objectID = request.getParameter("objectID");
		// Every object type that EntityUtils.isWBSObject accepts is sent on as "31". objectID must
		// be a numeric string because Integer.parseInt runs on it first.
		if (EntityUtils.isWBSObject(Integer.parseInt(objectID)))
			objectID = "31";
		String workItemID = request.getParameter("workItemID");
		// workItemID must be present because equals is called on it; an empty value is sent as
		// "0".
		if (workItemID.equals("")) {
			workItemID = "0";
		}

		String mainEntityID = request.getParameter("mainEntityID");
		if (mainEntityID == null) {
			mainEntityID = "";
		}

		// isMainEntity and parentid are passed to the service as they arrive, possibly null,
		// unlike the other optional parameters, which default to empty strings.
		String isMainEntity = request.getParameter("isMainEntity");

		String mainEntityInstanseID = request
				.getParameter("mainEntityInstanseID");
		if (mainEntityInstanseID == null) {
			mainEntityInstanseID = "";
		}
		String relationID = request.getParameter("relationID");
		if (relationID == null) {
			relationID = "";
		}
		String fromType = request.getParameter("fromType");
		if (fromType == null) {
			fromType = "";
		}
		
		//将相应的参数传递到前台
		request.setAttribute("fromType", fromType);
		request.setAttribute("mainEntityID",mainEntityID);
		request.setAttribute("mainEntityInstanseID",mainEntityInstanseID);
		request.setAttribute("relationID",relationID);

		HashMap toProcess = new HashMap();
		toProcess.put("isMainEntity", isMainEntity);
		toProcess.put("objectID", objectID);
		toProcess.put("workItemID", workItemID);
		toProcess.put("parentid", request.getParameter("parentid"));
		toProcess.put("fromType", fromType);
		toProcess.put("mainEntityID", mainEntityID);
		toProcess.put("mainEntityInstanseID", mainEntityInstanseID);
		toProcess.put("relationID", relationID);

		try {
			result = util.doProcess(toProcess, "getWbsElement",
					"wbsElementService", userInfo);
			// Response checks run in order: null, then the fail flag, then the exception flag.
			if (result == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				forward = mapping.findForward("error");
			} else {
				if (result.getFailFlag()) {
					request.setAttribute("errorMessage", "调用错误信息!"
							+ result.getRetMsg());
					forward = mapping.findForward("error");
				} else {
					if (result.getIsException()) {
						request.setAttribute("errorMessage", "调用异常信息!"
								+ result.getRetMsg());
						forward = mapping.findForward("error");
					} else {
						HashMap data = result.getData();
						ParameterManager pm = ParameterManager.getInstance();
						// 核心数据字典使用对象
						SystemPara sp = (SystemPara) pm
								.getPara("SystemPara");
						List spList = sp.getAllValue();
						SystemInfo si = null;
						// 取最后一条系统参数
						for (int i = 0; i < spList.size(); i++) {
							si = (SystemInfo) spList.get(i);
						}
						String pattern = si.fiscalPattern;
						request.setAttribute("workItemData",
								(WorkitemForm) data.get("workItemData"));
						request.setAttribute("fieldConfig",
								(Hashtable) data.get("fieldConfig"));

						request.setAttribute("weStatusList", data
								.get("weStatusList"));
						request
								.setAttribute("weSortidList", data
										.get("weSortidList"));
						request.setAttribute("pattern", pattern);
						/**
						 * 加入对于象和属性的识别，
						 */
						if ("relation".equals(fromType)) {
							HashMap simpobj = (HashMap) data.get("simpobj");
							request.setAttribute("simpobjID", simpobj.get(
									"simpobjID").toString());
							request.setAttribute("simpobjName", simpobj.get(
									"simpobjName").toString());
							request.setAttribute("propertyName", simpobj.get(
									"propertyName").toString());
						} else {
							request.setAttribute("simpobjID", "-1");
							request.setAttribute("simpobjName", "");
							request.setAttribute("propertyName", "");
						}
						forward = mapping.findForward("success");
					}
				}
			}
		} catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			forward = mapping.findForward("error");
		}
		return forward;
	}
}
