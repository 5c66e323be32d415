/*
 * Deletes one calendar item. The id comes from the request parameter "radiobutton", is wrapped in
 * a CalendarItemVO under calendarItemVOToDel, and is passed to removeCalendarItem of
 * calendarItemService. Command failures set errorMessage and forward to "error" in the same order
 * as the other calendar actions.
 */
package com.galnevia.web.action.system.workcalendar;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.workcalendar.calendaritem.vo.CalendarItemVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class DelCalendarItemAction extends Action {
	public ActionForward execute(ActionMapping mapping,
                                 ActionForm form,
                                 HttpServletRequest request,
                                 HttpServletResponse response) {

			UserInfo userInfo = (UserInfo) (request.getSession().getAttribute("userInfo"));
			TranUtil controller = new TranUtil();
			HashMap params = new HashMap();
			CalendarItemVO civo = new CalendarItemVO();
			// Only the item id is set on the value object, and a missing or non-numeric
			// "radiobutton" parameter makes Integer.parseInt throw before the service is called.
			civo.setItemId(Integer.parseInt(request.getParameter("radiobutton")));
			params.put("calendarItemVOToDel", civo);
			/**
			 * 调用WebController处理类调度command
			 */
			CommandResponse cmdReturnbase = null;
			try {
				cmdReturnbase = controller.doProcess(params, "removeCalendarItem", "calendarItemService", userInfo);
				// A null response from doProcess counts as an incomplete call, not as success, so
				// it takes the error path too.
				if (cmdReturnbase == null) {
					request.setAttribute("errorMessage", "没有完成调用");
					return mapping.findForward("error");
				}
				if (cmdReturnbase.getFailFlag() == true) {
					request.setAttribute("errorMessage", "调用错误信息!" + cmdReturnbase.getRetMsg());
					return mapping.findForward("error");
				} else if (cmdReturnbase.getIsException()) {
					request.setAttribute("errorMessage", "调用异常信息!" + cmdReturnbase.getRetMsg());
					return mapping.findForward("error");
				}
			} catch (CommandException ex) {
				request.setAttribute("errorMessage", "未知的错误信息!" + ex.getMessage());
				return mapping.findForward("error");
			}

			return mapping.findForward("sucess");

		}
}
