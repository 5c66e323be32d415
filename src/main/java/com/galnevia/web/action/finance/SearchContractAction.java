/*
 * Turns a contract search form into a query for the contract service and routes the outcome to a
 * view. execute copies the form fields into a ContractBaseInfoVO, folding multi-valued ID
 * parameters into comma lists through joinIds. It also puts the raw form values into the same
 * HashMap that carries the VO. The map goes to TranUtil.doProcess as searchContractList on
 * contractBaseInfoService. A null, failed or exception response, or an exception thrown inside the
 * try, forwards to error with a message, and isFilter=1 forwards to the filter view instead of
 * success.
 */
package com.galnevia.web.action.finance;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.finance.vo.ContractBaseInfoVO;
import com.galnevia.process.share.ObjectCharac;
import com.galnevia.process.share.UserSort;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.springframework.web.bind.RequestUtils;

public class SearchContractAction extends Action {

	/**
	 * Builds a comma list of the integer-looking values, seeded with -1 so it is never empty; e.g.
	 * {" 3", "x", null, "-2"} gives "-1,3,-2" and an empty array gives "-1".
	 */
	private static String joinIds(String[] values) {
		StringBuffer ids = new StringBuffer("-1");
		for (int i = 0; i < values.length; i++) {
			// A null entry counts as empty and whitespace is trimmed, so null and blank entries
			// are dropped by the match below rather than throwing.
			String value = values[i] == null ? "" : values[i].trim();
			// Only an optional minus sign followed by digits passes; decimals, a leading plus and
			// any text are skipped without notice.
			if (value.matches("-?\\d+")) {
				ids.append(",").append(value);
			}
		}
		return ids.toString();
	}

	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		UserInfo ui = (UserInfo) request.getSession().getAttribute("userInfo");
		TranUtil control = new TranUtil();
		ContractBaseInfoVO cbi_vo = new ContractBaseInfoVO();
		cbi_vo.setContractName(request.getParameter("contractName"));
		cbi_vo.setContractCode(request.getParameter("contractCode"));
		// Overwritten below by the joined list whenever the parameter is present, because
		// getParameter returns only its first value.
		cbi_vo.setContractTypeID(request.getParameter("contractTypeID"));
		cbi_vo.setPrincipalName(request.getParameter("principalName"));
		cbi_vo.setDescription(request.getParameter("description"));
		// Each multi-valued filter is replaced by its joinIds form only when it is sent at all,
		// e.g. contractTypeID=5&contractTypeID=7 becomes "-1,5,7"; a missing one leaves the VO
		// field as it was.
		String[] contractTypeID = request.getParameterValues("contractTypeID");
		if (contractTypeID != null) {
			cbi_vo.setContractTypeID(joinIds(contractTypeID));
		}
		String[] contractSortID = request.getParameterValues("contractSortID");
		if (contractSortID != null) {
			cbi_vo.setContractSortID(joinIds(contractSortID));
		}
		String[] finstatus = request.getParameterValues("finstatus");
		if (finstatus != null) {
			cbi_vo.setFinstatus(joinIds(finstatus));
		}
		String[] area = request.getParameterValues("area");
		if (area != null) {
			cbi_vo.setAreaStr(joinIds(area));
		}
		String[] calling = request.getParameterValues("calling");
		if (calling != null) {
			cbi_vo.setCallingStr(joinIds(calling));
		}
		cbi_vo.setPartA(request.getParameter("partA"));
		cbi_vo.setPartB(request.getParameter("partB"));
		cbi_vo.setEnduser(request.getParameter("enduser"));
		// The money type ID is stored in the VO's totalCurrent field.
		cbi_vo.setTotalCurrent(request.getParameter("moneyTypeID"));
		cbi_vo.setDepartmentName(request.getParameter("departmentName"));
		// Both flags must be present in the request, since equals is called on them directly
		// below.
		cbi_vo.setSumFeeflag(request.getParameter("sumFeeflag"));
		cbi_vo.setSubscribeDateflag(request.getParameter("subscribeDateflag"));
		// Flags 1 to 3 set one amount bound and flag 4 sets two; any other value leaves both
		// amounts unset. A missing or empty amount becomes 0 before parsing, while non-numeric
		// text makes parseDouble throw before the try block is reached.
		if (cbi_vo.getSumFeeflag().equals("1") || cbi_vo.getSumFeeflag().equals("2")
				|| cbi_vo.getSumFeeflag().equals("3")) {
			String sumFee1Str = request.getParameter("sumFee1");
			if (sumFee1Str == null || sumFee1Str.equals("")) {
				sumFee1Str = "0";
			}
			cbi_vo.setSumFee1(Double.parseDouble(sumFee1Str));
		} else if (cbi_vo.getSumFeeflag().equals("4")) {
			String sumFee1Str = request.getParameter("sumFee1");
			if (sumFee1Str == null || sumFee1Str.equals("")) {
				sumFee1Str = "0";
			}
			String sumFee2Str = request.getParameter("sumFee2");
			if (sumFee2Str == null || sumFee2Str.equals("")) {
				sumFee2Str = "0";
			}
			cbi_vo.setSumFee1(Double.parseDouble(sumFee1Str));
			cbi_vo.setSumFee2(Double.parseDouble(sumFee2Str));
		}
		// The date flag follows the same pattern: flags 1 to 3 take one date from date3, flag 4
		// adds date4, and a missing date becomes an empty string rather than null.
		if (cbi_vo.getSubscribeDateflag().equals("1") || cbi_vo.getSubscribeDateflag().equals("2")
				|| cbi_vo.getSubscribeDateflag().equals("3")) {
			String date1Str = request.getParameter("date3");
			if (date1Str == null) {
				date1Str = "";
			}
			cbi_vo.setDate1(date1Str);
		} else if (cbi_vo.getSubscribeDateflag().equals("4")) {
			String date1Str = request.getParameter("date3");
			if (date1Str == null) {
				date1Str = "";
			}
			cbi_vo.setDate1(date1Str);
			String date2Str = request.getParameter("date4");
			if (date2Str == null) {
				date2Str = "";
			}
			cbi_vo.setDate2(date2Str);
		}
		HashMap hashMap = new HashMap();
		hashMap.put("contractInfo", cbi_vo);
		String isCharac = request.getParameter("isCharac");
		List contractCharacList = null;
		// Characteristic filters are read only when isCharac is sent, even if empty, and the list
		// goes into the map only if the lookup returned one.
		if (isCharac != null) {
			contractCharacList = ObjectCharac.getCharacListFromRequest(request, ui);
		}
		// Normalized after the check above, so the map never holds a null isCharac.
		isCharac = isCharac == null ? "" : isCharac;
		if (contractCharacList != null) {
			hashMap.put("characList", contractCharacList);
		}
		String relatePJ = request.getParameter("relatePJ");
		// relatePJ defaults to "0" when it is missing or empty.
		if (relatePJ == null || relatePJ.equals("")) {
			relatePJ = "0";
		}
		hashMap.put("relatePJ", relatePJ);
		// Passes the same object type code "2" that is sent as objecttype on the filter path
		// below.
		new UserSort().request4Sort(request, hashMap, "2");
		// The page number falls back to 1 when currentPage is absent.
		int iPageNow = RequestUtils.getIntParameter(request, "currentPage", 1);
		hashMap.put("currentPage", new Integer(iPageNow));
		// The raw form values are also put in the map under their parameter names, next to the VO
		// built above.
		hashMap.put("contractName", request.getParameter("contractName"));
		hashMap.put("contractCode", request.getParameter("contractCode"));
		hashMap.put("partA", request.getParameter("partA"));
		hashMap.put("partB", request.getParameter("partB"));
		hashMap.put("enduser", request.getParameter("enduser"));
		hashMap.put("startDate", request.getParameter("startDate"));
		hashMap.put("endDate", request.getParameter("endDate"));
		hashMap.put("moneyTypeID", request.getParameter("moneyTypeID"));
		hashMap.put("departmentName", request.getParameter("departmentName"));
		hashMap.put("isFilter", request.getParameter("isFilter"));
		hashMap.put("filterid", request.getParameter("filterid"));
		hashMap.put("filtername", request.getParameter("filtername"));
		hashMap.put("filterdescription", request.getParameter("filterdescription"));
		hashMap.put("isCharac", isCharac);
		hashMap.put("sumFeeflag", request.getParameter("sumFeeflag"));
		// The joined ID lists come from the VO, with null (parameter not sent) stored as an empty
		// string.
		hashMap.put("contractSortID", (cbi_vo.getContractSortID() == null) ? "" : cbi_vo.getContractSortID());
		hashMap.put("finstatus", (cbi_vo.getFinstatus() == null) ? "" : cbi_vo.getFinstatus());
		hashMap.put("contractTypeID", (cbi_vo.getContractTypeID() == null) ? "" : cbi_vo.getContractTypeID());
		hashMap.put("area", (cbi_vo.getAreaStr() == null) ? "" : cbi_vo.getAreaStr());
		hashMap.put("calling", (cbi_vo.getCallingStr() == null) ? "" : cbi_vo.getCallingStr());
		hashMap.put("principalName", request.getParameter("principalName"));
		hashMap.put("subscribeDateflag", request.getParameter("subscribeDateflag"));
		hashMap.put("description", request.getParameter("description"));
		// Unlike the VO, the map gets the amounts as unparsed strings with the same 0 default,
		// e.g. sumFeeflag=4 with an empty sumFee1 gives sumFee1 "0" and sumFee2 as sent.
		if (cbi_vo.getSumFeeflag().equals("1") || cbi_vo.getSumFeeflag().equals("2")
				|| cbi_vo.getSumFeeflag().equals("3")) {
			String sumFee1Str = request.getParameter("sumFee1");
			if (sumFee1Str == null || sumFee1Str.equals("")) {
				sumFee1Str = "0";
			}
			hashMap.put("sumFee1", sumFee1Str);
		} else if (cbi_vo.getSumFeeflag().equals("4")) {
			String sumFee1Str = request.getParameter("sumFee1");
			if (sumFee1Str == null || sumFee1Str.equals("")) {
				sumFee1Str = "0";
			}
			String sumFee2Str = request.getParameter("sumFee2");
			if (sumFee2Str == null || sumFee2Str.equals("")) {
				sumFee2Str = "0";
			}
			hashMap.put("sumFee1", sumFee1Str);
			hashMap.put("sumFee2", sumFee2Str);
		}
		// The dates are copied again, this time into the map as date1 and date2; the VO already
		// holds the same values.
		if (cbi_vo.getSubscribeDateflag().equals("1") || cbi_vo.getSubscribeDateflag().equals("2")
				|| cbi_vo.getSubscribeDateflag().equals("3")) {
			String date1Str = request.getParameter("date3");
			if (date1Str == null) {
				date1Str = "";
			}
			cbi_vo.setDate1(date1Str);
			hashMap.put("date1", date1Str);
		} else if (cbi_vo.getSubscribeDateflag().equals("4")) {
			String date1Str = request.getParameter("date3");
			if (date1Str == null) {
				date1Str = "";
			}
			cbi_vo.setDate1(date1Str);
			String date2Str = request.getParameter("date4");
			if (date2Str == null) {
				date2Str = "";
			}
			hashMap.put("date1", date1Str);
			hashMap.put("date2", date2Str);
		}
		try {
			// The second argument names the operation and the third the service; ui is passed
			// exactly as read from the session, null when no userInfo is stored.
			CommandResponse cResponse = control.doProcess(hashMap, "searchContractList", "contractBaseInfoService", ui);
			// The checks run in this order because the later ones call methods on the response.
			if (cResponse == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}
			if (cResponse.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!" + cResponse.getRetMsg());
				return mapping.findForward("error");
			}
			if (cResponse.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!" + cResponse.getRetMsg());
				return mapping.findForward("error");
			}
			// isFilter=1 exposes the userFilters and userFiltersSub lists from the response data
			// and tags them with object type "2".
			if (request.getParameter("isFilter") != null && request.getParameter("isFilter").equals("1")) {
				request.setAttribute("userFilters", (List) cResponse.getData().get("userFilters"));
				request.setAttribute("objecttype", "2");
				request.setAttribute("userFiltersSub", (List) cResponse.getData().get("userFiltersSub"));
				return mapping.findForward("getUserFilters");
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
