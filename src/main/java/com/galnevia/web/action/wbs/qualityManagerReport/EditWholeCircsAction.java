/*
 * Handles a Struts request for a quality manager report's overall status, branching on the action
 * parameter. The query branch sends the report and project ids to the queryWholeCircs command of
 * qmReportService through TranUtil. It then copies the report, its risk list, its improvement
 * list, the role id and a display flag into request attributes for the query view. The edit branch
 * builds a report object and two row lists from the posted form with the three validate methods
 * and sends them to editWholeCircs. It then exposes the project id and the returned report id for
 * the edit view, and every failure sets errorMessage and forwards to error.
 */
package com.galnevia.web.action.wbs.qualityManagerReport;

import com.galnevia.business.utils.DateUtil;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.wbs.qualityManagerReport.vo.QTYImproveVO;
import com.galnevia.process.wbs.qualityManagerReport.vo.QTYRiskVO;
import com.galnevia.process.wbs.qualityManagerReport.vo.QualityReportVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * This action queries and edits the overall status of a quality manager
 * report, together with its risk and improvement lists.
 */
public class EditWholeCircsAction extends Action {

    /**
     * Dispatches on the "action" parameter: "query" loads the report data,
     * "edit" saves the submitted report data.
     */
    public ActionForward execute(ActionMapping mapping, ActionForm actionForm, HttpServletRequest request,
            HttpServletResponse response) throws Exception {

        // The literal is compared against the parameter, so a missing action parameter gives false
        // instead of throwing and falls through to the final else branch.
        if ("query".equals(request.getParameter("action"))) {
            
            try {
                HttpSession session = request.getSession();
                TranUtil tranUtil = new TranUtil();

                // The session attribute is cast without a check; if it is absent, a null userInfo
                // is passed on to doProcess as is.
                UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
                /** Pack params into HashMap */
                HashMap hm = new HashMap();
                
                // 报告ID
                int qtyreportid = 0;
                // 项目ID
                int projectID = 0;
                
                
                // A missing or empty id stays 0, while a non-numeric value such as "12a" throws
                // NumberFormatException, which the generic catch below turns into an error
                // forward.
                if (request.getParameter("qtyreportid") != null && !request.getParameter("qtyreportid").equals("")) {
                    qtyreportid = Integer.parseInt(request.getParameter("qtyreportid"));
                } 
                if (request.getParameter("projectID") != null && !request.getParameter("projectID").equals("")) {
                    projectID = Integer.parseInt(request.getParameter("projectID"));
                }
                
                // The queryWholeCircs command receives the ids as boxed Integers under these two
                // keys, with 0 wherever an id was not sent.
                hm.put("qtyreportid", new Integer(qtyreportid));
                hm.put("projectID", new Integer(projectID));
                
                // The project id is also handed to TranUtil directly, apart from the map, before
                // doProcess runs.
                tranUtil.setProjectId(projectID);
                
                /** Send query request to business layer */
                CommandResponse cmdResponse = null;
                cmdResponse = tranUtil.doProcess(hm, "queryWholeCircs", "qmReportService", userInfo);
                // The three checks run in this order, so a response that is both failed and
                // exceptional shows only the failure message; each message appends the service
                // text to a fixed prefix.
                if (cmdResponse == null) {
                    request.setAttribute("errorMessage", "没有完成调用");
                    return mapping.findForward("error");
                }
                else if (cmdResponse.getFailFlag()) {
                    request.setAttribute("errorMessage", "调用错误信息!" + cmdResponse.getRetMsg());
                    return mapping.findForward("error");
                }
                else if (cmdResponse.getIsException()) {
                    request.setAttribute("errorMessage", "调用异常信息!" + cmdResponse.getRetMsg());
                    return mapping.findForward("error");
                }

                // Reached only on success; under the Servlet API, setting an attribute to null
                // removes it, so keys missing from the data leave the attribute unset.
                HashMap ret = cmdResponse.getData();

                request.setAttribute("qualityReportVO", ret.get("qualityReportVO"));
                request.setAttribute("qtyRiskList", ret.get("qtyRiskList"));
                request.setAttribute("qtyImproveList", ret.get("qtyImproveList"));
                // The cast requires roleID to be an Integer or absent; any other type throws
                // ClassCastException, which the catch below turns into an error.
                request.setAttribute("roleID", (Integer) ret.get("roleID"));
                request.setAttribute("displayFlag", new Integer(cmdResponse.getDisplayFlag()));

            }
            catch (CommandException e) {
                // CommandException and every other exception are handled identically, with the
                // same prefix and the same error forward.
                request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
                return mapping.findForward("error");
            }

            catch (Exception e) {
                request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
                return mapping.findForward("error");
            }
            // Reached only when the command succeeded and all attributes were set.
            return mapping.findForward("query");
            
            
        } else if ("edit".equals(request.getParameter("action"))) {
            
            try {
                HttpSession session = request.getSession();
                TranUtil tranUtil = new TranUtil();

                UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
                // The session user is required here: a null userInfo or a non-numeric user id
                // throws and leads to the error forward.
                int userid = Integer.parseInt(userInfo.getUserID());
                /** Pack params into HashMap */
                HashMap hm = new HashMap();
                //报告/项目信息
                QualityReportVO qualityReportVO = validateQualityReport(request, userid);
                //主要质量问题和风险信息
                List qtyRiskList = validateQTYRiskList(request);
                //改进活动信息
                List qtyImproveList = validateQTYImproveList(request);
                
                // All three form parts are parsed before anything is sent, so one bad field in any
                // of them aborts the whole save with no service call.
                hm.put("qualityReportVO", qualityReportVO);
                hm.put("qtyRiskList", qtyRiskList);
                hm.put("qtyImproveList", qtyImproveList);

                /**
                 * Send request to business layer and check the response before
                 * output
                 */
                CommandResponse cmdResponse = null;
                // Uses the same qmReportService as the query branch but the editWholeCircs
                // command; unlike the query branch, no project id is set on TranUtil.
                cmdResponse = tranUtil.doProcess(hm, "editWholeCircs", "qmReportService", userInfo);

                if (cmdResponse == null) {
                    request.setAttribute("errorMessage", "没有完成调用");
                    return mapping.findForward("error");
                }
                else if (cmdResponse.getFailFlag()) {
                    request.setAttribute("errorMessage", "调用错误信息!" + cmdResponse.getRetMsg());
                    return mapping.findForward("error");
                }
                else if (cmdResponse.getIsException()) {
                    request.setAttribute("errorMessage", "调用异常信息!" + cmdResponse.getRetMsg());
                    return mapping.findForward("error");
                }

                HashMap ret = cmdResponse.getData();

                // The project id comes from the parsed form, while the report id is read from
                // backQtyreportid in the response data, so the edit view sees the id the service
                // returned, not the submitted one.
                request.setAttribute("projectID", new Integer(qualityReportVO.getProjectid()));
                request.setAttribute("qtyreportid", ret.get("backQtyreportid"));
            }
            catch (CommandException e) {
                request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
                return mapping.findForward("error");
            }

            catch (Exception e) {
                request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
                return mapping.findForward("error");
            }
            return mapping.findForward("edit");
        } else {
            // Any other action value, including none at all, ends here.
            request.setAttribute("errorMessage", "方法不存在!");
            return mapping.findForward("error");
        }

    }

