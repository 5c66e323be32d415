/*
 * Turns a submitted list of named users into resource requests for a project and hands them to the
 * "addnamedresreq" command of "projectResourceService". Parallel request arrays give one user id,
 * planned start and end date and assignment percent per row. Each row becomes a
 * ProjectResRequestVO that shares one remark. On success the command's XML and flags become
 * request attributes for the "success" page, or an ajax caller gets a small JSON reply instead.
 * Failures set errorMessage and forward to "error".
 */
package com.galnevia.web.action.wbs;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.resource.vo.ProjectResRequestVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class AddAppointedResourceAction extends Action
{
    /**
     * Created once per action instance in the constructor and used for date-parse and command
     * errors.
     */
    private  ILogger log;

    public AddAppointedResourceAction()
    {
        log = LoggerManager.getInstance().create(getClass().getName());
    }

    public ActionForward execute(ActionMapping mappings, ActionForm form, HttpServletRequest request, HttpServletResponse response)
    {
        UserInfo userInfo = (UserInfo)request.getSession().getAttribute("userInfo");
        TranUtil tf = new TranUtil();
        String projectID = request.getParameter("projectID");
        // Falls back to a request attribute of the same name when no parameter is given.
        if(projectID == null)
            projectID = (String)request.getAttribute("projectID");
        // Element k of each of these four arrays describes one row, so the date and percent arrays
        // must hold at least as many entries as userID.
        String res[] = request.getParameterValues("userID");
        String startdate[] = request.getParameterValues("projectPlanstartdate");
        String enddate[] = request.getParameterValues("projectPlanenddate");
        String assignmentpercent[] = request.getParameterValues("assignmentpercent");
        String fromPage = request.getParameter("fromPage");
        // Because && binds tighter than ||, the "[]"-suffixed names are used when userID is absent
        // or when fromPage is "phase"; with fromPage=phase they replace plain userID values even
        // if those exist.
        if(res == null || fromPage != null && "phase".equals(fromPage))
        {
            res = request.getParameterValues("userID[]");
            startdate = request.getParameterValues("projectPlanstartdate[]");
            enddate = request.getParameterValues("projectPlanenddate[]");
            assignmentpercent = request.getParameterValues("assignmentpercent[]");
        }
        String remark = request.getParameter("remark2");
        List projectResRequestVOList = new ArrayList();
        // With no user ids the list stays empty and is still sent to the command.
        if(res != null && res.length != 0)
        {
            for(int k = 0; k < res.length; k++)
            {
                ProjectResRequestVO requestVO = new ProjectResRequestVO();
                ArrayList projectResRequestVOList2 = new ArrayList();
                requestVO.remark = remark;
                // A date that fails to parse is logged, and that VO keeps its default date, while
                // the loop continues.
                try
                {
                    requestVO.forecaststartdate = DateUtil.convertStringToDate("yyyy-MM-dd", startdate[k]);
                    requestVO.forecastenddate = DateUtil.convertStringToDate("yyyy-MM-dd", enddate[k]);
                }
                catch(Exception ex)
                {
                    log.error(ex);
                }
                // These parses are outside the try, so a non-numeric id or percent throws out of
                // execute. Example: userID=[7,9] and assignmentpercent=[50,100] give two VOs, the
                // first with userid 7, percent 50.0 and reslist ["7"].
                requestVO.userid = Integer.parseInt(res[k]);
                requestVO.percent = Double.parseDouble(assignmentpercent[k]);
                projectResRequestVOList2.add(res[k]);
                requestVO.reslist = projectResRequestVOList2;
                projectResRequestVOList.add(requestVO);
            }

        }
        HashMap param = new HashMap();
        // Holds the raw value here; the trimmed parse inside the try replaces it with a Long.
        param.put("projectID", projectID);
        param.put("res", projectResRequestVOList);
        try
        {
            // " 42 " becomes 42L. A null projectID throws NullPointerException here, and the catch
            // below turns it into an "error" forward.
            param.put("projectID", new Long(projectID.trim()));
            CommandResponse commandResponse = tf.doProcess(param, "addnamedresreq", "projectResourceService", userInfo);
            if(commandResponse == null)
            {
                request.setAttribute("errorMessage", "\u6CA1\u6709\u5B8C\u6210\u8C03\u7528");
                return mappings.findForward("error");
            }
            if(commandResponse.getFailFlag())
            {
                request.setAttribute("errorMessage", "\u8C03\u7528\u9519\u8BEF\u4FE1\u606F!" + commandResponse.getRetMsg());
                return mappings.findForward("error");
            }
            if(commandResponse.getIsException())
            {
                request.setAttribute("errorMessage", "\u8C03\u7528\u5F02\u5E38\u4FE1\u606F!" + commandResponse.getRetMsg());
                return mappings.findForward("error");
            }
            HashMap result = commandResponse.getData();
            String strxml = (String)result.get("strXML");
            request.setAttribute("btnstat", result.get("btnstat"));
            request.setAttribute("resourcemode", result.get("resourcemode"));
            request.setAttribute("submit", result.get("submit"));
            request.setAttribute("strXML", strxml);
            // The original string is exposed, not the Long sent to the command.
            request.setAttribute("projectID", projectID);
            // With ajax=true only the JSON body is written, and returning null tells Struts not to
            // forward; the attributes set above are then unused. An IOException from writing
            // reaches the catch below.
            if(request.getParameter("ajax") != null && request.getParameter("ajax").equals("true"))
            {
                Write2Page(response);
                return null;
            }
        }
        catch(Exception exception)
        {
            log.error(exception.getMessage());
            request.setAttribute("errorMessage", "\u672A\u77E5\u7684\u9519\u8BEF\u4FE1\u606F!" + exception.getMessage());
            return mappings.findForward("error");
        }
        return mappings.findForward("success");
    }

    /**
     * Writes a fixed {"success":true} body, and closing the writer ends the response output.
     */
    private void Write2Page(HttpServletResponse response)
        throws IOException
    {
        PrintWriter out = response.getWriter();
        out.write("{\"success\":true}");
        out.close();
    }
}
