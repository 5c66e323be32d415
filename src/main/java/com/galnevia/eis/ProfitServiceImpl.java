/*
 * Connects an XML integration interface to the profit analysis service. getProfit builds a request
 * map from the project code, the user and a budget type looked up from the profit type. It runs
 * getProfitAnalysis through TranUtil and writes the returned plan accounts as
 * project/profits/profit XML. updateProfit works the other way: it reads a project XML into
 * ProfitAccountVO entries, marks the VO as coming from the interface and runs addProfitAnalysis.
 * Failures on either side come back as one result element with type fail and a message, not as
 * thrown exceptions.
 */
package com.galnevia.eis;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.wbs.profitAnalysis.vo.ProfitAccountVO;
import com.galnevia.process.wbs.profitAnalysis.vo.ProfitAnalysisVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

public class ProfitServiceImpl implements IProfitService {
	private static ILogger log = LoggerManager.getInstance().create(
			ProfitServiceImpl.class.getName());

	public ProfitServiceImpl() {

	}

	/**
	 * 集成接口获取利润线计划的接口函数
	 */
	public String getProfit(String strProjectCode, String profitType,
			String userid) {
		TranUtil tutil = new TranUtil();

		HashMap requestData = new HashMap();
		requestData.put("projectID", "0");
		requestData.put("allorhappen", "1");
		requestData.put("projectCode", strProjectCode);
		requestData.put("userID", userid);

		// Profit types not found in EisUtils.profitTypes fall back to budget type "2"; a value
		// that is found is cast to String.
		String budgetType = EisUtils.profitTypes.get(profitType) == null ? "2"
				: (String) EisUtils.profitTypes.get(profitType);
		requestData.put("budgetType", budgetType);
		UserInfo uinfo = new UserInfo();
		uinfo.setUserID(userid);

		CommandResponse response = null;

		try {
			// Any exception from the service call is logged and returned to the caller as a fail
			// result string.
			response = tutil.doProcess(requestData, "getProfitAnalysis",
					"profitAnalysisService", uinfo);
		} catch (Exception e) {
			log.error("[接口调用异常][" + e.getMessage() + "]");
			return "<result type=\"fail\" msg=\"exception:" + e.getMessage()
					+ "\"/>";
		}

		// The service signals errors with a return message starting with "error_", and that
		// message is passed back inside the fail result.
		if (response.getRetMsg().startsWith("error_")) {
			return "<result type=\"fail\" msg=\"error:" + response.getRetMsg()
					+ "\"/>";
		}

		// get profit instance
		ProfitAnalysisVO profit = (ProfitAnalysisVO) response.getData().get(
				"profitInfo");
		// rptType only picks the label on the profits element: 0 gives the first label and any
		// other value gives the second.
		int rptType = ((Integer) response.getData().get("rptType")).intValue();
		String pt = rptType == 0 ? "集成类" : "供货类"; // 0 --- 集成类; 其他 --- 供货类

		Document doc = DocumentHelper.createDocument();
		Element project = doc.addElement("project");
		project.addAttribute("projectcode", strProjectCode);

		// With no plan accounts, the document holds only the project element and its code, with no
		// profits child.
		if (profit.getPlanAccount() != null && profit.getPlanAccount().size() > 0) {

			Element profits = project.addElement("profits");
			profits.addAttribute("type", pt);

			Iterator accountIte = profit.getPlanAccount().iterator();
			while (accountIte.hasNext()) {
				ProfitAccountVO account = (ProfitAccountVO) accountIte.next();
				Element eaccount = profits.addElement("profit");
				eaccount.addAttribute("accountname", account.getAccountName());
				eaccount.addAttribute("wbs", account.getAccountWBS());
				// Each profit element repeats the caller's profitType, not the mapped budgetType.
				// The fee is written with Double.toString, so 1500 becomes "1500.0".
				eaccount.addAttribute("type", profitType);
				eaccount.addAttribute("fee", Double.toString(account.getFee()));

			}
		}

		return doc.asXML();
	}

	/**
	 * 集成接口更新利润线计划的接口函数
	 */
	public String updateProfit(String strXML, String userid) {
		HashMap requestData = new HashMap();
		List profitAccounts = new ArrayList();
		ProfitAnalysisVO profitVO = new ProfitAnalysisVO();
		TranUtil tutil = new TranUtil();

		Document doc = null;
		try {
			// 禁止解析外部实体
			SAXReader reader = new SAXReader();
			// These three features turn off external general entities, external parameter entities
			// and external DTD loading before the string is read.
			reader.setFeature(
					"http://xml.org/sax/features/external-general-entities",
					false);
			reader.setFeature(
					"http://xml.org/sax/features/external-parameter-entities",
					false);
			reader.setFeature(
					"http://apache.org/xml/features/nonvalidating/load-external-dtd",
					false);
			doc = reader.read(new StringReader(strXML));
		} catch (DocumentException | SAXException e) {
			log.error(e.fillInStackTrace());
			return DocumentHelper.createElement("result").addAttribute("type", "fail")
					.addAttribute("msg", "exception:" + e.getMessage()).asXML();
		}
		Element eproject = doc.getRootElement();
		// If the root is not named project, no accounts are collected, and an empty plan account
		// list is still sent to the service.
		if (eproject != null && eproject.getName().equals("project")) {

			requestData.put("projectCode", eproject.attribute("projectcode")
					.getText());
			Element eprofit = eproject.element("profits");

			if (eprofit != null) {
				List accountElements = eprofit.elements("profit");
				for (int i = 0; i < accountElements.size(); i++) {
					ProfitAccountVO pv = new ProfitAccountVO();

					Element profitElement = (Element) accountElements.get(i);
					// Profit elements whose wbs attribute is missing or blank are skipped without
					// error.
					if (profitElement.attributeValue("wbs") == null
							|| profitElement.attributeValue("wbs").trim().equals(
									""))
						continue;

					pv.setAccountWBS(profitElement.attributeValue("wbs"));
					try {
						// A missing fee passes null to parseDouble, which throws
						// NullPointerException. Either that or a non-numeric fee stops the whole
						// update with a fail result, so no account is sent.
						pv.setFee(Double.parseDouble(profitElement.attributeValue("fee")));
					} catch (NumberFormatException | NullPointerException e) {
						log.error("[接口调用异常][" + e.getMessage() + "]");
						return DocumentHelper.createElement("result").addAttribute("type", "fail")
								.addAttribute("msg", "exception:" + e.getMessage()).asXML();
					}

					profitAccounts.add(pv);
				}
			}
		}

		profitVO.setPlanAccount(profitAccounts);
		// The from-interface flag and allorhappen "0" set this save apart from the read path,
		// which sends allorhappen "1".
		profitVO.setFromInteface(true);
		requestData.put("profitInfo", profitVO);
		requestData.put("allorhappen", "0");
		UserInfo uinfo = new UserInfo();
		uinfo.setUserID(userid);

		CommandResponse response = null;

		try {
			response = tutil.doProcess(requestData, "addProfitAnalysis",
					"profitAnalysisService", uinfo);
		} catch (Exception e) {
			log.error("[接口调用异常][" + e.getMessage() + "]");
			return "<result type=\"fail\" msg=\"exception:" + e.getMessage()
					+ "\"/>";
		}
		// The result type comes from the response's fail flag, and its return message is copied
		// into msg as it is.
		String retStr = response.getFailFlag() ? "fail" : "success";
		return "<result type=\"" + retStr + "\" msg=\"" + response.getRetMsg()
				+ "\"/>";
	}

}
