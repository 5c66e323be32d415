/*
 * Shows a project's phase list filtered by phaseType. When the "work" parameter is "1", it first
 * turns each submitted row into an UPDATE of pj_phase that sets the plan workload and the plan
 * start and end dates. It calls "getProjectPhase" on "phaseIncomeManageService" through TranUtil
 * with the filter, the project id, the work flag and any update statements. It sets displayFlag
 * from the response, then reads the "form" entry back out of the same params map, stamps phaseType
 * on it and exposes it as phaseIncomeListForm. Each failure sets errorMessage and forwards to
 * "error".
 */
package com.galnevia.web.action.phase;

import com.galnevia.business.utils.DateUtil;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.wbs.phase.bean.PhaseIncomeList;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.text.ParseException;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 调阶段登记列表Action
 */
public class PhaseIncomeListAction extends Action {
	private PhaseIncomeList phaseIncomeListForm;
	
	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		UserInfo userinfo = (UserInfo)request.getSession().getAttribute("userInfo");
		TranUtil tu = new TranUtil();
		
		String phaseType = request.getParameter("phaseType");
		String projectID = request.getParameter("projectID");
	    HashMap params = new HashMap();
	    
		//初始化直接为2
		String countwork=request.getParameter("work");
		// A missing or empty value means first entry and becomes "2"; only "1" builds updates.
		if (countwork == null||countwork.equals("")) {
			countwork="2";
		}
		//不是初始化进入该节点界面,就是修改的时候
		if(countwork.equals("1")){
			//获取修改的参数
			String[] phaseIDs;
			String[] startDates;
			String[] endDates;
			String[] planworkloads;
			// The four arrays are read by the same index, so entry i of startDate, endDate and
			// planWorkload belongs to the i-th phaseId.
			phaseIDs=request.getParameterValues("phaseId");
			startDates=request.getParameterValues("startDate");
			endDates=request.getParameterValues("endDate");
			planworkloads= request.getParameterValues("planWorkload");
			//拼接sql语句，用于更新数据库
			String[] updateSQL= new String[phaseIDs.length];
			try {
				for(int i=0;i<phaseIDs.length;i++){
					// Each value is checked before it goes into the SQL text. The workload is
					// parsed as a number, each date is re-parsed and re-formatted as yyyy-MM-dd,
					// and the id is parsed as a long, e.g. id " 42 " becomes 42.
					updateSQL[i]="update pj_phase set "
							+"planworkload = '"+ toNumberText(planworkloads[i]) + "'"
							+", planstartdate = "+DateUtil.convertDate(toDateText(startDates[i]))+""
							+", planenddate = "+DateUtil.convertDate(toDateText(endDates[i]))+""
						+" where phaseid = "+Long.parseLong(phaseIDs[i].trim())+" ";
				}
			} catch (NumberFormatException e) {
				request.setAttribute("errorMessage", "未知的错误信息!"+e.getMessage());
				return mapping.findForward("error");
			} catch (ParseException e) {
				request.setAttribute("errorMessage", "未知的错误信息!"+e.getMessage());
				return mapping.findForward("error");
			}
		    // "updateSql" is present in params only when work is "1".
		    params.put("updateSql", updateSQL);
		}
	   
	    //确定工作项树需要的参数
	    tu.setProjectId(Integer.parseInt(projectID));	
	    //phaseType、1为已完成阶段，2为进行中阶段，3为计划中阶段，初始化的时候为3			
		if(phaseType==null){
			request.setAttribute("phaseType","3");
			phaseType = "3";
		}else{
			request.setAttribute("phaseType", phaseType);
		}
		//传递到后台
		params.put("phaseType", phaseType);
	    params.put("projectID", projectID);
	    params.put("countwork", countwork);//是否改变计划工作量标识
		
	    try {
			CommandResponse cr = tu.doProcess(params, "getProjectPhase",
					"phaseIncomeManageService", userinfo);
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
			//获取returnBean里的参数displayFlag，来确定前台是否显示修改按钮
			String displayFlag = String.valueOf(cr.getDisplayFlag());
			if(!displayFlag.equals("1")&&phaseType.equals("3")){
				request.setAttribute("displayFlag", "able");
			}else{
				request.setAttribute("displayFlag", "disabled");
			}			
		} catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!"+e.getMessage());
		    return mapping.findForward("error");
		}
		//获取reBean的form，用于显示左方节点列表树		
		PhaseIncomeList phaseIncomeListForm=(PhaseIncomeList)params.get("form"); 
		phaseIncomeListForm.setPhaseType(Integer.parseInt(phaseType));
		request.setAttribute("phaseIncomeListForm", phaseIncomeListForm);
		
        return mapping.findForward("success");
	}
	
	public PhaseIncomeListAction() {
		
	}

	/**
	 * A null or blank value is returned unchanged. Otherwise Double.parseDouble serves only as a
	 * check that throws NumberFormatException, and the trimmed text is returned, e.g. " 12.5 "
	 * gives "12.5".
	 */
	private static String toNumberText(String value) {
		if (value == null || value.trim().equals("")) {
			return value;
		}
		Double.parseDouble(value.trim());
		return value.trim();
	}

	/**
	 * A null or blank value is returned unchanged. Otherwise the value is parsed as yyyy-MM-dd and
	 * formatted back into the same pattern, and a ParseException passes to the caller.
	 */
	private static String toDateText(String value) throws ParseException {
		if (value == null || value.trim().equals("")) {
			return value;
		}
		return DateUtil.getDateTime("yyyy-MM-dd", DateUtil.convertStringToDate("yyyy-MM-dd", value.trim()));
	}
	
	/** 
	 * @return the phaseIncomeListForm
	 */
	public PhaseIncomeList getPhaseIncomeListForm() {
		return phaseIncomeListForm;
	}

	/** 
	 * @param phaseIncomeListForm the phaseIncomeListForm to set
	 */
	public void setPhaseIncomeListForm(PhaseIncomeList phaseIncomeListForm) {
		this.phaseIncomeListForm = phaseIncomeListForm;
	}


	
}
