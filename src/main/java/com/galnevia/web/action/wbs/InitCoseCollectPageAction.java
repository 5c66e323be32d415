/*
 * Prepares the cost-collection page by making two service calls in sequence through one TranUtil
 * and one parameter map. The first call passes the request's actionName to projectProcessService,
 * only to get the project name. The map, now also holding costtype, then goes to initPara on
 * projectCostService for the current year, fiscal-year list and display flag. After either call, a
 * null, failed or exception-flagged response forwards to "error". On success the results and
 * costType go on the request, and actionName picks the "project" or "success" forward.
 */
package com.galnevia.web.action.wbs;

import com.galnevia.command.CommandResponse;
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

/**
 * <p>Description: 成本收集页面的初始化页面
 */

public class InitCoseCollectPageAction extends Action {
    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        UserInfo    userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
        TranUtil    tool  = new TranUtil();
        String projectID=request.getParameter("projectID");
        //获取总成本或者预算成本参数
        String costType = request.getParameter("costType");
        // costType reaches only the costOption attribute; neither service call receives it.
        if (costType == null) {
            costType = "collect"; //未传递参数时默认为 collect

        }

        // Only a missing projectID defaults to "0"; the value is parsed with Integer.parseInt
        // before the try block.
        if(projectID == null)
            projectID="0";
        HashMap para = new HashMap();
        para.put("projectID",projectID);

        tool.setProjectId(Integer.parseInt(projectID));

        try {
            // actionName comes straight from the request and names the operation run on
            // projectProcessService.
            CommandResponse response1 =tool.doProcess(para,request.getParameter("actionName"),"projectProcessService",userInfo);
            if(response1 == null){
                request.setAttribute("errorMessage", "没有完成调用");
                return (mapping.findForward("error"));
            }else if(response1.getFailFlag()){
                request.setAttribute("errorMessage","调用错误信息!"+response1.getRetMsg());
                return (mapping.findForward("error"));
            }else if(response1.getIsException()){
                request.setAttribute("errorMessage","调用异常信息!"+response1.getRetMsg());
                return (mapping.findForward("error"));
            }
            // projectName stays empty when the first response has no projectName entry.
            String projectName = "";
            if(response1.getData().get("projectName")!=null)
                projectName = response1.getData().get("projectName").toString();

            //取 成本收集 整理日期列表
            para.put("costtype","成本");//设置费用类型为 成本
            // The second call reuses para, so it carries projectID as well as costtype; response1
            // is overwritten, so every later read uses this second response.
            response1 = tool.doProcess(para,"initPara","projectCostService",userInfo);
            if(response1 == null){
                request.setAttribute("errorMessage", "没有完成调用");
                return (mapping.findForward("error"));
            }else if(response1.getFailFlag()){
                request.setAttribute("errorMessage","调用错误信息!"+response1.getRetMsg());
                return (mapping.findForward("error"));
            }else if(response1.getIsException()){
                request.setAttribute("errorMessage","调用异常信息!"+response1.getRetMsg());
                return (mapping.findForward("error"));
            }

            // The display flag is turned into a String by concatenating it with "".
            request.setAttribute("pageDisplayFlag", response1.getDisplayFlag()+"");

            //设置页面参数
            String currentYear =response1.getData().get("currentyear").toString();
            // The "all" attribute is always "false" on this page.
            String allFlag="false";

            request.setAttribute("projectID",projectID);
            request.setAttribute("projectName",projectName);
			request.setAttribute("currentyear",currentYear);
			request.setAttribute("fyList",((List) response1.getData().get("fyList")));
			request.setAttribute("all",allFlag);

            //将成本类型传递到页面上
            request.setAttribute("costOption", costType);

            // disButton is likewise always "false".
            request.setAttribute("disButton","false");
            request.setAttribute("actionName", request.getParameter("actionName"));
            // actionName getPN_Cose or getPN_Cose_1 forwards to "project"; any other name forwards
            // to "success".
            if(request.getParameter("actionName").equals("getPN_Cose")||request.getParameter("actionName").equals("getPN_Cose_1"))
            return (mapping.findForward("project"));
            else
            return (mapping.findForward("success"));
        } catch (Exception e) {
            // Any exception from either call or from reading the response data ends here and
            // forwards to "error" with its message.
            request.setAttribute("errorMessage","未知的错误信息!"+e.getMessage());
            return (mapping.findForward("error"));
        }
    }
}
