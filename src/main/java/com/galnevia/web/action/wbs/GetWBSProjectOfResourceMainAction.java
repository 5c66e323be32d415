/*
 * Struts action that loads a project's resource plan by calling the getpjreslist command of
 * projectResourceService. On success it puts the service's tree and Gantt XML, a map from request
 * to assignment, the button states, and two XML option lists (a view selector and a resource-type
 * selector) into request attributes, then forwards to "success". A null, failed or exceptional
 * response sets errorMessage from a SystemConfig message and forwards to "error". Any exception
 * thrown while calling or filling attributes is logged and also ends in "error". Each XML helper
 * starts from an XMLData template and appends Item elements under its Items child.
 */
package com.galnevia.web.action.wbs;

import com.galnevia.business.configmanager.SystemConfig;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.XMLUtils;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.resource.vo.ProjectResAssignmentVO;
import com.galnevia.process.resource.vo.ProjectResBtnStatVO;
import com.galnevia.process.resource.vo.ProjectResRequestVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;
import com.galnevia.web.utils.XMLData;

import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.jdom.Document;
import org.jdom.Element;

/**
 * 展开项目资源计划信息
 */
public class GetWBSProjectOfResourceMainAction extends Action {
	/**
	 * The logger is named after the runtime class, so log entries from a subclass carry the
	 * subclass name.
	 */
	private ILogger log = LoggerManager.getInstance().create(this.getClass().getName());

	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		UserInfo userinfo = (UserInfo) (request.getSession().getAttribute("userInfo"));
		TranUtil tu = new TranUtil();

