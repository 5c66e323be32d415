/*
 * Builds the XML for a department's cost statistics tree. The department ID is set on TranUtil.
 * The department, fiscal year, all-years flag and cost type are then sent to the "countdptcost"
 * command, with a fixed cost-type value under "costtype". The returned "costlist" is rendered by
 * projectCostXMLBean.getProjectStatisticCostXML. A null, failed or exceptional response, or any
 * thrown exception, sets errorMessage and forwards to "error"; otherwise xmlStr is set and
 * "success" is returned.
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

public class ShowDeptCostTreeAction extends Action {
    public ActionForward execute(ActionMapping mapping, ActionForm form,
                                 HttpServletRequest req, HttpServletResponse res) {
        UserInfo usr = (UserInfo) req.getSession().getAttribute("userInfo");
        TranUtil tran = new TranUtil();
        String deptId = req.getParameter("deptID");
        String fiscalYear = req.getParameter("fiscalYear");
        String ifAllFiscal = req.getParameter("ifAllFiscal");
        String costType = req.getParameter("costType");


        // 准备传递的数据K-V
        HashMap data = new HashMap();
        data.put("costtype","成本");
        data.put("deptid",deptId);
        data.put("fiscalYear",fiscalYear);
        data.put("ifAllFiscal",ifAllFiscal);
        // The fixed "costtype" entry and the request's "costType" entry differ only in letter
        // case, so they are separate keys in the HashMap.
        data.put("costType", costType);

        // deptID must parse as an int, and TranUtil receives it before the command runs.
        tran.setDepartmentId(Integer.parseInt(deptId));
        CommandResponse cr;
        List al;
        String xmlStr = "";
        try {
            cr = tran.doProcess(data, "countdptcost", "projectCostService_dept_countdptcost", usr);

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
                xmlStr = new projectCostXMLBean().getProjectStatisticCostXML(al);
                // Stripping line feeds, tabs and carriage returns leaves the generated XML as a
                // single line for the page.
                xmlStr = xmlStr.replaceAll("\n", "");
                xmlStr = xmlStr.replaceAll("\t", "");
                xmlStr = xmlStr.replaceAll("\r", "");
                req.setAttribute("xmlStr", xmlStr);
            }
        } catch(Exception e) {
            // Any exception, not only a command error, ends here, and its message is appended to
            // the error text.
            req.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
            return mapping.findForward("error");
        }
        return mapping.findForward("success");
    }
}
