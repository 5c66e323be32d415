/*
 * Writes its result straight into the response body instead of forwarding. It parses the start and
 * end dates, the verified flag, a remark and a packed "vals" string, then sends them to the
 * "verifytimesheet" transaction of "myWorkService". Each semicolon-separated entry of "vals" adds
 * a task ID, a project ID, a user ID and an optional detail value. On success the text "success"
 * is printed; on a null, failed or exception response, or a CommandException, an error message is
 * printed instead. Each path returns null, so Struts forwards nowhere.
 */
package com.galnevia.web.action.mywork;

import com.galnevia.business.utils.DateUtil2;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ApprovalTimeSheetAction extends Action{

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response){
		HttpSession session = request.getSession();
		TranUtil tranUtil = new TranUtil();
		UserInfo userInfo = (UserInfo)session.getAttribute("userInfo");
		DateUtil2 dateUtil = new DateUtil2();
		
		Date startdate = null;
		Date enddate = null;
		String strdate = request.getParameter("startDate");
		startdate = dateUtil.parseDateDayFormat(strdate);
		strdate = request.getParameter("endDate");
		enddate = dateUtil.parseDateDayFormat(strdate);
		String verified = request.getParameter("verified");
		String remark = request.getParameter("remark");
		String amode = request.getParameter("amode");
		// The raw amode value is echoed back unchanged as a request attribute.
		request.setAttribute("amode",amode);
		// A missing remark becomes an empty string, so the service always gets a non-null remark.
		if (remark == null){
			remark = "";
		}
		String vals = request.getParameter("vals");
		
		ArrayList taskList = new ArrayList();
		ArrayList pjList = new ArrayList();
		Set userList = new HashSet();
		List timesheetdetailList = new ArrayList();

		// each entry: taskId_projectId_?_userId[_timesheetDetail]
		String[] valarr = vals.split(";");
		String userlog = "";
		// Entry "12_5_x_42_d9" adds task 12, project 5 and user 42, with "d9" as its detail; the
		// third field is never read. Task, project and detail lists stay aligned by index, while
		// userList is a set, so repeated user IDs collapse to one.
		for(int i = 0; i < valarr.length; i++){
			String[] arr = valarr[i].split("_");
			taskList.add(new Long(arr[0]));
			pjList.add(new Long(arr[1]));
			userList.add(new Integer(arr[3]));
			// An entry with only four fields gets an empty-string detail, which keeps the detail
			// list the same length and order as the task and project lists.
			if (arr.length > 4){
				timesheetdetailList.add(arr[4]);
			}else{
				timesheetdetailList.add("");
			}
		}
		HashMap dataMap = new HashMap();
		dataMap.put("startdate", startdate);
		dataMap.put("enddate", enddate);
		dataMap.put("userList", userList);
		// Only the exact string "0" means not verified; any other value, including an empty
		// string, is sent as true.
		if ( verified.equals("0") ){
			dataMap.put("verified", false);
		}else{
			dataMap.put("verified", true);
		}
		dataMap.put("remark", remark);
		dataMap.put("tasklist", taskList);
		dataMap.put("pjlist", pjList);
		dataMap.put("timesheetdetailList", timesheetdetailList);
		try {
			CommandResponse response1 = tranUtil.doProcess(dataMap,
					"verifytimesheet", "myWorkService", userInfo);

			if (response1 == null) {
				printMessage(response,"没有完成调用");
				return null;
			}
			if (response1.getFailFlag()) {
				printMessage(response,"调用错误信息!" + response1.getRetMsg());
				return null;
			}
			if (response1.getIsException()) {
				printMessage(response,"调用异常信息!" + response1.getRetMsg());
				return null;
			}
			response1.getData();
			request.setAttribute("type","1");
			// "success" is written as raw text, so the caller reads the body rather than following
			// a forward.
			response.getOutputStream().print("success");
		} catch (CommandException ce) {
			request.setAttribute("errorMessage", "未知的错误信息!" + ce.getMessage());
			printMessage(response,"未知的错误信息!" + ce.getMessage());
		} catch(IOException e){
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * Writes msg to the response output stream and only prints the stack trace of an IOException,
	 * so callers can return right after it.
	 */
	private void printMessage(HttpServletResponse response,String msg){
		try {
			response.getOutputStream().print(msg);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
