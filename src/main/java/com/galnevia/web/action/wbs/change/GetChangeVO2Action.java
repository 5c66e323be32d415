/*
 * Builds the detail page for one change record. Request parameters are first normalised to
 * defaults. When a workflow step is given, the step list and component id are looked up through
 * ChangeBaseInfoButton. The identifiers then go in a map to changeService via TranUtil.doProcess,
 * using either getChangeVoflow or getChangeVo; a null, failed or exceptional response or a
 * CommandException forwards to "error". On success the returned ChangeVO, lookup lists,
 * attachments and flags are copied to request attributes for the "success" view.
 */
package com.galnevia.web.action.wbs.change;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.demand.DemandDealer;
import com.galnevia.process.wbs.change.vo.ChangeVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;
import com.galnevia.workflow.ChangeBaseInfoButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class GetChangeVO2Action extends Action {
    public GetChangeVO2Action() {
        super();
    }
    public ActionForward execute(ActionMapping mapping,
                                 ActionForm form,
                                 HttpServletRequest request,
                                 HttpServletResponse response) {
        UserInfo userInfo =
            (UserInfo)request.getSession().getAttribute("userInfo");
        TranUtil util = new TranUtil();
        //流程参数
        String flowid=request.getParameter("flowid");//流程ID
        String stepid=request.getParameter("stepid");//流程步骤
        // Blank or missing numeric inputs become "0" so the later equals("0") checks and
        // Integer.parseInt calls see a digit string. fromType and pageUrl below are defaulted only
        // when null, so an empty fromType stays empty and matches neither "project" nor "request".
        if(flowid == null||flowid.equals(""))
           flowid = "0";
        if(stepid == null||stepid.equals(""))
           stepid = "0";
        String changeID = request.getParameter("changeID");

        String fromType = request.getParameter("fromType");//project｜request
        String variType = request.getParameter("variType");
        if(variType == null||variType.equals(""))
           variType = "0";
        String pageUrl = request.getParameter("pageUrl");//返回页面
        String budgetType = request.getParameter("budgetType");
        if(budgetType == null||budgetType.equals(""))
           budgetType = "0";
        if(fromType == null)
            fromType = "project";
        if(pageUrl == null)
            pageUrl = "";
        if(changeID==null||changeID.equals(""))
            changeID = "0";
        String projectID = request.getParameter("projectID");
        if(projectID==null||projectID.equals(""))
            projectID = "0";

        String tmpCurrentPage = request.getParameter("currentPage");
        if(tmpCurrentPage==null||tmpCurrentPage.equals("")){
            tmpCurrentPage="0";
        }

        List steplist = new ArrayList();
        int componentid = 0;
        ChangeBaseInfoButton bin = new ChangeBaseInfoButton();
        // The step search runs only for a real step. With stepid "7", the one-element Vector ["7"]
        // is searched for the user and flow, and componentid is read afterwards from the same
        // ChangeBaseInfoButton. With "0", the page gets an empty list and componentid "0".
        if (stepid!=null&&!stepid.equals("0")){
            Vector v = new Vector();
            v.add(stepid);

            steplist = bin.searchWorkFlowStep(userInfo.getUserID(), flowid, v);
            componentid=bin.componentid();
        }
        request.setAttribute("steplist", steplist);
        request.setAttribute("componentid", componentid + "");
        // remarkreturn is passed straight through from the parameter and is null when the
        // parameter is absent.
        request.setAttribute("remarkreturn", request.getParameter("remarkreturn")); //退回备注

        //获取详细信息
        HashMap retMap = new HashMap();
        retMap.put("changeID", changeID);
        retMap.put("variType", variType);
        retMap.put("projectID", projectID);
        retMap.put("userID", userInfo.getUserID());
        retMap.put("userName", userInfo.getUserName());
        retMap.put("flowid", flowid);
        retMap.put("stepid", stepid);
        //流程
        String procname="getChangeVo";
        // The flow variant is chosen when a flow is present or the change comes from a request.
        // Flowid "12" with fromType "project" gives getChangeVoflow; flowid "0" with "project"
        // gives getChangeVo.
        if(!flowid.equals("0")||fromType.equals("request"))
            procname="getChangeVoflow";
        // The project id is set on TranUtil before doProcess runs, using the "0"-defaulted
        // projectID.
        util.setProjectId(Integer.parseInt(projectID));
        try{
            //返回值
            CommandResponse ret = util.doProcess(retMap, procname, "changeService", userInfo);
            // Checks run in order: null response, fail flag, then exception flag; the first match
            // forwards to "error".
            if (ret == null) {
                request.setAttribute("errorMessage", "没有完成调用");
                return mapping.findForward("error");
            } else if (ret.getFailFlag()) {
                request.setAttribute("errorMessage", "调用错误信息!" + ret.getRetMsg());
                return mapping.findForward("error");
            } else if (ret.getIsException()) {
                request.setAttribute("errorMessage", "调用异常信息!" + ret.getRetMsg());
                return mapping.findForward("error");
            }
            HashMap retmap = ret.getData();
            ChangeVO vo = null;

            // This separate map holds only the attachment list, under the key fileInfoList, and is
            // exposed as the retMap attribute; it is not the input map sent to the service.
            HashMap retMAP = new HashMap();
            retMAP.put("fileInfoList", (ArrayList)retmap.get("filelist"));
            vo = (ChangeVO)retmap.get("vo");
            // For project-sourced changes with a nonzero projectID, the request's project replaces
            // whatever project the returned ChangeVO carries.
            if(fromType.equals("project")&&!projectID.equals("0"))
               vo.setProjectID(Integer.parseInt(projectID));

            request.setAttribute("displayFlag", String.valueOf(ret.getDisplayFlag()));

            request.setAttribute("vo", vo);
            // The changeID shown on the page is the value returned by the service, not the
            // "0"-defaulted request value.
            request.setAttribute("changeID", (String)retmap.get("changeID"));
            request.setAttribute("projectName", (String)retmap.get("projectName"));
            request.setAttribute("projectType", (String) retmap.get("projectType"));
            request.setAttribute("changecodeFlag", (String) retmap.get("changecodeFlag"));
            request.setAttribute("currentPage", String.valueOf(tmpCurrentPage));
            //预算
            request.setAttribute("budgetType", String.valueOf(budgetType));
            request.setAttribute("fromType", fromType);
            request.setAttribute("pageUrl", pageUrl);

            request.setAttribute("newadd",(String)retmap.get("newadd"));
            request.setAttribute("convertflag",(String)retmap.get("convertflag"));
            //附件
            request.setAttribute("retMap", retMAP);
            request.setAttribute("statlist", (ArrayList) retmap.get("statlist"));
            request.setAttribute("typelist", (ArrayList) retmap.get("typelist"));
            request.setAttribute("varilist", (ArrayList) retmap.get("varilist"));
            request.setAttribute("domainHM", (HashMap) retmap.get("domainHM"));
            request.setAttribute("variType", variType);
            request.setAttribute("userID", userInfo.getUserID());
            request.setAttribute("userName", userInfo.getUserName());
            // demandDealer is exposed only when variType is above 3: "4" includes it, while "3" or
            // the default "0" do not.
            if(Integer.parseInt(variType)>3)
                request.setAttribute("demandDealer", (DemandDealer) retmap.get("demandDealer"));

            // retMsg becomes successMessage only when no earlier action set one and no message
            // parameter was passed.
            if (request.getAttribute("successMessage") == null &&
                request.getParameter("message") == null)
                request.setAttribute("successMessage", ret.getRetMsg());
            //批量处理用
            request.setAttribute("traitList", (ArrayList)ret.getData().get("traitList"));

            return mapping.findForward("success");
        }
        catch(CommandException ce){
            request.setAttribute("errorMessage", "未知的错误信息!" + ce.getMessage());
            return mapping.findForward("error");
        }
    }
}
