/*
 * Saves person rows for a project and fiscal year. FinanceXML.setPersonData reads the rows from
 * the request, and the list goes with the category, wbs type, view type and project id to
 * "addResource" on "projectResourceService1". As with the account action, the result is the body
 * text "success" or an empty body, and every path returns findForward("").
 */
package com.galnevia.web.action.wbs;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.wbs.project.bean.FinanceXML;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class AddPersonInfoAction extends Action
{

    public AddPersonInfoAction()
    {
    }

    public ActionForward execute(ActionMapping mappings, ActionForm form, HttpServletRequest request, HttpServletResponse response)
    {
        UserInfo userInfo = (UserInfo)request.getSession().getAttribute("userInfo");
        TranUtil ts = new TranUtil();
        String projectID = request.getParameter("projectID");
        String categoryID = request.getParameter("financeTypeID");
        String fiscalYear = request.getParameter("fiscalYear");
        String wbsType = request.getParameter("wbsType");
        String viewtype = request.getParameter("viewtype");
        FinanceXML fxml = new FinanceXML();
        try
        {
            // projectID and fiscalYear are parsed inside the try, so missing or non-numeric values
            // land in catch(Exception) and give an empty body.
            List resourceList = fxml.setPersonData(request, Long.parseLong(projectID), userInfo.getUserID(), Integer.parseInt(fiscalYear));
            HashMap hm = new HashMap();
            hm.put("categoryid", categoryID);
            hm.put("resourceList", resourceList);
            hm.put("wbstype", wbsType);
            hm.put("viewtype", viewtype);
            // The project id is sent under the lower-case key projectid as the unparsed string.
            hm.put("projectid", projectID);
            CommandResponse commandResponse = ts.doProcess(hm, "addResource", "projectResourceService1", userInfo);
            if(commandResponse == null)
            {
                request.setAttribute("errorMessage", "\u6CA1\u6709\u5B8C\u6210\u8C03\u7528");
                // errorMessage is set for consistency with the other actions, but only the empty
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
            // Only this path writes a non-empty body.
            response.getWriter().print("success");
            return mappings.findForward("");
        }
        catch(CommandException commandexception)
        {
            request.setAttribute("errorMessage", "\u672A\u77E5\u7684\u9519\u8BEF\u4FE1\u606F!" + commandexception.getMessage());
            // If writing the empty body fails with IOException, the result is the same empty
            // forward.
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
