/*
 * Builds the XML for a department's money totals tree. The department ID is set on TranUtil. The
 * department, fiscal year, a derived all-years flag and a fixed cost-type value are then sent to
 * the "countdptmoney" command. The returned "costlist" is rendered by
 * projectCostXMLBean.getProjectCountMoneyXML into xmlStr, with line feeds, tabs and carriage
 * returns removed. Each failure path sets errorMessage and returns "error" straight away.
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

public class ShowDeptCountMoneyTreeAction extends Action {
    public ActionForward execute(ActionMapping mapping, ActionForm form,
                                 HttpServletRequest req, HttpServletResponse res) {
        UserInfo usr = (UserInfo) req.getSession().getAttribute("userInfo");
        TranUtil tran = new TranUtil();
        String deptId = req.getParameter("deptID");
        String fiscalYear = req.getParameter("fiscalYear");
        String ifAllFiscal;
        // Only the literal text "null" gives "1"; any other value, such as "0" or "yes", gives
        // "0". The parameter must be present, because equals is called on it directly.
        if (req.getParameter("ifAllFiscal").equals("null"))
            ifAllFiscal = "1";
        else
            ifAllFiscal = "0";

        // 准备传递的数据K-V
        HashMap data = new HashMap();
        data.put("costtype","成本");
        data.put("deptid",deptId);
        data.put("fiscalYear",fiscalYear);
        data.put("ifAllFiscal",ifAllFiscal);

        // deptID must parse as an int before the command is made.
        tran.setDepartmentId(Integer.parseInt(deptId));
        CommandResponse cr;
        List al;
        String xmlStr = "";
        try {
            cr = tran.doProcess(data, "countdptmoney", "projectCostService_dept_countdptmoney", usr);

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
                xmlStr = new projectCostXMLBean().getProjectCountMoneyXML(al);
                // The bean's XML is flattened to one line so the page receives it without line
                // breaks or tabs.
                xmlStr = xmlStr.replaceAll("\n","");
				xmlStr = xmlStr.replaceAll("\t","");
				xmlStr = xmlStr.replaceAll("\r","");
                req.setAttribute("xmlStr", xmlStr);

            }
        } catch(Exception e) {
            // Any exception thrown by the call or by the XML building lands here and forwards to
            // "error" with its message.
            req.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
            return mapping.findForward("error");
        }
        return mapping.findForward("success");
    }
}
