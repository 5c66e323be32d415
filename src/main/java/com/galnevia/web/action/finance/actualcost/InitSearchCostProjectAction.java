/*
 * Prepares the project search page by calling initSearchProject on projectProcessService through
 * TranUtil and copying the returned lists into request attributes. When the request asks for it, a
 * filter saved in the session can supply the filter values and override the project type before
 * the call. The page also gets a list of fiscal years with no repeats, built from FiscalYearPara.
 * A null response, a fail flag, an exception flag or a CommandException forwards to "error" with a
 * message; otherwise the action forwards to "success".
 */
package com.galnevia.web.action.finance.actualcost;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.parameter.DictionaryPara;
import com.galnevia.parameter.FiscalYearPara;
import com.galnevia.parameter.FiscalYearParaInfo;
import com.galnevia.parameter.ParameterManager;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.ArrayList;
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

public class InitSearchCostProjectAction extends Action  {
	

	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		
		HttpSession session = request.getSession();
		UserInfo userinfo = (UserInfo) session.getAttribute("userInfo");
		
		TranUtil tu = new TranUtil();
		String type = request.getParameter("type");

		String mainPageId = request.getParameter("mainPageID");

		// A missing mainPageID becomes an empty string, so the view always receives a non-null
		// mainPageID attribute.
		if (mainPageId == null) {
			mainPageId = "";
		}
		
		HashMap param = new HashMap();

		// The saved filter is used only when isFilter is present, a userFilter map is in the
		// session and isUpdate is absent. That map is read as holding a "userfilterMap" map with
		// "userFilterValues" and an optional "type".
		if (request.getParameter("isFilter") != null)
		{
			String isChangeType = request.getParameter("isChangeType");
			Map userFilter = (Map)session.getAttribute("userFilter");
			
			if (userFilter != null && request.getParameter("isUpdate") == null)
			{
				param.put("userFilter",((Map)userFilter.get("userfilterMap")).get("userFilterValues"));
			
				// Unless isChangeType is sent, a non-null type stored with the saved filter
				// replaces the request's type. For example, request type "A" with saved type "B"
				// sends "B" to the service.
				if (isChangeType == null){
					type = userFilter != null && ((Map)userFilter.get("userfilterMap")).get("type") != null ? ((String)((Map)userFilter.get("userfilterMap")).get("type")) : type;
				}
			}
		}

		param.put("type", type);
		
		try {
			CommandResponse res = tu.doProcess(param, "initSearchProject",
					"projectProcessService", userinfo);
			// The response is checked in order: missing, fail flag, exception flag. Each case
			// stops with its own error message, and the last two add the service's retMsg.
			if (res == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}
			;
			if (res.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!" + res.getRetMsg());
				return mapping.findForward("error");
			}
			if (res.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!" + res.getRetMsg());
				return mapping.findForward("error");
			}
			HashMap hs = res.getData();

			ParameterManager paraM = ParameterManager.getInstance();
			@SuppressWarnings("unused")
			DictionaryPara dicpara = (DictionaryPara) paraM.getPara("DictionaryPara");
			request.setAttribute("statusList", (List)hs.get("projectStatusList"));
			request.setAttribute("traitList", (List)hs.get("traitList"));//项目属性
			request.setAttribute("mainPageID", mainPageId);
			request.setAttribute("projectType_dc", (List)hs.get("PROJECT_TYPE_DC"));//项目类型
			request.setAttribute("projectType_pf_dc", (List)hs.get("PF_TYPE_DC"));//项目类型
			request.setAttribute("projectType_OPTPJ_dc", (List)hs.get("OPTPJ_TYPE_DC"));//项目类型
			
			// Several FiscalYearPara entries can share a year, so each year is turned into a
			// String and added only if it is not already in fyList. This keeps the first-seen
			// order, so entries with fiscalyear 5, 5, 6 give ["5", "6"].
			List ff = ((FiscalYearPara) paraM.getPara("FiscalYearPara")).getAllValue();
			FiscalYearParaInfo temp = null;
			List fyList = new ArrayList();
			String fiscalyear = null;
			 //先创建财年列表
			for(int i = 0; i <  ff.size(); i++ ){
				temp = (FiscalYearParaInfo)ff.get(i);
				fiscalyear = String.valueOf(temp.fiscalyear);
				if(!fyList.contains(fiscalyear)){
					fyList.add(fiscalyear);
				}
			}
			request.setAttribute("fyList", fyList);
		} catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}

		return mapping.findForward("success");

	}
}