		HashMap ParamMap = new HashMap();
		try {
			// The parameter is read before the attribute. The trimmed ID must parse as both a Long
			// and an int, otherwise the exception reaches the catch below.
			String sProjectID = request.getParameter("projectID");
			if (sProjectID == null) {
				sProjectID = (String) request.getAttribute("projectID");
			}
			ParamMap.put("projectID", new Long(sProjectID.trim()));
			tu.setProjectId(Integer.parseInt(sProjectID.trim()));

			// 服务调用
			CommandResponse cmdResp = tu.doProcess(ParamMap, "getpjreslist", "projectResourceService", userinfo);
			if (cmdResp == null) {
				// 没有完成调用
				request.setAttribute("errorMessage", SystemConfig.getMsg("meiyouwanchengdiaoyong"));
				return mapping.findForward("error");
			} else if (cmdResp.getFailFlag()) {
				// 成功标志为false
				request.setAttribute("errorMessage", SystemConfig.getMsg("diaoyongcuowuxinxi") + cmdResp.getRetMsg());
				return mapping.findForward("error");
			} else if (cmdResp.getIsException()) {
				// 有异常信息
				request.setAttribute("errorMessage", SystemConfig.getMsg("diaoyongyichangxinxi") + cmdResp.getRetMsg());
				return mapping.findForward("error");
			} else {
				// 正确执行
				request.setAttribute("pageDisplayFlag", cmdResp.getDisplayFlag() + "");
				String strXml = (String) cmdResp.getData().get("strXML");
				String strGanteXml = (String) cmdResp.getData().get("strGanteXML");
				// The assignment list is reshaped by getData into a map keyed by request ID before
				// it reaches the page.
				request.setAttribute("info", getData((ArrayList) cmdResp.getData().get("reslist")));
				ProjectResBtnStatVO btnstat = (ProjectResBtnStatVO) cmdResp.getData().get("btnstat");
				request.setAttribute("btnstat", btnstat);
				request.setAttribute("resourcemode", cmdResp.getData().get("resourcemode"));
				request.setAttribute("submit", cmdResp.getData().get("submit"));
				request.setAttribute("strXML", strXml);
				request.setAttribute("strGanteXML", strGanteXml);
				request.setAttribute("gantOrTreeSel", getGantOrTreeSel());
				String s = "";
				// Both resource types are offered when both the new-named and new-virtual buttons
				// are enabled, and only item "2" when only named is enabled. Item "1" is offered
				// otherwise, including when neither is enabled.
				if (btnstat.isNewnamedres() && btnstat.isNewvirtualres()) {
					s = getSelect();
				} else if (btnstat.isNewnamedres()) {
					s = getActualSelect();
				} else {
					s = getVirtualSelect();
				}
				request.setAttribute("selectXML", s);
				// The trimmed-free original projectID string is stored back, so the page gets the
				// value exactly as it was received.
				request.setAttribute("projectID", sProjectID);
				return mapping.findForward("success");
			}
		} catch (Exception e) {
			log.error(e.getMessage());
			request.setAttribute("errorMessage", SystemConfig.getMsg("weizhidecuowuxinxi") + e.getMessage());
			return mapping.findForward("error");
		}
	}
	
	
	/**
	 * Maps each request's reqid, as a string, to an assignment from its reslist. Since put
	 * replaces earlier values, the last one wins: reqid 7 with three assignments maps "7" to the
	 * third. A request with an empty reslist gets no entry.
	 */
	public HashMap getData(ArrayList infolist) {
		
		HashMap map = new HashMap();
		//	重复获取infolist数据，注意下面代码
		for (int i= 0; i<infolist.size(); i++ ){
			ProjectResRequestVO info = (ProjectResRequestVO)infolist.get(i);
			ArrayList reslist = info.reslist;
			for (int j = 0; j<reslist.size(); j++ ){
				ProjectResAssignmentVO subinfo=(ProjectResAssignmentVO)reslist.get(j);
				map.put(info.reqid+"",subinfo);
			}
		}	
		return map;
	}

	/**
	 * Builds the view selector with items "gante" then "tree", named from SystemConfig messages.
	 * Any exception is logged and yields null, which is stored as the gantOrTreeSel attribute.
	 */
	public String getGantOrTreeSel() {
		XMLUtils xmlutils = new XMLUtils();
		XMLData xmldata = new XMLData() ;
		try {
			Document doc = xmlutils.createDocument(xmldata.getGantOrTreeSel());
			Element root = xmlutils.getRootElement(doc);
			Element items = xmlutils.getChild(root, "Items");

			Element item1 = xmlutils.createElement("Item");
			xmlutils.setAttribute(item1, "ID", "gante");
			xmlutils.setAttribute(item1, "Name", SystemConfig.getMsg("gantetu"));
			Element item2 = xmlutils.createElement("Item");
			xmlutils.setAttribute(item2, "ID", "tree");
			xmlutils.setAttribute(item2, "Name", SystemConfig.getMsg("liebiao"));
			xmlutils.addContent(items, item1);
			xmlutils.addContent(items, item2);
			return xmlutils.getString(doc, true);
		} catch (Exception e) {
			log.error(e);
			return null;
		}
	}

	/**
	 * Offers only the virtual resource item, ID "1", using the same template as the other resource
	 * selectors; it returns null on any exception.
	 */
	public String getVirtualSelect() {
		XMLUtils xmlutils = new XMLUtils();
		XMLData xmldata = new XMLData() ;
		try {
			Document doc = xmlutils.createDocument(xmldata.getSelect());
			Element root = xmlutils.getRootElement(doc);
			Element items = xmlutils.getChild(root, "Items");
			Element item1 = xmlutils.createElement("Item");
			xmlutils.setAttribute(item1, "ID", "1");
			xmlutils.setAttribute(item1, "Name", SystemConfig.getMsg("xuniziyuan"));
			xmlutils.addContent(items, item1);

			return xmlutils.getString(doc, true);
		} catch (Exception e) {
			log.error(e);
			return null;
		}
	}

	/**
	 * Offers only the named resource item, ID "2", and returns null on any exception.
	 */
	public String getActualSelect() {
		XMLUtils xmlutils = new XMLUtils();
		XMLData xmldata = new XMLData() ;
		try {
			Document doc = xmlutils.createDocument(xmldata.getSelect());
			Element root = xmlutils.getRootElement(doc);
			Element items = xmlutils.getChild(root, "Items");
			Element item2 = xmlutils.createElement("Item");
			xmlutils.setAttribute(item2, "ID", "2");
			xmlutils.setAttribute(item2, "Name", SystemConfig.getMsg("zhidingziyuan"));
			xmlutils.addContent(items, item2);
			return xmlutils.getString(doc, true);
		} catch (Exception e) {
			log.error(e);
			return null;
		}
	}

	/**
	 * Offers both items in the order "1" then "2", so the virtual item comes first in the list; it
	 * returns null on any exception.
	 */
	public String getSelect() {
		XMLUtils xmlutils = new XMLUtils();
		XMLData xmldata = new XMLData() ;
		try {
			Document doc = xmlutils.createDocument(xmldata.getSelect());
			Element root = xmlutils.getRootElement(doc);
			Element items = xmlutils.getChild(root, "Items");
			Element item1 = xmlutils.createElement("Item");
			xmlutils.setAttribute(item1, "ID", "1");
			xmlutils.setAttribute(item1, "Name", SystemConfig.getMsg("xuniziyuan"));
			Element item2 = xmlutils.createElement("Item");
			xmlutils.setAttribute(item2, "ID", "2");
			xmlutils.setAttribute(item2, "Name", SystemConfig.getMsg("zhidingziyuan"));
			xmlutils.addContent(items, item1);
			xmlutils.addContent(items, item2);
			return xmlutils.getString(doc, true);
		} catch (Exception e) {
			log.error(e);
			return null;
		}
	}
}
