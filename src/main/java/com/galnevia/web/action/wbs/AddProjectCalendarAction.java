/*
 * Adds a calendar entry to a project. A CalendarVO carries the project id and modification stamp.
 * A CalendarItemVO carries the start and end dates as request strings, the calendar type, an
 * optional calendar id and a remark. Both go under "calendar" and "item" to "addProjectCalendar"
 * on "projectProcessService". On success projectID is set for the "success" view; otherwise the
 * request forwards to "error" with a message.
 */
package com.galnevia.web.action.wbs;

import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.workcalendar.calendar.vo.CalendarVO;
import com.galnevia.process.system.workcalendar.calendaritem.vo.CalendarItemVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.Date;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class AddProjectCalendarAction extends Action
{

    public AddProjectCalendarAction()
    {
    }

    public ActionForward execute(ActionMapping mappings, ActionForm form, HttpServletRequest request, HttpServletResponse response)
    {
        UserInfo userInfo = (UserInfo)request.getSession().getAttribute("userInfo");
        TranUtil ts = new TranUtil();
        HashMap hm = new HashMap();
        String projectID = request.getParameter("projectID");
        // One Date instance is used for both VOs, so they carry the same modification time.
        Date date = new Date();
        CalendarVO vo = new CalendarVO();
        vo.setProjectID(projectID);
        vo.setProjectID(projectID);
        vo.setModifyDate(date);
        // The session user id must be numeric; it is parsed outside the try.
        vo.setModifyPerson(Integer.parseInt(userInfo.getUserID()));
        CalendarItemVO voItem = new CalendarItemVO();
        voItem.setStartDate(request.getParameter("startDate"));
        voItem.setEndDate(request.getParameter("endDate"));
        voItem.setRemark(request.getParameter("priority"));
        voItem.setModifyDate(date);
        voItem.setModifyPerson(Integer.parseInt(userInfo.getUserID()));
        // calendarType must be present and numeric, because this parse is outside the try.
        voItem.setCalendarType(Integer.parseInt(request.getParameter("calendarType")));
        // calendarid must be present; an empty value leaves the item's calendar id unset. For
        // example, "" skips the call, while "4" sets it to 4.
        if(!request.getParameter("calendarid").equals(""))
            voItem.setCalendarId(Integer.parseInt(request.getParameter("calendarid")));
        // This replaces the value set from priority, so the item carries the remark parameter.
        voItem.setRemark(request.getParameter("remark"));
        hm.put("calendar", vo);
        hm.put("item", voItem);
        try
        {
            // Any exception from the call is caught below and forwarded to "error" with its
            // message.
            CommandResponse commandResponse = ts.doProcess(hm, "addProjectCalendar", "projectProcessService", userInfo);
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
            request.setAttribute("projectID", projectID);
            return mappings.findForward("success");
        }
        catch(Exception e)
        {
            request.setAttribute("errorMessage", "\u672A\u77E5\u7684\u9519\u8BEF\u4FE1\u606F!" + e.getMessage());
            return mappings.findForward("error");
        }
    }
}
