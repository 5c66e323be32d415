/*
 * Saves cost or income account rows for a project and fiscal year. typeID "0" selects cost and any
 * other value selects income. That choice sets both the label sent as costtype and which
 * FinanceXML method reads the rows from the request. The rows go with the project, category and
 * wbs type to "addAccount" on "projectCostService". The outcome is the response body, "success" or
 * empty, and every path returns findForward(""), so the caller reads the body rather than a view.
 */
package com.galnevia.web.action.wbs;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.wbs.project.bean.FinanceXML;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class AddAccountInfoAction extends Action
{

    public AddAccountInfoAction()
    {
    }

    public ActionForward execute(ActionMapping mappings, ActionForm form, HttpServletRequest request, HttpServletResponse response)
    {
        UserInfo userInfo = (UserInfo)request.getSession().getAttribute("userInfo");
        TranUtil ts = new TranUtil();
        String projectID = request.getParameter("projectID");
        String categoryID = request.getParameter("financeTypeID");
        String fiscalYear = request.getParameter("fiscalYear");
        String typeID = request.getParameter("typeID");
        String strType = "";
        // typeID must be present: this line is outside the try, so a missing parameter throws out
        // of execute. For example, typeID "0" gives the cost label and setAccountInfo, while "1"
        // gives the income label and setIncomeInfo.
        if(typeID.equals("0"))
            strType = "\u6210\u672C";
        else
            strType = "\u6536\u76CA";
        String wbsType = request.getParameter("wbsType");
        FinanceXML fxml = new FinanceXML();
        try
        {
            // This empty list is replaced in both branches below.
            List list = new ArrayList(0);
            if(typeID.equals("0"))
                list = fxml.setAccountInfo(request, Long.parseLong(projectID), userInfo.getUserID(), Integer.parseInt(fiscalYear));
            else
                list = fxml.setIncomeInfo(request, Long.parseLong(projectID), userInfo.getUserID(), Integer.parseInt(fiscalYear));
            HashMap param = new HashMap();
            param.put("projectID", projectID);
            param.put("costtype", strType);
            param.put("categoryid", categoryID);
            param.put("accountList", list);
            param.put("wbstype", wbsType);
            CommandResponse commandResponse = ts.doProcess(param, "addAccount", "projectCostService", userInfo);
            if(commandResponse == null)
            {
                request.setAttribute("errorMessage", "\u6CA1\u6709\u5B8C\u6210\u8C03\u7528");
                // The errorMessage attribute is set, but with the empty forward only the empty
                // body reaches the client.
                response.getWriter().print("");
                return mappings.findForward("");
            }
            if(commandResponse.getFailFlag())
            {
                request.setAttribute("errorMessage", "\u8C03\u7528\u9519\u8BEF\u4FE1\u606F!" + commandResponse.getRetMsg());
                response.getWriter().print("");
                return mappings.findForward("");
            }
            if(commandResponse.getIsException())
            {
                request.setAttribute("errorMessage", "\u8C03\u7528\u5F02\u5E38\u4FE1\u606F!" + commandResponse.getRetMsg());
                response.getWriter().print("");
                return mappings.findForward("");
            }
            // Only this path writes a non-empty body, so the client can treat exactly "success" as
            // success.
            response.getWriter().print("success");
            return mappings.findForward("");
        }
        catch(CommandException commandexception)
        {
            request.setAttribute("errorMessage", "\u672A\u77E5\u7684\u9519\u8BEF\u4FE1\u606F!" + commandexception.getMessage());
            // If writing the empty body itself fails, the same empty forward is returned, so the
            // handler ends the same way in both cases.
            try
            {
                response.getWriter().print("");
            }
            catch(IOException e)
            {
                return mappings.findForward("");
            }
            return mappings.findForward("");
        }
        catch(Exception e)
        {
            request.setAttribute("errorMessage", "\u672A\u77E5\u7684\u9519\u8BEF\u4FE1\u606F!" + e.getMessage());
            try
            {
                response.getWriter().print("");
            }
            catch(IOException ex)
            {
                return mappings.findForward("");
            }
            return mappings.findForward("");
        }
    }
}
