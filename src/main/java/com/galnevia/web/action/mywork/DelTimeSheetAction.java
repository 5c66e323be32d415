/*
 * Deletes one timesheet entry. valueStr is split into task, project and timesheet IDs on a
 * MyTaskTimesheetVO, and the startDate and endDate parameters are parsed as yyyy-MM-dd dates. All
 * three go in a map to the deltimesheet command of myWorkService. Failure responses and
 * CommandException forward to "error" with a message; otherwise the "delTimeSheet" forward is
 * returned.
 */
package com.galnevia.web.action.mywork;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.mywork.vo.MyTaskTimesheetVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class DelTimeSheetAction extends Action {

	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws ParseException {
		HttpSession session = request.getSession();
		 TranUtil tran = new TranUtil();
			UserInfo uInfo = (UserInfo) session.getAttribute("userInfo");
			SimpleDateFormat df = new SimpleDateFormat();      
			df.applyPattern("yyyy-MM-dd");
			// Both dates are parsed before the try block. Text not matching yyyy-MM-dd therefore
			// makes execute throw ParseException rather than forward to "error".
			String startDate = request.getParameter("startDate");
			String endDate = request.getParameter("endDate");
			String valueStr = request.getParameter("valueStr");
			// valueStr has the form "taskid_projectid_timesheetid"
			String str[] = valueStr.split("_");
			MyTaskTimesheetVO vo = new MyTaskTimesheetVO();
			// For "101_7_55" this gives taskid 101, projectid 7 and timesheetid 55. Fewer than
			// three parts, or a non-numeric part, throws before any command runs.
			vo.taskid = new Long(str[0]);
			vo.projectid = new Long(str[1]);
			vo.timesheetid = new Long(str[2]);
			ArrayList alist = new ArrayList();
			alist.add(vo);
			HashMap map = new HashMap();
			map.put("startdate", df.parse(startDate));
			map.put("enddate", df.parse(endDate));
			map.put("tasklist", alist);
		// Only CommandException is caught here; other runtime exceptions from doProcess leave
		// execute.
		try {
			CommandResponse resp = tran.doProcess(map, "deltimesheet",
					"myWorkService", uInfo);
			if(resp == null){
				request.setAttribute("errorMessage","没有完成调用");
				return mapping.findForward("error") ;
			}
			else if (resp.getFailFlag()) {
				request.setAttribute("errorMessage","调用错误信息!"+resp.getRetMsg());
				return mapping.findForward("error") ;
			}
			else if (resp.getIsException()) {
				request.setAttribute("errorMessage","调用异常信息!"+resp.getRetMsg());
				return mapping.findForward("error") ;
			}
			resp.getData();
		} catch (CommandException ce) {
			request.setAttribute("errorMessage", "未知的错误信息!" + ce.getMessage());
			return mapping.findForward("error");
		}
		return mapping.findForward("delTimeSheet");
	}

}
