/*
 * Handles a request for one resource plan's details. It packs the project, budget, budget type and
 * fiscal year request parameters into a map and runs the resourcePlanService getResourceInfo
 * command through TranUtil. It stops at the error forward if the response is null, failed or
 * flagged as an exception. Otherwise it reads FiscalYearPara twice: once for the chosen year's
 * period names and first-period month, and once for the distinct fiscal years. These values and
 * the response data go onto request attributes for the success page.
 */
package com.galnevia.web.action.wbs.resourcePlan;

import com.galnevia.business.utils.DateUtil;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.parameter.FiscalYearPara;
import com.galnevia.parameter.FiscalYearParaInfo;
import com.galnevia.parameter.ParameterManager;
import com.galnevia.process.wbs.resourcePlan.vo.ResourcePlanVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 获取资源计划信息
 */
public class GetResourceInfoAction extends Action {
	
    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
        HttpServletResponse response) {

        UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
        TranUtil o_TranUtil = new TranUtil();
        DateUtil o_DateUtil = new DateUtil();

        String projectId = request.getParameter("projectID");
        // A missing or empty projectID becomes "0", so the parse on the next line and the
        // projectID map entry always get a number string.
        if (null == projectId || projectId.equals("")) {
            projectId = "0";
        }
        o_TranUtil.setProjectId(Integer.parseInt(projectId));
        
        String budgetId = request.getParameter("budgetID");
        String budgetType = request.getParameter("budgetType");
		String fiscalYear = request.getParameter("fiscalYear");
		
        // Keys match the request parameter names; budgetID, budgetType and fiscalYear go in as
        // received and may be null.
        HashMap h_hsMapIn = new HashMap();
        h_hsMapIn.put("budgetID",budgetId);
        h_hsMapIn.put("projectID",projectId);
        h_hsMapIn.put("budgetType",budgetType);
        h_hsMapIn.put("fiscalYear",fiscalYear);
        
        CommandResponse o_CommandResponse = null;

        try {
            o_CommandResponse =
                o_TranUtil.doProcess(
                    h_hsMapIn,
                    "getResourceInfo",
                    "resourcePlanService",
                    userInfo);

            // The three checks run in this order, and each writes an errorMessage attribute and
            // returns the error forward; the last two append the command's retMsg.
            if (o_CommandResponse == null) {
                request.setAttribute("errorMessage","没有完成调用");
                return mapping.findForward("error");
            }
            if (o_CommandResponse.getFailFlag()) {
                request.setAttribute("errorMessage","调用错误信息!"+o_CommandResponse.getRetMsg());
                return mapping.findForward("error");
            }

            if (o_CommandResponse.getIsException()) {
                request.setAttribute("errorMessage","调用异常信息!"+o_CommandResponse.getRetMsg());
                return mapping.findForward("error");
            }	
            ParameterManager pm = ParameterManager.getInstance();
            FiscalYearPara freePara = (FiscalYearPara) pm
			.getPara("FiscalYearPara");
			List values=freePara.getAllValue();
			List fyMonth = new ArrayList();
			String actualMonth = "";
			// Keeps, in list order, the fiscalname of every period whose fiscalyear equals the
			// requested year. fiscalYear is parsed on each pass, so a missing or non-numeric value
			// throws NumberFormatException, which the generic catch turns into the error forward.
			for(int i=0;i<values.size();i++)
			{
				FiscalYearParaInfo info =(FiscalYearParaInfo) values.get(i);
				if(Integer.parseInt(fiscalYear)==info.fiscalyear)
				{
					fyMonth.add(info.fiscalname);
					if(info.fiscalnumber==1){
						// Date.getMonth is zero-based, so a first period starting in April (3)
						// yields "4"; if no period numbered 1 matches the year, actualmonth stays
						// the empty string.
						actualMonth = info.startdate.getMonth()+1+"";
					}
				}
			}
//			获取财年List
			
			ParameterManager pm1 = ParameterManager.getInstance();
			FiscalYearPara freePara1 = (FiscalYearPara) pm1
					.getPara("FiscalYearPara");
			List values1=freePara1.getAllValue();
			FiscalYearParaInfo valuese = null;
			List fyList = new ArrayList();
			// Collects each fiscalyear as a string once, in order of first appearance, e.g.
			// periods 2022, 2022, 2023 give ["2022", "2023"].
			for(int i=0;i<values1.size();i++)
			{
				valuese =(FiscalYearParaInfo) values1.get(i);
				String year = String.valueOf(valuese.fiscalyear); 
				if(!fyList.contains(year)){
					fyList.add(year);
				}
			}

            ResourcePlanVO resourceInfo = (ResourcePlanVO) o_CommandResponse.getData().get("resourceInfo");
            request.setAttribute("displayFlag",String.valueOf(o_CommandResponse.getDisplayFlag()));
            request.setAttribute("resourceInfo", resourceInfo);
            request.setAttribute("fiscalYear", fiscalYear);
            request.setAttribute("budgetType", budgetType);
            request.setAttribute("projectID", projectId);
            request.setAttribute("resourceTypeList", (List) o_CommandResponse.getData().get("resourceTypeList"));
            request.setAttribute("phaseList", (List) o_CommandResponse.getData().get("phaseList"));
            request.setAttribute("fyMonth", fyMonth);
            request.setAttribute("actualmonth",actualMonth);
            request.setAttribute("dayofmonth", (String) o_CommandResponse.getData().get("dayofmonth"));
			request.setAttribute("fyList", fyList);
            // The command's retMsg becomes the successMessage only when the request carries
            // neither a successMessage attribute nor a message parameter, so an existing message
            // is kept.
            if ((request.getAttribute("successMessage") == null)
                && (request.getParameter("message") == null )) {
                    request.setAttribute("successMessage",o_CommandResponse.getRetMsg());
            }
            return mapping.findForward("success");
        } catch (CommandException e) {
		    request.setAttribute("errorMessage", "未知的错误信息!"
		            + e.getMessage());
		    return mapping.findForward("error");
        } catch (Exception e) {
         request.setAttribute("errorMessage", "未知的错误信息!"
                   + e.getMessage());
           return mapping.findForward("error");
       }

    }

}
