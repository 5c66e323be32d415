/*
 * Gathers a node's fields from request parameters into a PhaseVO and derives several values: the
 * parent id, the mandatory and fixed-workflow flags, and any missing plan start or end date. It
 * sends the VO with projectID to the "insertPhaseInfo" operation of "phaseManageService" through
 * TranUtil. On success it echoes the inputs and the returned phaseUID as request attributes and
 * forwards to "success". A null response, a fail flag, an exception flag or a CommandException
 * each set errorMessage and forward to "error". getNull turns blank date parameters into null so
 * the date-filling step can tell which dates are missing.
 */
package com.galnevia.web.action.phase;

import com.galnevia.business.utils.DateUtil;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.riskConfig.bean.CommonUtilFunction;
import com.galnevia.process.wbs.phase.vo.PhaseVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class InsertPjPhaseInfoAction extends Action {
	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute(
				"userInfo");
		TranUtil tu = new TranUtil();
		DateUtil du = new DateUtil();
		String currentTime = du.getTimeNow(new Date());
 
        //用户
		int personid = Integer.parseInt(userInfo.getUserID());
		String methodtemplateid = request.getParameter("methodTemplateID");
		
		String phaseid = request.getParameter("phaseID");
		String savetype = request.getParameter("savetype");
		String phaseName = request.getParameter("phaseName");//节点名字
		String description = request.getParameter("description");
		String remark = request.getParameter("remark");
		String phaseOrStep = request.getParameter("phaseOrStep");
		// A project node ("0") and the "top" marker both force phaseid to "-1"; phaseOrStep must
		// be present, since equals is called on it.
		if(phaseOrStep.equals("0")){
			phaseid = "-1";
		}
		if (phaseid.equalsIgnoreCase("top")) {
			phaseid="-1";
		}
		String ismantory = request.getParameter("ismantory");
		// Only an exact "0" is kept; null or any other value makes the node mandatory ("1").
		if(ismantory == null||!ismantory.equals("0")){
			ismantory = "1";
		}
		String fixworkflow = request.getParameter("fixworkflow");
		String projectID = request.getParameter("projectID");		

		String delayreason = request.getParameter("delayreason");
		String strategy = request.getParameter("strategy");
		String remark2 = request.getParameter("remark2");

		PhaseVO vo = new PhaseVO();
		vo.modifydate = currentTime;//重置修改时间
		vo.modifyperson = personid;//修改人员
		vo.methodtemplateid = CommonUtilFunction.parseInt(methodtemplateid);
		vo.phaseid = CommonUtilFunction.parseInt(phaseid);
		vo.phasename = phaseName;
		vo.description = description;
		vo.remark = remark;
		vo.phaseorstep = CommonUtilFunction
				.parseInt(phaseOrStep);
		vo.percent = CommonUtilFunction.parseDouble(request
				.getParameter("percent"));//权重
		vo.planstartdate = this.getNull(request
				.getParameter("planStartDate"));
		// The start date is used only when planEndDate is absent altogether; a present but blank
		// planEndDate becomes null through getNull and is then filled in below.
		if (request.getParameter("planEndDate")==null) {
			vo.planenddate = this.getNull(request.getParameter("planStartDate"));
		} else {
			vo.planenddate = this.getNull(request
					.getParameter("planEndDate"));
		}
		vo.actualstartdate = this.getNull(request
				.getParameter("actualStartDate"));
		// Actual dates get the same fallback but are not filled in by the block below.
		if (request.getParameter("actualEndDate")==null) {
			vo.acutalenddate = this.getNull(request.getParameter("actualStartDate"));
		} else {
			vo.acutalenddate = this.getNull(request.getParameter("actualEndDate"));
		}
		// Only one plan date is ever derived, from the other one. If parsing fails, the
		// ParseException is swallowed and the missing date stays null.
		try {
			//若开始日期是null即为空，结束日期不为空，则自动加上开始日期
			if (vo.planstartdate == null && vo.planenddate!=null) {
				//计划开始时间早一天
				Date  date = DateUtil.convertStringToDate(vo.planenddate);
				// Date.setDate is lenient, so an end date on the 1st of a month gives a start on
				// the last day of the previous month.
				int day=date.getDate()-1;
				date.setDate(day);
				vo.planstartdate = DateUtil.getDateTime("yyyy-MM-dd", date);
				
			}
			if (vo.planstartdate != null && vo.planenddate==null) {
				//计划结束时间晚一天
				Date  date = DateUtil.convertStringToDate(vo.planstartdate);
				// In the same way, a start date on the last day of a month gives an end date on
				// the 1st of the next month.
				int day=date.getDate()+1;
				date.setDate(day);
				vo.planenddate = DateUtil.getDateTime("yyyy-MM-dd", date);
				
			}
		} catch (ParseException e1) {
		}
		// Completion is submitted as a percentage and stored as a fraction, e.g. 75 becomes 0.75.
		vo.completepercent = CommonUtilFunction.parseDouble(request
				.getParameter("completepercent"))/100;
		vo.planworkload = CommonUtilFunction.parseDouble(request
				.getParameter("planWorkload"));//计划工作量
		vo.actualWorkload = CommonUtilFunction.parseDouble(request
				.getParameter("actualWorkload"));
		vo.planpercent = CommonUtilFunction.parseDouble(request
				.getParameter("planpercent"));//计划权重
		vo.actualpercent = CommonUtilFunction.parseDouble(request
				.getParameter("actualpercent"));//实际权重
		vo.phasestatus = CommonUtilFunction.parseInt(request
				.getParameter("phaseStatue"));
		vo.ismantory = Integer.parseInt(ismantory);
		vo.delayreason = delayreason;
		vo.strategy = strategy;
		vo.remark2 = remark2;
		// The raw parameter is checked here, so "top" gives parent 0; otherwise the possibly
		// rewritten phaseid is parsed, which is "-1" for a project node until the override below.
		if ("top".equalsIgnoreCase(request.getParameter("phaseID"))) {
			vo.parentphaseid = 0;
		} else {
			vo.parentphaseid = Integer.parseInt(phaseid);
		}
		// Only an exact "1" enables fixed workflow; null or anything else gives 0.
		if(fixworkflow!=null&&fixworkflow.equals("1")){
			vo.fixworkflow = 1;
		}else{
			vo.fixworkflow = 0;
		}
		//如果是项目
		if(phaseOrStep.equals("0")){
			vo.parentphaseid = 0;
		}
		vo.projectid = CommonUtilFunction
		.parseLong(request.getParameter("projectID"));
		
		HashMap params = new HashMap();
		// The project id travels twice: as the raw string here and as a parsed long inside the VO.
		params.put("projectID", projectID);
		params.put("phaseInfo", vo);
		try {
			//调用保存结点信息的流程
			CommandResponse cr = tu.doProcess(params, "insertPhaseInfo",
					"phaseManageService", userInfo);
			// The checks run in this order: null response, then fail flag, then exception flag.
			// Each one stops with the "error" forward before data is read.
			if (cr == null) {
				request.setAttribute("errorMessage", "没有完成调用");
	            return mapping.findForward("error");
			}	
			if (cr.getFailFlag()){
				request.setAttribute("errorMessage", "调用错误信息!"+cr.getRetMsg());
	            return mapping.findForward("error");
			}
			if (cr.getIsException()){
				request.setAttribute("errorMessage", "调用异常信息!"+cr.getRetMsg());
		    	return mapping.findForward("error");		    
			}
			
			HashMap data = cr.getData();
			request.setAttribute("methodTemplateID", methodtemplateid);
			// This is the normalised id, so "top" and project nodes are echoed back as "-1".
			request.setAttribute("phaseID", phaseid);
			request.setAttribute("savetype", savetype);
			request.setAttribute("phaseName", phaseName);
			request.setAttribute("phaseOrStep", phaseOrStep);
			request.setAttribute("projectID", projectID);
			//无论是阶段、阶段b、步骤，都把各自产生的uuid告诉前台，给节点赋值、插入修改id和名字
			request.setAttribute("phaseUID", data.get("phaseUID"));
		}catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!"+e.getMessage());
            return mapping.findForward("error");
		}
		return mapping.findForward("success");
	}
	/**
	 * Returns null for a null or whitespace-only value and otherwise the trimmed text, e.g. " 2020
	 * " gives "2020" and "   " gives null.
	 */
	public String getNull(String str) {
		if (str == null) {
			return null;
		}
		if (str.trim().equals("")) {
			return null;
		}
		return str.trim();
	}
}
