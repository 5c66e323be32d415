/*
 * Prepares the contract search page. It loads the contract sort and currency lists from the
 * dictionary parameters and may add the user's saved filter from the session. It then calls
 * `getSearchContract` on `contractBaseInfoService` and copies the returned trait, status and type
 * lists into the request along with `mainPageID`. A missing, failed or exceptional response, or
 * any exception, ends in the "error" forward with a message.
 */
package com.galnevia.web.action.finance;

import com.galnevia.command.CommandResponse;
import com.galnevia.parameter.DictionaryPara;
import com.galnevia.parameter.ParameterManager;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class GetSearchContractAction extends Action {
	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		CommandResponse resp = null;
		String pageName = "";

		try {
			HttpSession session = request.getSession();
			ParameterManager manager = ParameterManager.getInstance();
			DictionaryPara parameter = (DictionaryPara) manager
					.getPara("DictionaryPara");
			List sorts = parameter.getValue("FIN_CONTRACT_SORT");// 合同分类
			List moneies = parameter.getValue("CFG_MONEY_TYPE");// 币种
			String mainPageID = request.getParameter("mainPageID");
			// The page always receives a `mainPageID` attribute, empty when the parameter is
			// absent.
			if (mainPageID==null) mainPageID = "";
			TranUtil tranUtil = new TranUtil();
			UserInfo userInfo = (UserInfo) request.getSession().getAttribute(
					"userInfo");
			HashMap reqParas = new HashMap();
			// The saved filter is sent only when `isFilter` is present, `isUpdate` is absent and
			// the session holds a filter. Its values are read from the nested `userfilterMap`
			// entry, so a session filter without that entry throws and ends in the error forward.
			if(request.getParameter("isFilter")!=null){
				String filterAction = request.getParameter("isUpdate");
				Map userFilter = (Map) session.getAttribute("userFilter");
				if (userFilter != null && filterAction == null) {
					reqParas.put("userFilter", ((Map) userFilter
							.get("userfilterMap")).get("userFilterValues"));
				}
			}
			// Without a filter, `reqParas` stays empty and the service is called with no criteria.
			resp = tranUtil.doProcess(reqParas, "getSearchContract",
					"contractBaseInfoService", userInfo);
			// 请求响应处理
			if (resp == null) { // 响应为空
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			} else if (resp.getFailFlag()) { // 业务错误
				request.setAttribute("errorMessage", "调用错误信息!"
						+ resp.getRetMsg());
				return mapping.findForward("error");
			} else if (resp.getIsException()) { // 后台程序出错
				request.setAttribute("errorMessage", "调用异常信息!"
						+ resp.getRetMsg());
				return mapping.findForward("error");
			} else { // 成功处理
				HashMap map = resp.getData();
				request.setAttribute("traitList", (List)map.get("traitList"));
				request.setAttribute("statlist", (List)map.get("statlist"));
				request.setAttribute("typelist", (List)map.get("typelist"));
			}
	
			// These attributes are set only on the success path, because each failure branch above
			// returns first.
			request.setAttribute("sortList", sorts);
			request.setAttribute("moneyList", moneies);
			request.setAttribute("mainPageID", mainPageID);

			pageName = "success";
		} catch (Exception e) {
			// Any exception, including a failed dictionary lookup before the service call, selects
			// the error forward.
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			pageName = "error";
		}
		return mapping.findForward(pageName);

	}
}
