/*
 * Creates a resource-task record from the submitted form. Scalar fields are parsed into a
 * ResqTaskInfoVO stamped with the current time and the session user as modifier. The parallel
 * userID and percent arrays become assignments, with the in-charge user flagged, and the email
 * recipients are attached. The VO and the characteristic list go to insertResTaskInfo on
 * resqTaskService, and on success the returned taskID and the projectID feed the "success"
 * forward. Parsing happens before the try, so parse errors are not caught.
 */
package com.galnevia.web.action.task;

import com.galnevia.business.utils.DateUtil;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.share.ObjectCharac;
import com.galnevia.process.wbs.task.vo.ResqTKAssigmentVO;
import com.galnevia.process.wbs.task.vo.ResqTaskInfoVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class InsertResTaskInfoAction extends Action {

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		HttpSession session = request.getSession();
		TranUtil tran = new TranUtil();		
		UserInfo userinfo = (UserInfo) session.getAttribute("userInfo");
		
		DateUtil dt = new DateUtil();	
		Date d = new Date();
		String modifydate = dt.getTimeNow(d);		

		String projectID = request.getParameter("projectID");
		String taskID = request.getParameter("taskID");
		String taskName = request.getParameter("taskName");
		String planstartdate = request.getParameter("planstartdate");
		String planenddate = request.getParameter("planenddate");		
		String workload = request.getParameter("workload");
		String projectName = request
				.getParameter("projectName");
		String parentTaskID = request
				.getParameter("parentTaskID");
		String sendEmail = request.getParameter("sendEmail");
		String message = request.getParameter("message");
		
		String incharge = request.getParameter("incharge");
		// A missing message becomes an empty string; the other text fields may stay null.
		if(message==null) message="";
		ResqTaskInfoVO rtask = new ResqTaskInfoVO();
		rtask.setTaskID(Integer.parseInt(taskID));
		rtask.setProjectID(Integer.parseInt(projectID));
		
		rtask.setTaskName(taskName);
		rtask.setProjectName(projectName);
		rtask.setPlanStartDate(planstartdate);
		rtask.setPlanEndDate(planenddate);
		rtask.setWorkload(Integer.parseInt(workload));
		rtask.setMessage(message);
		rtask.setParentTaskID(Integer.parseInt(parentTaskID));
		rtask.setModifyDate(modifydate);
		rtask.setModifyPerson(Integer.parseInt(userinfo.getUserID()));
		
		// Only the presence of sendEmail matters: any value, even an empty one, sets send to 1.
		if(sendEmail==null){
			rtask.setSend(0);
		}else{
			rtask.setSend(1);
		}
		
		String[] userID = request.getParameterValues("userID");
		String[] percent = request.getParameterValues("percent");
		String[] sendemailUserId=request.getParameterValues("sendUserID");
		
		// The in-charge ID and the assignment list are set only when at least one userID was
		// posted.
		if (userID != null) {
			ArrayList rrsList=new ArrayList();
			
			// With no incharge parameter the in-charge ID is 0, so no assignment is flagged unless
			// a user ID is 0.
			if(incharge==null){
				rtask.setIncharge(0);
			}else{
				rtask.setIncharge(Integer.parseInt(incharge));
			}
			
			// userID and percent are read as parallel arrays by index, so percent needs at least
			// as many entries as userID. For example, userID=[5,7] and percent=[60,40] give user 5
			// at 60.0 and user 7 at 40.0.
			for (int i = 0 ; i<userID.length; i++) {
				ResqTKAssigmentVO rt = new ResqTKAssigmentVO();
				rt.setUserID(Integer.parseInt(userID[i]));
				rt.setPercent(Double.parseDouble(percent[i]));				
				
				// Each assignment whose user ID equals the in-charge ID gets incharge 1. For
				// example, incharge=7 marks user 7.
				if(rtask.getIncharge()==rt.getUserID()){
					rt.setIncharge(1);
				}else{
					rt.setIncharge(0);
				}

				rrsList.add(rt);
			}
			rtask.setResourcelist(rrsList);
		}

		// Recipient IDs are kept as strings in the order they were submitted.
		if(sendemailUserId != null) {
			ArrayList emails = new ArrayList();
			for(int i=0; i< sendemailUserId.length; i++) {
				emails.add(sendemailUserId[i]);
			}
			rtask.setSendEmaliUserID(emails);
		}

		HashMap map = new HashMap();
		map.put("vo", rtask);
		map.put("characList", ObjectCharac.getCharacListFromRequest(request,userinfo));

		try {
			CommandResponse cr = tran.doProcess(map, "insertResTaskInfo","resqTaskService", userinfo);
			
			if(cr == null){
				request.setAttribute("errorMessage","没有完成调用");
				return mapping.findForward("error");
			}else if(cr.getFailFlag()){
				request.setAttribute("errorMessage","调用错误信息!" + cr.getRetMsg() );
				return mapping.findForward("error");
			}else if(cr.getIsException()){
				request.setAttribute("errorMessage","调用异常信息!" + cr.getRetMsg());
				return mapping.findForward("error");
			}

			HashMap m = cr.getData();
			// The taskID attribute is the ID the service returns, not the posted taskID.
			request.setAttribute("taskID", (String)m.get("taskID"));
			request.setAttribute("projectID",projectID);
				
			return mapping.findForward("success");
			
		} catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!"+ e.getMessage());
			return mapping.findForward("error");
		}

	}
}
