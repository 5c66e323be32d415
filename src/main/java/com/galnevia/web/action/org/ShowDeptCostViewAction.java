/*
 * Handles a Struts request for a department's cost view. It reads the department, fiscal year,
 * all-fiscal flag and cost type from the request parameters and passes them, with the session's
 * user, to a TranUtil service call. On success it stores the returned cost list XML and a
 * chart-type selection XML as request attributes and forwards to "success". A null response, a
 * fail flag, an exception flag or a thrown exception sets "errorMessage" and forwards to "error".
 */
package com.galnevia.web.action.org;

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

public class ShowDeptCostViewAction extends Action {
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest req, HttpServletResponse res) {
		UserInfo usr = (UserInfo) req.getSession().getAttribute("userInfo");
		TranUtil tran = new TranUtil();
		String deptId = req.getParameter("deptID");
		String fiscalYear = req.getParameter("fiscalYear");
		String ifAllFiscal = req.getParameter("ifAllFiscal");
		String costType = req.getParameter("costType");

		// 准备传递的数据K-V
		HashMap data = new HashMap();
		data.put("costtype", "成本");
		data.put("deptid", deptId);
		data.put("fiscalYear", fiscalYear);
		data.put("ifAllFiscal", ifAllFiscal);
		data.put("costType", costType);

		// Integer.parseInt throws NumberFormatException if deptID is absent or not numeric, and
		// since this line sits before the try block, that exception leaves execute instead of
		// reaching the error forward.
		tran.setDepartmentId(Integer.parseInt(deptId));
		CommandResponse cr;
		String xmlStr = "";
		try {
			cr = tran.doProcess(data, "countdptcomparecost",
					"projectCostService_dept_countdptcost", usr);

			// The checks run in order: null response, then fail flag, then exception flag, so the
			// first one that matches picks the error text.
			if (cr == null) {
				req.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			} else if (cr.getFailFlag()) {
				req.setAttribute("errorMessage", "调用错误信息!" + cr.getRetMsg());
				return mapping.findForward("error");
			} else if (cr.getIsException()) {
				req.setAttribute("errorMessage", "调用异常信息!" + cr.getRetMsg());
				return mapping.findForward("error");
			} else {
				// Newlines, tabs and carriage returns are removed so the XML becomes one line, for
				// example "<a>\n\t<b/>\n</a>" becomes "<a><b/></a>".
				xmlStr = cr.getData().get("costlist").toString();
				xmlStr = xmlStr.replaceAll("\n", "");
				xmlStr = xmlStr.replaceAll("\t", "");
				xmlStr = xmlStr.replaceAll("\r", "");
				req.setAttribute("xmlStr", xmlStr);
				// 生成selectXML
				String selXmlStr = getSelStr();
				selXmlStr = selXmlStr.replaceAll("\n", "");
				selXmlStr = selXmlStr.replaceAll("\t", "");
				selXmlStr = selXmlStr.replaceAll("\r", "");
				if (selXmlStr == null) {
					req
							.setAttribute("errorMessage",
									"ShowCostViewAction生成selectXML错误");
					return mapping.findForward("error");

				} else
					req.setAttribute("selXmlStr", selXmlStr);
			}
		} catch (Exception e) {
			// Any exception thrown inside the try block, including one from the service call, ends
			// here with its message appended.
			req.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
		return mapping.findForward("success");
	}

	/**
	 * Starts from the template returned by XMLData.getSelect4, appends two Item elements with IDs
	 * "1" and "2" under its Items child, and returns the serialized document, or null if any step
	 * throws.
	 */
	public String getSelStr() {
		XMLUtils xu = new XMLUtils();
		XMLData xd = new XMLData();
		try {
			Document doc = xu.createDocument(xd.getSelect4());
			Element roote = xu.getRootElement(doc);
			Element Items = xu.getChild(roote, "Items");
			Element item1 = xu.createElement("Item");
			xu.setAttribute(item1, "ID", "1");
			xu.setAttribute(item1, "Name", "财务周期对比图（柱状图）");
			Element item2 = xu.createElement("Item");
			xu.setAttribute(item2, "ID", "2");
			xu.setAttribute(item2, "Name", "累计对比图（折线图）");
			xu.addContent(Items, item1);
			xu.addContent(Items, item2);
			return xu.getString(doc, true);
		} catch (Exception ue) {
			return null;
		}

	}
}