    /**
     * Creates a QualityReportVO from the form.
     * 
     * @param request
     *            The request to use to construct the QualityReportVO from.
     * @param userid
     *            The id of the user making the change.
     * @return A prepopulated QualityReportVO.
     * @throws Exception
     */
    public static QualityReportVO validateQualityReport(HttpServletRequest request, int userid) throws Exception {
        QualityReportVO qualityReportVO = new QualityReportVO();

        

        try {
            
            // Numeric fields default to 0 and text fields to the empty string, so every setter
            // below always receives a non-null value even when a parameter is missing.
            int qtyreportid = 0;
            int qualitypersonid = 0;
            int projectID = 0;
            String reportdate = "";
            String reportname = "";
            String qualityengineerid = "";
            String remark = "";
            String assess = "";
            String title = "";
            String description = "";
            String configstatus = "";
            String buganalyse = "";
            String testanalyse = "";
            
            if (request.getParameter("qtyreportid") != null && !request.getParameter("qtyreportid").equals("")) {
                qtyreportid = Integer.parseInt(request.getParameter("qtyreportid"));
            }
            if (request.getParameter("qualitypersonid") != null && !request.getParameter("qualitypersonid").equals("")) {
                qualitypersonid = Integer.parseInt(request.getParameter("qualitypersonid"));
            }
            if (request.getParameter("projectID") != null && !request.getParameter("projectID").equals("")) {
                projectID = Integer.parseInt(request.getParameter("projectID"));
            }
            // Text fields take the posted value unchanged, including an empty string; only a
            // missing parameter keeps the default.
            if (request.getParameter("reportdate") != null) {
                reportdate= (request.getParameter("reportdate"));
            }
            if (request.getParameter("reportname") != null) {
                reportname= (request.getParameter("reportname"));
            }
            if (request.getParameter("qualityengineerid") != null) {
                qualityengineerid= (request.getParameter("qualityengineerid"));
            }
            if (request.getParameter("remark") != null) {
                remark= (request.getParameter("remark"));
            }
            if (request.getParameter("assess") != null) {
                assess= (request.getParameter("assess"));
            }
            if (request.getParameter("title") != null) {
                title= (request.getParameter("title"));
            }
            if (request.getParameter("description") != null) {
                description= (request.getParameter("description"));
            }
            if (request.getParameter("configstatus") != null) {
                configstatus= (request.getParameter("configstatus"));
            }
            if (request.getParameter("buganalyse") != null) {
                buganalyse= (request.getParameter("buganalyse"));
            }
            if (request.getParameter("testanalyse") != null) {
                testanalyse= (request.getParameter("testanalyse"));
            }

            qualityReportVO.setQtyreportid(qtyreportid);
            qualityReportVO.setQualitypersonid(qualitypersonid);
            qualityReportVO.setProjectid(projectID);
            qualityReportVO.setReportdate(reportdate);
            qualityReportVO.setReportname(reportname);
            qualityReportVO.setQualityengineerid(qualityengineerid);
            qualityReportVO.setRemark(remark);
            qualityReportVO.setAssess(assess);
            qualityReportVO.setTitle(title);
            qualityReportVO.setDescription(description);
            qualityReportVO.setConfigstatus(configstatus);
            qualityReportVO.setBuganalyse(buganalyse);
            qualityReportVO.setTestanalyse(testanalyse);
            
            // The modifying user and time are stamped from the caller's userid and the current
            // clock, never from the form.
            DateUtil dateUtil = new DateUtil();
            String now =dateUtil.getTimeNow(new Date()); 
            qualityReportVO.setModifyperson(userid);
            qualityReportVO.setModifydate(now);

        }
        catch (Exception e) {
            // Any failure, typically a non-numeric id, is replaced by one fixed message without
            // chaining the original exception, so its cause does not reach the error page.
            throw new Exception("获取质量经理报告对象表单信息错误！");
        }

        return qualityReportVO;
    }

    
    /**
     * Builds one QTYRiskVO per submitted qtyriskid value, pairing it with the entries at the same
     * position in the other risk arrays and with the report id. For example, qtyriskid values "5",
     * "" and "7" yield three rows with ids 5, 0 and 7, all carrying the same report id.
     */
    public List validateQTYRiskList(HttpServletRequest request) throws Exception {
        List qtyRiskList = new ArrayList();
        

        try {
            String[] qtyriskid;
            String[] status;
            String[] ranks;
            String[] riskDescriptions;
            String[] riskPrincipalid;
            String[] strategy;
            String[] riskResult;

           
            qtyriskid = request.getParameterValues("qtyriskid");
            status = request.getParameterValues("status");
            ranks = request.getParameterValues("rank");
            riskDescriptions = request.getParameterValues("riskDescription");
            riskPrincipalid = request.getParameterValues("riskPrincipalid");
            strategy = request.getParameterValues("strategy");
            riskResult = request.getParameterValues("riskResult");
            
            int qtyreportid = 0;
            
            // Parsed the same way as in validateQualityReport, so every row's report id matches
            // the report object's id.
            if (request.getParameter("qtyreportid") != null && !request.getParameter("qtyreportid").equals("")) {
                qtyreportid = Integer.parseInt(request.getParameter("qtyreportid"));
            }

            QTYRiskVO qtyRiskVO = null;

            // The other six arrays are read with the same index, so the form must submit every
            // field once per row, in the same row order. If one array is shorter, this throws and
            // the whole list fails with the message below. No id field means no risk rows.
            for (int i = 0; qtyriskid != null && i < qtyriskid.length; i++) {
               
                // A fresh VO per row, so no two rows share state.
                qtyRiskVO = new QTYRiskVO();
                qtyRiskVO.setQtyreportid(qtyreportid);
                
                // A null or empty id is stored as 0.
                if(qtyriskid[i] != null ){
                	if(!qtyriskid[i].equals("")){
                		qtyRiskVO.setQtyriskid(Integer.parseInt(qtyriskid[i]));
                	}else{
                		qtyRiskVO.setQtyriskid(0);
                	}
                }else{
                	qtyRiskVO.setQtyriskid(0);
                }
                
                // An empty status or rank leaves its setter uncalled, so the VO keeps its own
                // default; a non-numeric value throws and fails the whole list.
                if(status[i] != null && !status[i].equals("")){
                	qtyRiskVO.setStatus(Integer.parseInt(status[i]));
                }
                if(ranks[i] != null && !ranks[i].equals("")){
                	qtyRiskVO.setRank(Integer.parseInt(ranks[i]));
                }
               
                // Text fields are copied even when empty; only null skips the setter.
                if(riskDescriptions[i] != null ){
                	qtyRiskVO.setDescription(riskDescriptions[i]);
                }
                if(riskPrincipalid[i] != null ){
                	qtyRiskVO.setPrincipalid(riskPrincipalid[i]);
                }
                if(strategy[i] != null ){
                	qtyRiskVO.setStrategy(strategy[i]);
                }
                if(riskResult[i] != null ){
                	qtyRiskVO.setResult(riskResult[i]);
                }

                qtyRiskList.add(qtyRiskVO);
            }

            

        }
        catch (Exception e) {
            throw new Exception("获取主要质量问题和风险对象列表表单信息错误！");
        }

        return qtyRiskList;
    }

