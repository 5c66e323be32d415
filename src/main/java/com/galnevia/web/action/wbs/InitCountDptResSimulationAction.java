/*
 * Initializes the department resource simulation page with one service call. A map holding only
 * costtype 成本 goes to initPara on countRessimulation, through a TranUtil with no project or
 * department id set. A null, failed or exception-flagged response, or any thrown exception,
 * forwards to "error" with an errorMessage. Otherwise the type parameter, current year,
 * fiscal-year list and category list go on the request before forwarding to "success".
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
 * <p>Description: 计算部门项目资源模拟的初始化动作类
 */

public class InitCountDptResSimulationAction extends Action {
    public InitCountDptResSimulationAction() {

    }

    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {

        UserInfo           userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
        TranUtil           tool  = new TranUtil();

        // type only passes through to the page; the service call does not use it.
        String type = request.getParameter("type");
        HashMap para = new HashMap();


        para.put("costtype","成本");

        try {
            CommandResponse response1 = tool.doProcess(para,"initPara","countRessimulation",userInfo);
            // The response is tested for null first, then its fail flag, then its exception flag.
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

            //设置页面参数
            request.setAttribute("type",type);
            // currentyear is turned into a String here; a missing entry makes toString throw, and
            // the catch turns that into the error forward.
            request.setAttribute("currentyear",response1.getData().get("currentyear").toString());
            request.setAttribute("fyList",((List) response1.getData().get("fyList")));
            // The page receives the service's allCategoryList under the name typeList.
            request.setAttribute("typeList",((List) response1.getData().get("allCategoryList")));

            return (mapping.findForward("success"));
        } catch (Exception e) {
            // Exceptions inside the try end here, with their message appended to the error text.
            request.setAttribute("errorMessage","未知的错误信息!"+e.getMessage());
            return (mapping.findForward("error"));
        }
    }
}
