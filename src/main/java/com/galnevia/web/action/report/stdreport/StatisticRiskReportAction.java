/*
 * Serves a risk statistics report as a Struts action. execute picks one of two handlers from the
 * request parameter themethod. Each handler builds a parameter map, runs a named command on
 * statisticRiskReportService through TranUtil, and copies the returned data into request
 * attributes for the forward of the same name. doStatisticRiskReportCon loads the risk types for
 * the condition page, and doStatisticRiskReport runs the report with the chosen filters. A failed
 * or exceptional CommandResponse (found by isError) or a thrown exception sets errorMessage and
 * forwards to "error".
 */
package com.galnevia.web.action.report.stdreport;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class StatisticRiskReportAction extends GenReportAction {
    private static ILogger log = LoggerManager.getInstance().create(
            StatisticRiskReportAction.class.getName());

    @Override
    public ActionForward execute(ActionMapping mapping,
            ActionForm form,
            HttpServletRequest request,
            HttpServletResponse response) {
        try {
            String theMethod = request.getParameter("themethod");

            // Matching ignores case, so a value such as "INITSTATISTICRISKREPORT" also reaches the
            // report handler.
            if ("initStatisticRiskReport".equalsIgnoreCase(theMethod)) {
            	return doStatisticRiskReport(mapping, form, request, response);
      
            }else if ("initStatisticRiskReportCon".equalsIgnoreCase(theMethod)) {
            	return doStatisticRiskReportCon(mapping, form, request, response);
            } 
            // A missing or unrecognized themethod returns null, so Struts gets no forward and the
            // error page is not shown.
            return null;
        } catch (Exception e) {
            request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
            return mapping.findForward("error");
        }
    }
    
    /**
     * 默认界面显示
     */
    public ActionForward doStatisticRiskReport(ActionMapping mapping,
            ActionForm form,
            HttpServletRequest request,
            HttpServletResponse response) {
    	// If the session has no userInfo, doProcess receives null for the user.
    	UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
        TranUtil util = new TranUtil();
        HashMap params = new HashMap();
        
        try {
            String departmentId=request.getParameter("departmentid");
            String containSub=request.getParameter("containsub"); 
            String projectId=request.getParameter("projectid"); 
            String riskCreateDateFrom=request.getParameter("riskCreateDateFrom");
            String riskCreateDateTo=request.getParameter("riskCreateDateTo");

            String riskType=request.getParameter("risktype");
            String riskStat=request.getParameter("riskstat");
            String isShow=request.getParameter("isShow"); 
            String fromType=request.getParameter("fromtype"); 
            request.setAttribute("fromtype",fromType);
            // Each filter goes into the map as the raw parameter string, null included, so the
            // service decides how an absent filter is treated.
            params.put("fromtype", fromType);
            params.put("projectid",projectId);
            params.put("riskCreateDateFrom", riskCreateDateFrom);
            params.put("riskCreateDateTo", riskCreateDateTo);

            params.put("risktype", riskType);
            params.put("riskstat", riskStat);
            params.put("departmentid", departmentId);            
            params.put("containsub", containSub);         
            CommandResponse commandResponse = util.doProcess(params, 
            		"initStatisticRiskReport",
                    "statisticRiskReportService", userInfo);
            
            if (isError(commandResponse, request))
                return mapping.findForward("error");
                
            // riskStat chooses which matrix the page gets. "1" sets unClose, "2" sets closed, and
            // null, blank or comma-separated values such as "1,2" set all. The other attributes
            // are set to null, so at most one is filled. Any other value, for example "3", leaves
            // all three null.
            HashMap data = commandResponse.getData();
            //未关闭的数据
            if("1".equals(riskStat)){
            	// If the entry is not an int[][], the ClassCastException is caught below and shown
            	// on the error page.
            	request.setAttribute("unClose", (int[][])data.get("unClose"));
            }else request.setAttribute("unClose", null);
            //已关闭的数据
            if("2".equals(riskStat)){
            	request.setAttribute("closed", (int[][])data.get("closed"));
            }else request.setAttribute("closed", null);
            //全部的数据
            if(riskStat==null || riskStat.trim().length()==0 ||  riskStat.contains(",")){
            	request.setAttribute("all", (int[][])data.get("all"));
            }else request.setAttribute("all", null);

            request.setAttribute("displayFlag", new Integer(commandResponse.getDisplayFlag()));
            // The submitted filter values are echoed back so the report page can refill its form
            // with them.
            request.setAttribute("projectid", projectId);
            request.setAttribute("isShow",isShow);
            request.setAttribute("departmentid", departmentId);            
            request.setAttribute("containsub", containSub);
            request.setAttribute("riskCreateDateFrom", riskCreateDateFrom);
            request.setAttribute("riskCreateDateTo", riskCreateDateTo);
            request.setAttribute("risktype", riskType);
            request.setAttribute("riskstat", riskStat);
            return mapping.findForward("initStatisticRiskReport");
            
        } catch (Exception e) {
            request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
            return mapping.findForward("error");
        }
    }
    
    /**
     * 条件界面显示
     */
    public ActionForward doStatisticRiskReportCon(ActionMapping mapping,
            ActionForm form,
            HttpServletRequest request,
            HttpServletResponse response) {
        UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
        TranUtil util = new TranUtil();
        HashMap params = new HashMap();
        // fromtype and projectid are set before the try, so they are on the request even when the
        // command fails and the error page is shown.
        String fromType=request.getParameter("fromtype"); 
        String projectId=request.getParameter("projectid"); 
        request.setAttribute("fromtype",fromType);
        request.setAttribute("projectid",projectId);
        try {
            // The map is sent empty because the condition page needs no filters, only the list of
            // risk types.
            CommandResponse commandResponse = util.doProcess(params, 
            		"initStatisticRiskReportCon",
                    "statisticRiskReportService", userInfo);
            if (isError(commandResponse, request))
                return mapping.findForward("error");
            HashMap data = commandResponse.getData();
            // The Vector is passed to the condition page as returned.
            request.setAttribute("riskTypeVector", (Vector) data.get("riskTypeVector"));
            return mapping.findForward("initStatisticRiskReportCon");
            
        } catch (Exception e) {
            request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
            return mapping.findForward("error");
        }
    }

    @Override
    public boolean isError(CommandResponse response, HttpServletRequest request) {
        boolean hasError = false;
        // The checks run in a fixed order: null response, then failFlag, then isException. The
        // !hasError guard makes the first match win, so only one errorMessage is written, and
        // getFailFlag is never called on a null response.
        if (!hasError && (response == null)) {
            request.setAttribute("errorMessage", "没有完成调用");
            hasError = true;
        }
        if (!hasError && response.getFailFlag()) {
            // The service's retMsg is appended to the prefix so the error page shows the cause the
            // service reported.
            request.setAttribute("errorMessage", "调用错误信息!" + response.getRetMsg());
            hasError = true;
        }
        if (!hasError && response.getIsException()) {
            request.setAttribute("errorMessage", "调用异常信息!" + response.getRetMsg());
            hasError = true;
        }
        return hasError;
    }

}
