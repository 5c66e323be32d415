/*
 * Builds a task-set record from request parameters and stamps it with the session user's ID and
 * the current time. It sends the record, with the raw type ID, to the "insertTsInfo1" command of
 * "tasksService" through TranUtil. A null response, a fail flag or an exception flag each store a
 * message under "errorMessage" and forward to "error". Otherwise the submitted tsID is put back on
 * the request and "success" is forwarded.
 */
package com.galnevia.web.action.system.tasks;

import com.galnevia.business.utils.DateUtil;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.tasks.vo.TSInfoVO;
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

public class TestInsertTsInfoAction extends Action {
	
	public ActionForward execute(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response) {
		UserInfo userInfo=(UserInfo)request.getSession().getAttribute("userInfo");
		DateUtil dateUtil=new DateUtil();
		String toDay = dateUtil.getTimeNow(new Date());//获得系统时间;
		
		 //传参
		int CreateDutyperID=Integer.parseInt(userInfo.getUserID());
		TranUtil controller = new TranUtil();
		CommandResponse cResponse = null; //命令响应
		String tsID=request.getParameter("tsID");
		String tscode=request.getParameter("tscode");
		String tsname=request.getParameter("tsname");
		String remark=request.getParameter("remark");
		String owner=request.getParameter("owner");
		String projectID=request.getParameter("projectID");
		String departmentID=request.getParameter("departmentID");
		String tstypeID=request.getParameter("tstypeID");
		
		TSInfoVO vo=new TSInfoVO();
		// tsID, owner, projectID and departmentID must be integer strings, because
		// Integer.parseInt throws NumberFormatException on null or non-numeric input and only
		// CommandException is caught below.
		vo.setTsid(Integer.parseInt(tsID));
		vo.setTsname(tsname);
		vo.setTscode(tscode);
		vo.setRemark(remark);
		vo.setOwner(Integer.parseInt(owner));
		vo.setProjectid(Integer.parseInt(projectID));
		vo.setDepartmentid(Integer.parseInt(departmentID));
		vo.setCreateperson(CreateDutyperID);
		vo.setCreatedate(toDay);
		
		HashMap setMap = new HashMap();
		setMap.put("vo", vo);
		// tstypeID is passed as a raw string beside the VO, so it can be null when the parameter
		// is missing.
		setMap.put("tstypeID", tstypeID);
		try {
			cResponse = controller.doProcess(setMap, "insertTsInfo1","tasksService",userInfo);
			if(cResponse == null) {
				request.setAttribute("errorMessage","没有完成调用");
				return mapping.findForward("error"); // 转到错误页面
			}
			if(cResponse.getFailFlag()) {
				request.setAttribute("errorMessage","调用错误信息!" + cResponse.getRetMsg());
			    return mapping.findForward("error"); // 转到错误页面
			}
			if(cResponse.getIsException()) {
				request.setAttribute("errorMessage","调用异常信息!" + cResponse.getRetMsg());
				return mapping.findForward("error"); // 转到错误页面
			}
			HashMap retMap = cResponse.getData();
			 // The success page gets the tsID from the request, not any ID from the response data.
			 request.setAttribute("tsID",tsID);
			 return mapping.findForward("success");
		}catch(CommandException ce) {
			request.setAttribute("errorMessage","未知的错误信息!" + ce.getMessage());
			return mapping.findForward("error"); // 转到错误页面
		}	
	}

}
