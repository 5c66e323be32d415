/*
 * Prepares the cost or benefit parameter page. The typeID parameter chooses between cost and
 * benefit, and wbsType with projectType selects which projectCostService variant
 * TranUtil.doProcess calls with action initPara. They also decide whether the projectID parameter
 * is applied as a project id or a department id. The response's year, year list, category list,
 * flags and file size are copied into request attributes for the success view. A null, failed or
 * exception-flagged response, or a CommandException, forwards to error with a message.
 */
package com.galnevia.web.action.wbs;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.parameter.DictionaryPara;
import com.galnevia.parameter.ParameterManager;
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

public class InitCostParaAction extends Action {

    public InitCostParaAction() {
    }

    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
    {
        UserInfo userInfo = (UserInfo)request.getSession().getAttribute("userInfo");
        TranUtil tool     = new TranUtil();
        String projectID = request.getParameter("projectID");
        // Only "0" means cost; any other non-null value means benefit, so costtype is always one
        // of the two labels.
        String temp_strTypeID=request.getParameter("typeID");//0 表示成本，其他表示收益
        String strCostType="";
        if (temp_strTypeID.equals("0"))	{
            strCostType = "成本";
        }else{
            strCostType = "收益";
        }
        String wbsType = request.getParameter("wbsType");
        HashMap para = new HashMap();
        para.put("costtype", strCostType);
        para.put("wbstype", wbsType);

        String serviceName="projectCostService";
        String projectType = request.getParameter("projectType");
        // Example: typeID 1, wbsType true and projectType 5 select
        // projectCostService_project_benefit; projectType 0 picks the combo variant instead.
        if ("true".equals(wbsType)){
            if(strCostType.equals("成本")){//成本
                if(projectType.equals("0")){
                    serviceName="projectCostService_projectcombo_cost";
                } else {
                    serviceName="projectCostService_project_cost";
                }
            }else if(strCostType.equals("收益")){
                if(projectType.equals("0")){
                    serviceName="projectCostService_projectcombo_benefit";
                } else {
                    serviceName="projectCostService_project_benefit";
                }
            }
            para.put("projectType",projectType);
            para.put("projectID", projectID);
            tool.setProjectId(Integer.parseInt(projectID));
        } else if ("dept".equals(wbsType)){
            // 部门费用处理
            if(strCostType.equals("成本")){
                // For departments the projectID parameter carries the department id. Benefit keeps
                // the default service and sets no department id.
                serviceName = "projectCostService_dept_cost";
                tool.setDepartmentId(Integer.parseInt(projectID));//设置部门ID
            }
            para.put("projectID", projectID);
        } else if("false".equals(wbsType)){
            para.put("projectID", projectID);
        }
        para.put("userID",userInfo.getUserID());

        try {
            CommandResponse response1 = tool.doProcess(para, "initPara", serviceName,userInfo);
            if (response1 == null) {
                request.setAttribute("errorMessage", "没有完成调用");
                return (mapping.findForward("error"));
            } else if (response1.getFailFlag()) {
                request.setAttribute("errorMessage", "调用错误信息!" + response1.getRetMsg());
                return (mapping.findForward("error"));
            } else if (response1.getIsException()) {
                request.setAttribute("errorMessage",
                                     "调用异常信息!" + response1.getRetMsg());
                return (mapping.findForward("error"));
            }
            // Unlike the workflow list action, the display flag is stored as a String here.
            request.setAttribute("displayFlag",
                    String.valueOf(response1.getDisplayFlag()));
            request.setAttribute("fyYear",response1.getData().get("currentyear"));
            request.setAttribute("fyList",((List) response1.getData().get("fyList")));

            request.setAttribute("typeList",((List) response1.getData().get("allCategoryList")));

            DictionaryPara dicPara = (DictionaryPara)ParameterManager.getInstance().getPara("DictionaryPara");
            List para1 = dicPara.getValue("COMPUTE_BUTTON_DISABLE");
            // File size comes from the service only for project WBS; every other mode shows "0".
            if(wbsType != null && wbsType.equals("true")){
                request.setAttribute("filesize",response1.getData().get("filesize"));
            }else{
                request.setAttribute("filesize","0");
            }
            request.setAttribute("ctlstat",response1.getData().get("ctlstat"));
            request.setAttribute("planflag",response1.getData().get("planflag"));
            request.setAttribute("actualflag",response1.getData().get("actualflag"));
            return (mapping.findForward("success"));
        } catch (CommandException e) {
            request.setAttribute("errorMessage",
                                 "未知的错误信息!" + e.getMessage());
            return (mapping.findForward("error"));
        }
    }
}
