/*
 * Builds the resource plan list page for a project. It fills defaults for budget type, fiscal year
 * and view type, then sends them with the project ID to the resourcePlanService
 * getResourcePlanList command through TranUtil. It forwards to error when the response is null,
 * failed or an exception. After a good response it reads FiscalYearPara for the distinct fiscal
 * years and the chosen year's period names, and takes the budget look-ahead years from SystemPara.
 * All of these go onto request attributes with the command's lists.
 */
package com.galnevia.web.action.wbs.resourcePlan;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.parameter.FiscalYearPara;
import com.galnevia.parameter.FiscalYearParaInfo;
import com.galnevia.parameter.ParameterManager;
import com.galnevia.parameter.SystemInfo;
import com.galnevia.parameter.SystemPara;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 获取资源计划列表
 */
public class GetResourcePlanListAction extends Action {
	
    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
        HttpServletResponse response) {

        UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
        TranUtil o_TranUtil = new TranUtil();

        String projectId = request.getParameter("projectID");
        // projectID is required: this parse runs before the try block, so a missing or non-numeric
        // value throws NumberFormatException out of execute instead of reaching the error forward.
        o_TranUtil.setProjectId(Integer.parseInt(projectId));
        
        String budgetType = request.getParameter("budgetType");
        // Budget type defaults to "3" only when the parameter is absent; an empty string is passed
        // on unchanged.
        if(null == budgetType){
        	budgetType = "3";
        }
        String fiscalYear = request.getParameter("fiscalYear");
        //当获取的财年为空的时候:获取当前日期所属财年
        if(fiscalYear==null){
        	Date now=new Date();
        	ParameterManager pm = ParameterManager.getInstance();
			FiscalYearPara freePara = (FiscalYearPara) pm.getPara("FiscalYearPara");
			List values=freePara.getAllValue();
			// Uses the fiscal year of the first period whose start is strictly before now and
			// whose end is strictly after now. If none matches, fiscalYear stays null and its
			// later parse throws, which the generic catch turns into the error forward.
			for(int i=0;i<values.size();i++){
				FiscalYearParaInfo info =(FiscalYearParaInfo)values.get(i);
				if(info.startdate.getTime()<now.getTime()&&info.enddate.getTime()>now.getTime()){
					fiscalYear = String.valueOf(info.fiscalyear);
					break;
				}
			}
        }
        
        String viewType = request.getParameter("viewType");
        // View type defaults to "0" only when the parameter is absent.
        if(null == viewType){
        	viewType = "0";
        }
        
        HashMap h_hsMapIn = new HashMap();
        h_hsMapIn.put("projectID",projectId);
        h_hsMapIn.put("budgetType",budgetType);
        h_hsMapIn.put("viewType",viewType);
        h_hsMapIn.put("fiscalYear",fiscalYear);
        
        CommandResponse o_CommandResponse = null;

        try {
            o_CommandResponse =
                o_TranUtil.doProcess(
                    h_hsMapIn,
                    "getResourcePlanList",
                    "resourcePlanService",
                    userInfo);

            // Each check sets errorMessage and returns the error forward; the failure and
            // exception cases append the command's retMsg.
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
            //获取财年List
            ParameterManager pm = ParameterManager.getInstance();
			FiscalYearPara freePara = (FiscalYearPara) pm
					.getPara("FiscalYearPara");
			List values=freePara.getAllValue();
			List fyList = new ArrayList();
			
			// Distinct fiscal years as strings in order of first appearance, e.g. 2022, 2022, 2023
			// gives ["2022", "2023"].
			for(int i=0;i<values.size();i++)
			{
			   String year = String.valueOf(((FiscalYearParaInfo) values.get(i)).fiscalyear); 
				if(!fyList.contains(year)){
					fyList.add(year);
				}
			}

//			  获取所选财年的月份
			ParameterManager pm1 = ParameterManager.getInstance();
			FiscalYearPara freePara1 = (FiscalYearPara) pm1
					.getPara("FiscalYearPara");
			List values1=freePara1.getAllValue();
			List fyMonth = new ArrayList();
			// Adds the fiscalname of each period in the selected fiscal year, in parameter list
			// order, so the page gets one label per period.
			for(int i=0;i<values1.size();i++)
			{
				FiscalYearParaInfo valuess = (FiscalYearParaInfo)values1.get(i);
				if(Integer.parseInt(fiscalYear)==valuess.fiscalyear)
				{
					fyMonth.add(valuess.fiscalname);
				}
			}		
			request.setAttribute("fyMonth", fyMonth);
			//lookYear
			List system = ((SystemPara) pm.getPara("SystemPara")).getAllValue();
			SystemInfo freeInfo1 = null;
			// The loop keeps only the last SystemInfo in the list, so budgetlookaheadyears comes
			// from that entry; an empty list leaves freeInfo1 null, and the read below throws and
			// ends in the error forward.
			for (int j = 0; j < system.size(); j++) {
				freeInfo1 = (SystemInfo) system.get(j);
			}
			// Parsed to int and turned back into a string for the lookYear attribute, so a
			// non-numeric setting also lands in the generic catch.
			int lookYear = Integer.parseInt(freeInfo1.budgetlookaheadyears);
			
            request.setAttribute("displayFlag",String.valueOf(o_CommandResponse.getDisplayFlag()));
            request.setAttribute("resourceList", (List) o_CommandResponse.getData().get("resourceList"));
            request.setAttribute("resourceTypeList", (List) o_CommandResponse.getData().get("resourceTypeList"));
            request.setAttribute("fiscalYear", fiscalYear);
            request.setAttribute("budgetType", budgetType);
            request.setAttribute("fyMonth", fyMonth);
            request.setAttribute("fyList", fyList);
            request.setAttribute("lookYear", String.valueOf(lookYear));
            request.setAttribute("viewType", viewType);
            // retMsg fills successMessage only when no successMessage attribute and no message
            // parameter are present, so an existing message is kept.
            if ((request.getAttribute("successMessage") == null)
                && (request.getParameter("message") == null)) {
                    request.setAttribute("successMessage",o_CommandResponse.getRetMsg());
            }
            return mapping.findForward("success");
        } catch (CommandException e) {
		    request.setAttribute("errorMessage", "未知的错误信息!"+ e.getMessage());
		    return mapping.findForward("error");
        } catch (Exception e) {
         request.setAttribute("errorMessage", "未知的错误信息!"
                   + e.getMessage());
           return mapping.findForward("error");
       }

    }

}
