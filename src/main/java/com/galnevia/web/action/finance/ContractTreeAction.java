/*
 * Struts action that collects contract query parameters from the request, sends them to the
 * "getContractList" operation of "contractBaseInfoService" through TranUtil with the session's
 * user info, and turns the returned contracts into an XML string for the page. Missing parameters
 * fall back to request attributes, so another action can forward here with them preset. The sort
 * type from UserSort selects either a tree view, which also uses level data, or a paged list,
 * which also carries page and fee totals. A null, failed or exceptional result forwards to "error"
 * with a message.
 */
package com.galnevia.web.action.finance;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.share.UserSort;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.springframework.web.bind.RequestUtils;

public class ContractTreeAction extends Action {

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		HttpSession httpSession = request.getSession();
		UserInfo userInfo = (UserInfo) httpSession.getAttribute("userInfo");
		TranUtil tranUtil = new TranUtil();
		String contractType = request.getParameter("contractType");

		String flag = request.getParameter("flag");
		String contractID = request.getParameter("contractID");
		
		// flag and contractType fall back to request attributes set by a forwarding action; if
		// neither source has a value, null goes into the map.
		if (flag == null) {
			flag = (String) request.getAttribute("flag");
		}
		if (contractType == null) {// 合同类型
			contractType = (String) request.getAttribute("contractType");
		}
		HashMap submitBeanMap = new HashMap();
		String searchByFilterid = "0";
		if (request.getParameter("searchByFilterid") != null) {
			searchByFilterid = request.getParameter("searchByFilterid");
		}

		// A missing or empty contractID becomes "0", so the service always receives a value.
		if (contractID == null || contractID.equals("")) {
			contractID = "0";
		}
		submitBeanMap.put("contractType", contractType);
		submitBeanMap.put("flag", flag);
		submitBeanMap.put("contractID", contractID);
		submitBeanMap.put("searchByFilterid", searchByFilterid);
		UserSort us = new UserSort();
		// The returned sort type decides the branch below; a null return would make equals throw,
		// and the last catch would turn that into an error forward.
		String sortType = us.request4Sort(request, submitBeanMap, "2");
		// currentPage defaults to 1 when the parameter is absent or unparseable.
		int currentPage = RequestUtils.getIntParameter(request, "currentPage", 1);
		submitBeanMap.put("currentPage", new Integer(currentPage));
		try {
			CommandResponse result = tranUtil.doProcess(submitBeanMap,
					"getContractList", "contractBaseInfoService", userInfo);
			if (result == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}
			if (result.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!"+ result.getRetMsg());
				return mapping.findForward("error");
			}
			if (result.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!"+ result.getRetMsg());
				return mapping.findForward("error");
			}

			HashMap reHMFindContract = result.getData();
			List levelList = (List) (reHMFindContract.get("level"));
			List conList = (List) (reHMFindContract.get("contractList"));

			com.galnevia.web.action.finance.ContractTreeXML anTreeXML = new ContractTreeXML();

			// Tree mode passes the level list so the XML can be nested; list mode passes null
			// levels for a flat list and adds paging and fee totals.
			if (sortType.equals("tree")) {
				request.setAttribute("xmlStr", anTreeXML.getXMLData(levelList,
						conList, flag));
			} else {
				request.setAttribute("userpanel", reHMFindContract.get("userpanel"));
				request.setAttribute("xmlStr", anTreeXML.getXMLData(null,
						conList, flag));
				request.setAttribute("currentPage", Integer.toString(currentPage));
				// Each of these toString calls throws if the service left that entry out of the
				// map, which ends in the generic error forward.
				request.setAttribute("pageTotal", reHMFindContract.get("pageTotal").toString());
				request.setAttribute("allsumfee", reHMFindContract.get("allsumfee").toString());
				request.setAttribute("actualsumfee", reHMFindContract.get("actualsumfee").toString());
				request.setAttribute("shousumfee", reHMFindContract.get("shousumfee").toString());

			}
			request.setAttribute("userFilters", (List)(reHMFindContract.get("userFilters")));
			// The service message is used only when there is no earlier success message and no
			// "message" parameter, so a message from a preceding action is kept.
			if (request.getAttribute("successMessage") == null&& request.getParameter("message") == null) {
				request.setAttribute("successMessage", result.getRetMsg());
			}
			if ("10".equals(contractType)) {
				request.setAttribute("isFilter", "1");
			}

			return mapping.findForward("success");
		} catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		} catch (Exception e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
	}
}
