/*
 * Runs the "countcompareheadcost" command on the project cost service for a project, fiscal year,
 * financial type and resource type, and passes the returned "costlist" text to the "success" view
 * as single-line "xmlStr". A null response, a set fail flag, a set exception flag or any thrown
 * exception each put a message in "errorMessage" and forward to "error". getSelStr builds the
 * two-option chart-choice XML from the getSelect4 template.
 */
package com.galnevia.web.action.wbs;

import com.galnevia.business.utils.XMLUtils;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;
import com.galnevia.web.utils.XMLData;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.jdom.Document;
import org.jdom.Element;

public class ShowPersonCollectViewAction extends Action {
	public ActionForward execute(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response) {
		UserInfo user = (UserInfo) request.getSession().getAttribute("userInfo");
		TranUtil tranUtil = new TranUtil();
		String projectID = request.getParameter("projectID");
		String fiscalYear = request.getParameter("fiscalYear");
		String fintype =  request.getParameter("fintype");
		String restypeid = request.getParameter("restypeid");
		HashMap reqmap = new HashMap();
		// Only the cost type is fixed; the other four values come straight from request parameters
		// and may be null.
		reqmap.put("costtype", "成本");
		reqmap.put("projectID", projectID);
		reqmap.put("fiscalYear", fiscalYear);
		reqmap.put("fintype", fintype);
		reqmap.put("restypeid", restypeid);
		try {
			CommandResponse resCmd = tranUtil.doProcess(reqmap, "countcompareheadcost", "projectCostService", user);
			// The null test precedes the flag tests because those call methods on resCmd.
			if (resCmd == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			} 
			if (resCmd.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!" + resCmd.getRetMsg());
				return mapping.findForward("error");
			}
			if (resCmd.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!" + resCmd.getRetMsg());
				return mapping.findForward("error");
			}
			// toString is used on the raw result, then each "\n", "\t" and "\r" is removed, so
			// "<r>\n\t<i/>\n</r>" becomes "<r><i/></r>".
			request.setAttribute("xmlStr", resCmd.getData().get("costlist").toString().replaceAll("\n", "").replaceAll("\t", "").replaceAll("\r", ""));
		}catch (Exception e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
		return mapping.findForward("success");
	}
	
	/**
	 * 返回选择框所需要的xml格式字符串，出错时返回null
	 */
	public String getSelStr() {
		// Appends option ID "1" (fiscal-period bar chart) and ID "2" (cumulative line chart) under
		// the template's "Items" element and returns the serialized document.
		XMLUtils xmlUtils = new XMLUtils();
		XMLData xmlData = new XMLData();
		Document reqDoc = null;
		try {
			reqDoc = xmlUtils.createDocument(xmlData.getSelect4());
			Element rootElement = xmlUtils.getRootElement(reqDoc);
			Element itemsEle = xmlUtils.getChild(rootElement, "Items");
			Element item1 = xmlUtils.createElement("Item");
			xmlUtils.setAttribute(item1, "ID", "1");
			xmlUtils.setAttribute(item1, "Name", "财务周期对比图（柱状图）");
			Element item2 = xmlUtils.createElement("Item");
			xmlUtils.setAttribute(item2, "ID", "2");
			xmlUtils.setAttribute(item2, "Name", "累计对比图（折线图）");
			xmlUtils.addContent(itemsEle, item1);
	        xmlUtils.addContent(itemsEle, item2);
	        return xmlUtils.getString(reqDoc, true);
		} catch (Exception e) {
			return null;
		}
	}
}
