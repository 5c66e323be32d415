/*
 * A Struts action that reads project and fiscal-year parameters and sends them, with a fixed cost
 * type, to the "countcomparemoney" operation of "projectCostService" through TranUtil. On success
 * it stores the returned cost list XML and a chart-selector XML in request attributes and forwards
 * to "success". A null response, a failure or exception flag, a selector build failure or any
 * thrown exception sets "errorMessage" and forwards to "error".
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

public class ShowCountMoneyViewAction extends Action{
	public ActionForward execute(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response) {
		UserInfo user = (UserInfo) request.getSession().getAttribute("userInfo");
		TranUtil tranUtil = new TranUtil();
		String projectID = request.getParameter("projectID");
		String fiscalYear = request.getParameter("fiscalYear");
		String ifAllFiscal = request.getParameter("ifAllFiscal");
		String rootprojectid = request.getParameter("rootprojectid");
		// Only the literal text "null" gives "1"; an absent parameter (Java null) or any other
		// value gives "0".
		if("null".equals(ifAllFiscal)){
			ifAllFiscal = "1";
		}else{
			ifAllFiscal = "0";
		}
		HashMap reqmap = new HashMap();
		reqmap.put("costtype", "成本");
		reqmap.put("projectID", projectID);
		reqmap.put("fiscalYear", fiscalYear);
		reqmap.put("ifAllFiscal", ifAllFiscal);
		reqmap.put("rootprojectid", rootprojectid);
		try {
			// The user is taken from session attribute "userInfo" and passed on unchecked, so it
			// may be null.
			CommandResponse resCmd = tranUtil.doProcess(reqmap, "countcomparemoney", "projectCostService", user);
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
			// Newlines, tabs and carriage returns are stripped so the XML fits on one line. If the
			// data has no "costlist" entry, the NullPointerException is caught below.
			request.setAttribute("xmlStr", resCmd.getData().get("costlist").toString().replaceAll("\n", "").replaceAll("\t", "").replaceAll("\r", ""));
			// xmlStr is already set at this point, even if the error forward follows.
			String selXmlStr = getSelStr();
			if (selXmlStr == null) {
				request.setAttribute("errorMessage","ShowCostViewAction生成selectXML错误");
				return mapping.findForward("error");
			} 
			request.setAttribute("selXmlStr", selXmlStr.replaceAll("\n", "").replaceAll("\t", "").replaceAll("\r", ""));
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
		XMLUtils xmlUtils = new XMLUtils();
		XMLData xmlData = new XMLData();
		Document reqDoc = null;
		try {
			// Two items, ID 1 then ID 2, are appended to the template's "Items" element. Any
			// exception yields null, which execute reports as an error.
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
