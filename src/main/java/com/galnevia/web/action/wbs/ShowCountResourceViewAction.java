/*
 * Runs the "countcompareresource" command on the project cost service for a project, fiscal year,
 * resource type and root project, and puts the returned "costlist" text into "xmlStr" as a single
 * line for the "success" view. A null response, a set fail flag, a set exception flag or any
 * thrown exception each store a message in "errorMessage" and forward to "error". The class also
 * offers getSelStr, which builds the two-option chart selection XML from the getSelect4 template.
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

public class ShowCountResourceViewAction extends Action {
	public ActionForward execute(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response) {
		UserInfo user = (UserInfo) request.getSession().getAttribute("userInfo");
		TranUtil tranUtil = new TranUtil();
		String projectID = request.getParameter("projectID");
		String fiscalYear = request.getParameter("fiscalYear");
		String restypeid = request.getParameter("restypeid");
		String rootprojectid = request.getParameter("rootprojectid");
		HashMap reqmap = new HashMap();
		// The cost type is a fixed value; only the four request parameters vary between calls.
		reqmap.put("costtype", "成本");
		reqmap.put("projectID", projectID);
		reqmap.put("fiscalYear", fiscalYear);
		reqmap.put("restypeid", restypeid);
		reqmap.put("rootprojectid", rootprojectid);
		try {
			CommandResponse resCmd = tranUtil.doProcess(reqmap, "countcompareresource", "projectCostService", user);
			// This check has to precede the flag checks, which call methods on resCmd.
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
			// The result is used through toString without a type check, and all "\n", "\t" and
			// "\r" characters are removed. For example "<x>\r\n\t1</x>" becomes "<x>1</x>".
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
		// Parses the getSelect4 template, appends two Item elements under the root's "Items" child
		// (ID "1" for the fiscal-period bar chart, ID "2" for the cumulative line chart) and
		// serializes the document.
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
			// Items are appended in this order, so ID "1" is listed before ID "2".
			xmlUtils.addContent(itemsEle, item1);
	        xmlUtils.addContent(itemsEle, item2);
	        return xmlUtils.getString(reqDoc, true);
		} catch (Exception e) {
			return null;
		}
	}
}
