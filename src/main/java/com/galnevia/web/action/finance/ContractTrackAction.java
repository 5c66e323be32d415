/*
 * Dispatches contract-tracking requests to the contractTrackService through TranUtil.doProcess,
 * with the "themethod" request parameter choosing the branch. Query and save branches write a
 * JSON-style string straight to the response and return a null forward. The income-entry-list and
 * contract-info branches instead copy service results into request attributes and forward to a JSP
 * view. A failed service call (null response, fail flag or exception flag) or any thrown exception
 * sets "errorMessage" and forwards to "error".
 */
package com.galnevia.web.action.finance;

import com.galnevia.command.CommandResponse;
import com.galnevia.process.finance.vo.ContractProjectVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.sf.json.JSONObject;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ContractTrackAction extends Action {

	/**
	 * Each branch builds its input map, calls doProcess with an operation name matching the
	 * branch, and checks the result with isError before reading any data; a "themethod" value
	 * matching no branch falls through and returns a null forward without writing anything.
	 */
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		HttpSession httpSession = request.getSession();
		ActionForward actionForward = null;
		TranUtil tranUtil = new TranUtil();
		UserInfo userInfo = (UserInfo) (httpSession.getAttribute("userInfo"));
		String theMethod = request.getParameter("themethod");
		String objectID = request.getParameter("objectID");
		
		// Only the read branches send this map; the save, update and delete branches send
		// getServiceMap instead, so objectID and channel reach those only if the client posted
		// them as parameters.
		HashMap submitBeanMap = new HashMap();
		submitBeanMap.put("objectID", objectID);
		String channel = request.getParameter("channel");
		// Defaulting to an empty string keeps a null value for channel out of the service map.
		if (channel == null) {
			channel = "";
		}
		submitBeanMap.put("channel", channel);

		try {

			if ("getSumContractFee".equals(theMethod)) {//合同金额合同ID
				submitBeanMap.put("contractid",request.getParameter("contractid"));
				CommandResponse result = tranUtil.doProcess(submitBeanMap,"getSumContractFee",
						"contractTrackService", userInfo);
				if (isError(result, request)) {
					return mapping.findForward("error");
				}
				// The service is expected to return a Hashtable under "sumContractFee" holding
				// "planfee" and "actualfee".
				Hashtable h4SumFee = (Hashtable) (result.getData().get("sumContractFee"));
				StringBuffer strBuff = new StringBuffer();
				String str = "";
				// Only planfee decides success; actualfee is not checked, so a present planfee
				// with a null actualfee is written as 'null'. A missing or empty planfee gives
				// success false with both sums '0'.
				if (h4SumFee.get("planfee") != null && !"".equals(h4SumFee.get("planfee"))) {
					str = "{'success':true,'sumPlanFee':'"+h4SumFee.get("planfee")+"','sumActualFee':'"+h4SumFee.get("actualfee")+"'}";
				} else {
					str = "{'success':false,'sumPlanFee':'0','sumActualFee':'0'}";
				}
				strBuff.append(str);
				Write2Page(strBuff.toString(), response);
				// A null forward tells Struts the response is already written and no view should
				// render.
				actionForward = null;
				return actionForward;
			} else if ("getTaskforecastDate".equals(theMethod)) {//根据taskID获取至指定任务的预计结束日期
				submitBeanMap.put("taskid",request.getParameter("taskid"));
				CommandResponse result = tranUtil.doProcess(submitBeanMap,
						"getTaskforecastDate", "contractTrackService", userInfo);
				if (isError(result, request)) {
					return mapping.findForward("error");
				}
				HashMap hmforecastDate = result.getData();
				StringBuffer strBuff = new StringBuffer();
				// The forecast date goes out as bare text, not wrapped in JSON; a missing
				// "forecastDate" key throws here and ends in the error forward.
				strBuff.append(result.getData().get("forecastDate").toString());
				Write2Page(strBuff.toString(), response);
				actionForward = null;
				return actionForward;
			} else if ("getPjphaseforecastDate".equals(theMethod)) {//合同ID,阶段ID
				submitBeanMap.put("contractid",request.getParameter("contractid"));
				submitBeanMap.put("phaseid",request.getParameter("phaseid"));
				CommandResponse result = tranUtil.doProcess(submitBeanMap,
						"getPjphaseforecastDate", "contractTrackService",
						userInfo);
				if (isError(result, request)) {
					return mapping.findForward("error");
				}
				HashMap h4Data = result.getData();
				List cpList = (List) (h4Data.get("cpList"));
				String LastForecastDate = h4Data.get("forecastDate").toString();
				StringBuffer strBuff = new StringBuffer();
				StringBuffer tempSB = new StringBuffer();
				strBuff.append("{\"success\":true,");
				strBuff.append("\"oA\":[");
				ContractProjectVO cpvo = null;
				// Each ContractProjectVO is turned into a JSON object by json-lib from its bean
				// properties, and a comma is appended after each.
				for (Iterator iter = cpList.iterator(); iter.hasNext();) {
					cpvo = (ContractProjectVO) iter.next();
					tempSB.append(JSONObject.fromObject(cpvo).toString())
							.append(",");
				}
				// Cutting the last character removes the trailing comma, e.g. two VOs give
				// "{...},{...}"; an empty list leaves tempSB empty, so "oA" becomes [].
				if (tempSB.length() > 0) {
					tempSB.setLength(tempSB.length() - 1);
					strBuff.append(tempSB);
				}
				strBuff.append("],");
				// "oB" is always a one-element array carrying the last forecast date from the
				// service.
				strBuff.append("\"oB\":[{\"forecastDate\":\""+LastForecastDate+"\"}]");
				strBuff.append("}");
				Write2Page(strBuff.toString(), response);
				actionForward = null;
				return actionForward;
			} else if ("getContractProjectList".equals(theMethod)) { //根据合同流水号，返回关联项目信息
				submitBeanMap.put("contractid",request.getParameter("contractid"));
				CommandResponse result = tranUtil.doProcess(submitBeanMap,
						"getContractProjectList", "contractTrackService", userInfo);
				if (isError(result, request)) {
					return mapping.findForward("error");
				}
				HashMap h4ProjectList = result.getData();
				List cpList = (List) (h4ProjectList.get("cpList"));
				StringBuffer strBuff = new StringBuffer();
				StringBuffer tempSB = new StringBuffer();
				// Unlike the previous branch, this wrapper writes "success" and "root" without
				// quotes around the keys.
				strBuff.append("{success:true,root:[");
				ContractProjectVO cpvo = null;
				for (Iterator iter = cpList.iterator(); iter.hasNext();) {
					cpvo = (ContractProjectVO) iter.next();
					tempSB.append(JSONObject.fromObject(cpvo).toString()).append(",");
				}
				if (tempSB.length() > 0) {
					tempSB.setLength(tempSB.length() - 1);
					strBuff.append(tempSB);
				}
				strBuff.append("]}");
				Write2Page(strBuff.toString(), response);
				actionForward = null;
				return actionForward;
			} else if ("savePlanIncome".equals(theMethod)) {
				CommandResponse result = tranUtil.doProcess(getServiceMap(request),
						"savePlanIncome", "contractTrackService", userInfo);
				if (isError(result, request)) {
					return mapping.findForward("error");
				}
				HashMap h4Save = result.getData();
				String str = "";
				// The flag is read through its string form, so only "true" (any case) counts as a
				// duplicate name, giving success false and an empty id; any other value returns
				// the new contractIncomeID.
				if (Boolean.valueOf(h4Save.get("nameIsExists").toString()).booleanValue()) {
					str = "{'success':false,'contractIncomeID':''}";
				} else {
					str = "{'success':true,'contractIncomeID':'" + h4Save.get("contractIncomeID") + "'}";
				}
				Write2Page(str, response);
				actionForward = null;
				return actionForward;
				
			} else if ("saveActualIncome".equals(theMethod)) {//保存实际到款信息
				CommandResponse result = tranUtil.doProcess(getServiceMap(request),
						"saveActualIncome", "contractTrackService", userInfo);
				if (isError(result, request)) {
					return mapping.findForward("error");
				}
				// "num" is the affected-row count; zero or less is reported as failure, e.g. 0
				// gives {'success':false,'num':'0'}. A non-numeric value throws
				// NumberFormatException, which the outer catch turns into the error forward.
				int saveState = Integer.parseInt(result.getData().get("num").toString());
				String str = "{'success':true,'num':'"+ saveState + "'}";
				if (saveState <= 0) {
					str = "{'success':false,'num':'"+ saveState + "'}";
				}
				Write2Page(str, response);
				actionForward = null;
				return actionForward;
				
			} else if ("uptPlanIncome".equals(theMethod)) {//更新计划到款信息
				CommandResponse result = tranUtil.doProcess(getServiceMap(request),
						"uptPlanIncome", "contractTrackService", userInfo);
				if (isError(result, request)) {
					return mapping.findForward("error");
				}
				HashMap h4Save = result.getData();
				// The update count is echoed as given, with success always true once isError
				// passes.
				String str = "{'success':true,'updateNum':'"+ h4Save.get("updateNum") + "'}";
				Write2Page(str, response);
				actionForward = null;
				return actionForward;
				
			} else if ("uptActualIncome".equals(theMethod)) {//更新实际到款信息
				CommandResponse result = tranUtil.doProcess(getServiceMap(request),
						"uptActualIncome", "contractTrackService", userInfo);
				if (isError(result, request)) {
					return mapping.findForward("error");
				}
				int saveState = Integer.parseInt(result.getData().get("num").toString());
				String str = "{'success':true,'num':'"+ saveState + "'}";
				if (saveState <= 0) {
					str = "{'success':false,'num':'"+ saveState + "'}";
				}
				Write2Page(str, response);
				actionForward = null;
				return actionForward;
				
			} else if ("delActualIncome".equals(theMethod)) {//删除实际到款信息
				CommandResponse result = tranUtil.doProcess(getServiceMap(request),
						"delActualIncome", "contractTrackService", userInfo);
				if (isError(result, request)) {
					return mapping.findForward("error");
				}
				// The returned data is not read; once isError passes, the reply is a fixed success
				// string.
				result.getData();
				Write2Page("{'success':true,'num':''}", response);
				actionForward = null;
				return actionForward;
				
			} else if ("delPlanIncome".equals(theMethod)) {//删除计划到款信息
				CommandResponse result = tranUtil.doProcess(getServiceMap(request),
						"delPlanIncome", "contractTrackService", userInfo);
				if (isError(result, request)) {
					return mapping.findForward("error");
				}
				result.getData();
				Write2Page("{'success':true,'updateNum':''}", response);
				actionForward = null;
				return actionForward;
			} else if ("getIncomeEntryList".equals(theMethod)) {//到款录入列表
				submitBeanMap.put("contractid",request.getParameter("contractid"));
				// The contract id is parsed before the service call, so a missing or non-numeric
				// "contractid" throws here and the request ends in the error forward.
				tranUtil.setContractId(Integer.parseInt(request.getParameter("contractid")));
				CommandResponse result = tranUtil.doProcess(submitBeanMap,
						"getIncomeEntryList", "contractTrackService", userInfo);
				if (isError(result, request)) {
					return mapping.findForward("error");
				}
				HashMap resultMap = result.getData();
				// These four attributes feed the "contractTrack" view; any key the service leaves
				// out becomes a null attribute.
				request.setAttribute("incomeList",
						resultMap.get("incomeList"));
				request.setAttribute("contractInfo",
						resultMap.get("contractInfo"));
				request.setAttribute("sumContractFee",
						resultMap.get("sumContractFee"));
				request.setAttribute("displayFlag", resultMap.get("displayFlag")
						);
				actionForward = mapping.findForward("contractTrack");
				return actionForward;
				
			} else if ("getContractInfo".equals(theMethod)) {//右侧信息框
				submitBeanMap.put("contractid",request.getParameter("contractid"));
				CommandResponse result = tranUtil.doProcess(submitBeanMap,
						"getContractInfo", "contractTrackService", userInfo);
				if (isError(result, request)) {
					return mapping.findForward("error");
				}
				HashMap resultMap = result.getData();
				// The right-hand info view receives remind info, related project names, contract
				// info, display flag and fee sum.
				request.setAttribute("remindInfo", resultMap.get("remindInfo"));
				request.setAttribute("relProjectNames",
						resultMap.get("relProjectNames"));
				request.setAttribute("contractInfo",
						resultMap.get("contractInfo"));
				
				request.setAttribute("displayFlag", resultMap.get("displayFlag"));
				request.setAttribute("sumContractFee", resultMap.get("sumContractFee"));
				
				actionForward = mapping.findForward("contractTrackRight");
				return actionForward;
			}
		} catch (Exception e) {
			// Any exception from a branch, including parse failures and missing map keys, lands
			// here; the message is appended to a fixed prefix and the stack trace goes to standard
			// error.
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			e.printStackTrace();
			actionForward = mapping.findForward("error");
			return actionForward;
		}
		return actionForward;
	}

	/**
	 * Checks run in order and the first hit sets "errorMessage" and wins; the !isError guards stop
	 * the later checks from calling methods on a null result.
	 */
	private boolean isError(CommandResponse result, HttpServletRequest request) {
		boolean isError = false;
		if (!isError && result == null) {
			request.setAttribute("errorMessage", "没有完成调用");
			isError = true;
		}
		if (!isError && result.getFailFlag()) {
			request.setAttribute("errorMessage", "调用错误信息!" + result.getRetMsg());
			isError = true;
		}
		if (!isError && result.getIsException()) {
			request.setAttribute("errorMessage", "调用异常信息!" + result.getRetMsg());
			isError = true;
		}
		return isError;
	}

	/**
	 * The writer is closed after one write, so each request can write its body only once; no
	 * content type or encoding is set here.
	 */
	private void Write2Page(String strPage, HttpServletResponse response) throws IOException {
		PrintWriter oInput = response.getWriter();
		oInput.write(strPage);
		oInput.close();
	}
	
	/**
	 * Every parameter except "themethod" is copied by its first value only, since getParameter
	 * drops repeated values of the same name.
	 */
	private HashMap getServiceMap(HttpServletRequest request) {
		HashMap service = new HashMap();
		String paramName;
		for (Enumeration paramNames = request.getParameterNames(); paramNames
				.hasMoreElements();) {
			paramName = (String) paramNames.nextElement();
			if ("themethod".equals(paramName))
				continue;
			service.put(paramName, request.getParameter(paramName));
		}
		return service;
	}
}