    /**
     * Builds one QTYImproveVO per qtyimproveid value, reading the six other improvement arrays at
     * the same index and tagging each row with the report id; with no qtyimproveid parameter the
     * list is empty.
     */
    public List validateQTYImproveList(HttpServletRequest request) throws Exception {
        List qtyImproveList = new ArrayList();
        

        try {
            String[] qtyimproveid;
            String[] improveDescriptions;
            String[] improvePrincipalid;
            String[] startdate;
            String[] enddate;
            String[] effect;
            String[] improveResult;

           
            qtyimproveid = request.getParameterValues("qtyimproveid");
            improveDescriptions = request.getParameterValues("improveDescription");
            improvePrincipalid = request.getParameterValues("improvePrincipalid");
            startdate = request.getParameterValues("startdate");
            enddate = request.getParameterValues("enddate");
            effect = request.getParameterValues("effect");
            improveResult = request.getParameterValues("improveResult");
            
            int qtyreportid = 0;
            
            if (request.getParameter("qtyreportid") != null && !request.getParameter("qtyreportid").equals("")) {
                qtyreportid = Integer.parseInt(request.getParameter("qtyreportid"));
            }

            QTYImproveVO qtyImproveVO = null;

            for (int i = 0; qtyimproveid != null && i < qtyimproveid.length; i++) {
               
                qtyImproveVO = new QTYImproveVO();
                qtyImproveVO.setQtyreportid(qtyreportid);
                
                // Same id rule as the risk rows: a null or empty id is stored as 0.
                if(qtyimproveid[i] != null ){
                	if(!qtyimproveid[i].equals("")){
                		qtyImproveVO.setQtyimproveid(Integer.parseInt(qtyimproveid[i]));
                	}else{
                		qtyImproveVO.setQtyimproveid(0);
                	}
                }else{
                	qtyImproveVO.setQtyimproveid(0);
                }
               
                if(improveDescriptions[i] != null ){
                	qtyImproveVO.setDescription(improveDescriptions[i]);
                }
                if(improvePrincipalid[i] != null ){
                	qtyImproveVO.setPrincipalid(improvePrincipalid[i]);
                }
                // Both dates are set only when non-empty, so a blank date leaves the VO's default
                // rather than an empty string; the values are passed on as text with no date
                // parsing here.
                if(startdate[i] != null && !startdate[i].equals("")){
                	qtyImproveVO.setStartdate(startdate[i]);
                }
                if(enddate[i] != null ){
                	if(!enddate[i].equals("")){
                		qtyImproveVO.setEnddate(enddate[i]);
                	}
                }
                // Effect and result, like description and principal id, are copied even when
                // empty.
                if(effect[i] != null ){
                	qtyImproveVO.setEffect(effect[i]);
                }
                if(improveResult[i] != null ){
                	qtyImproveVO.setResult(improveResult[i]);
                }

                qtyImproveList.add(qtyImproveVO);
            }

            

        }
        catch (Exception e) {
            // Every failure inside the loop, such as a short array or a bad id, surfaces as this
            // single message.
            throw new Exception("获取质量改进活动对象列表表单信息错误！");
        }

        return qtyImproveList;
    }
}
