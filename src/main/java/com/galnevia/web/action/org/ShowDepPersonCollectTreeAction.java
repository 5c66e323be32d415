/*
 * Builds the XML for a department's per-person cost summary tree for one fiscal year. The request
 * parameters and a fixed cost-type value are sent to the "countdptheadcost" command after the
 * department ID is set on TranUtil. The returned "costlist" is rendered by
 * projectCostXMLBean.getProjectPersonCollectXML into xmlStr. Each failure path sets errorMessage
 * and returns "error" at once, so "success" is reached only after xmlStr has been set.
 */
package com.galnevia.web.action.org;

import com.galnevia.command.CommandResponse;
import com.galnevia.process.wbs.project.bean.projectCostXMLBean;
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

public class ShowDepPersonCollectTreeAction extends Action {
    public ActionForward execute(ActionMapping mapping, ActionForm form,
                                 HttpServletRequest req, HttpServletResponse res) {
        UserInfo usr = (UserInfo) req.getSession().getAttribute("userInfo");
        TranUtil tran = new TranUtil();
        String deptId = req.getParameter("deptID");
        String fiscalYear = req.getParameter("fiscalYear");
        String fintype = req.getParameter("fintype");
        String restypeid = req.getParameter("restypeid");

        // 准备传递的数据K-V
        HashMap data = new HashMap();
        data.put("costtype","成本");
        data.put("deptid",deptId);
        data.put("fiscalYear",fiscalYear);
        data.put("fintype",fintype);
        data.put("restypeid",restypeid);

        // The department ID is handed to TranUtil before the call and must parse as an int.
        tran.setDepartmentId(Integer.parseInt(deptId));
        CommandResponse cr;
        List al;
        String xmlStr = "";
        try {
            cr = tran.doProcess(data, "countdptheadcost", "projectCostService_dept_countdptheadcost", usr);

            if (cr == null) {
                req.setAttribute("errorMessage", "没有完成调用");
                return mapping.findForward("error");
            } else if (cr.getFailFlag()) {
                req.setAttribute("errorMessage", "调用错误信息!" + cr.getRetMsg());
                return mapping.findForward("error");
            } else if (cr.getIsException()) {
                req.setAttribute("errorMessage", "调用异常信息!" + cr.getRetMsg());
                return mapping.findForward("error");
            } else {
                al = (List) cr.getData().get("costlist");
                // 删除所有“\n”、“\t”、“\r”字符
                xmlStr = new projectCostXMLBean().getProjectPersonCollectXML(al, Integer.parseInt(fiscalYear));
                // Removing line feeds, tabs and carriage returns leaves the XML as one line of
                // text; each replaceAll pattern here matches only that single character.
                xmlStr = xmlStr.replaceAll("\n","");
				xmlStr = xmlStr.replaceAll("\t","");
				xmlStr = xmlStr.replaceAll("\r","");
                req.setAttribute("xmlStr", xmlStr);

            }
        } catch(Exception e) {
            // Catching Exception sends any runtime failure in the call or the XML building to the
            // same error forward, with the exception message appended.
            req.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
            return mapping.findForward("error");
        }
        return mapping.findForward("success");
    }
}
