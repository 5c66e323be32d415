/*
 * Updates one item of a project's work calendar. execute builds a CalendarItemVO from the
 * startDate, endDate, calendarType, itemid and remark parameters and stamps it with the current
 * Date and the session user's ID. It sends the VO under the key "item" to the
 * updateProjectCalendar command of projectProcessService. After the null, fail and exception
 * checks pass, it sets projectID as a request attribute and forwards to "success". Any failed
 * check or caught exception forwards to "error" with a message.
 */
package com.galnevia.web.action.wbs;

import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.workcalendar.calendaritem.vo.CalendarItemVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.Date;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class UpdateProjectCalendarAction extends Action {
    public UpdateProjectCalendarAction() {
        super();
    }

    public ActionForward execute(ActionMapping mapping,
                                           ActionForm form,
                                           HttpServletRequest request,
                                           HttpServletResponse response) {
        HttpSession session = request.getSession();
        UserInfo userInfo = (UserInfo)session.getAttribute("userInfo");
        TranUtil util = new TranUtil();
        HashMap facadeMap = new HashMap();
        String projectID = request.getParameter("projectID");
        Date modifyDate = new Date();
        CalendarItemVO item = new CalendarItemVO();
        // Start and end dates are passed as the raw strings the client sent.
        item.setStartDate(request.getParameter("startDate"));
		item.setEndDate(request.getParameter("endDate"));
		item.setModifyDate(modifyDate);
		item.setModifyPerson(Integer.parseInt(userInfo.getUserID()));
		// calendarType, itemid and the user ID are parsed before the try. A missing or non-numeric
		// value therefore throws NumberFormatException out of execute rather than reaching the
		// "error" forward.
		item.setCalendarType(Integer.parseInt(request.getParameter("calendarType")));
		item.setItemId(Integer.parseInt(request.getParameter("itemid")));
		item.setRemark(request.getParameter("remark"));
		
		facadeMap.put("item",item);

		try {
			CommandResponse retMap = util.doProcess(facadeMap,
					"updateProjectCalendar", "projectProcessService", userInfo);
			if (retMap == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}
			if (retMap.getFailFlag()) {
				request.setAttribute("errorMessage",
						"调用错误信息!" + retMap.getRetMsg());
				return mapping.findForward("error");
			}
			if (retMap.getIsException()) {
				request.setAttribute("errorMessage",
						"调用异常信息!" + retMap.getRetMsg());
				return mapping.findForward("error");
			}

		
			request.setAttribute("projectID",projectID);
        } catch (Exception e) {
			request.setAttribute("errorMessage",
					"未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
        return mapping.findForward("success");
    }
}
