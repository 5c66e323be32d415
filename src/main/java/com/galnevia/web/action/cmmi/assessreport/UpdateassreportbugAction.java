/*
 * Struts action that updates one defect entry of an assessment report from posted form fields. It
 * parses the project and report ids, copies every field into an AssessreportbugVO, and sends that
 * object with the project id to the "updateassportbugVO" command of "assessReportService" through
 * TranUtil.doProcess. Each of these forwards to "error" with a message: a null response, a set
 * fail flag, a set exception flag, or a CommandException. Otherwise the report id, project id and
 * the response's display flag become request attributes for the "success" view.
 */
package com.galnevia.web.action.cmmi.assessreport;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.cmmi.assessreport.vo.AssessreportbugVO;
import com.galnevia.process.system.riskConfig.bean.CommonUtilFunction;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class UpdateassreportbugAction extends Action {

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
		TranUtil oTranUtil = new TranUtil();
		HashMap oCtx = new HashMap();
		// projectID and assessreportid default to 0 when their parameter is absent or empty. A
		// non-numeric value throws NumberFormatException, which leaves execute, since only
		// CommandException is caught below.
		int projectID =0;
		
		if((request.getParameter("projectID"))!=null && !request.getParameter("projectID").equals(""))
		{//获得软件项目ID	
			projectID = Integer.parseInt(request.getParameter("projectID"));
		}
		int assessreportid = 0;
		if(request.getParameter("assessreportid")!=null && !request.getParameter("assessreportid").equals(""))
		{//获得评审报告id
			assessreportid = Integer.parseInt(request.getParameter("assessreportid"));
		}
		
		// bugID has no default: it must be present and numeric, because Integer.parseInt throws on
		// null or an empty string.
		int bugid = Integer.parseInt(request.getParameter("bugID"));
		String bugtype = request.getParameter("bugtype");		
		String buglocation = request.getParameter("buglocation");		
		String remark = request.getParameter("remark");		
		String bugpropose = request.getParameter("bugpropose");		
		String checklist = request.getParameter("checklist");		
		String bugserious = request.getParameter("bugserious");		
		String bugcategory = request.getParameter("bugcategory");		
		String findperson = request.getParameter("findperson");		
		String modifyperson = request.getParameter("modifyperson");
		String checkperson = request.getParameter("checkperson");
		String planworkload = request.getParameter("planworkload");
		String expire = request.getParameter("expire");
		String actualworkload = request.getParameter("actualworkload");
		String state = request.getParameter("state");
		
		AssessreportbugVO oAssessreportbugVO = new AssessreportbugVO();
		
		oAssessreportbugVO.setBugid(bugid);
		
		oAssessreportbugVO.setAssessreportid(assessreportid);
		
		// Numeric fields are converted through the CommonUtilFunction helpers. Text fields are
		// stored exactly as received, which is null when the parameter is missing.
		oAssessreportbugVO.setBugtype(CommonUtilFunction.parseInt(bugtype));
		
		oAssessreportbugVO.setBuglocation(buglocation);
		
		oAssessreportbugVO.setRemark(remark);
		
		oAssessreportbugVO.setBugpropose(bugpropose);
		
		oAssessreportbugVO.setChecklist(checklist);
		
		oAssessreportbugVO.setBugserious(CommonUtilFunction.parseInt(bugserious));
		
		oAssessreportbugVO.setBugcategory(CommonUtilFunction.parseInt(bugcategory));
		
		oAssessreportbugVO.setFindperson(findperson);
		
		oAssessreportbugVO.setModifyperson(modifyperson);
		
		oAssessreportbugVO.setCheckperson(checkperson);
		
		oAssessreportbugVO.setPlanworkload(CommonUtilFunction.parseFloat(planworkload));
		
		oAssessreportbugVO.setExpire(expire);
		
		oAssessreportbugVO.setActualworkload(CommonUtilFunction.parseFloat(actualworkload));
		
		oAssessreportbugVO.setState(CommonUtilFunction.parseInt(state));
		
		oCtx.put("vo",oAssessreportbugVO);
		// The project id travels in the context beside the VO, because the VO itself carries only
		// the report id.
		oCtx.put("projectID",new Integer(projectID));
		
		CommandResponse res = null;
		
		try {

			//调用域对象的方法
			res = oTranUtil.doProcess(oCtx,"updateassportbugVO","assessReportService",userInfo);

			//根据res进行不同的转向
			if (res==null)
			{
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}
			// The response is tested for null first, so getFailFlag and getIsException are never
			// called on a null reference.
			if (res.getFailFlag())
			{
				request.setAttribute("errorMessage", "调用错误信息!"+res.getRetMsg());
				return mapping.findForward("error");
			}
			if (res.getIsException())
			{
				request.setAttribute("errorMessage", "调用异常信息!"+res.getRetMsg());
				return mapping.findForward("error");
			}
			
			res.getData();
			
			//获得返回的projectID值
			request.setAttribute("assessreportid",new Integer(assessreportid));			
			// These ids are the values parsed from the request above, 0 when absent, not values
			// returned by the service.
			request.setAttribute("projectID",new Integer(projectID));	
			// Only the display flag is taken from the command response, wrapped as an Integer.
			request.setAttribute("displayFlag",new Integer(res.getDisplayFlag()));
		
		} catch (CommandException ex) {
			// A CommandException thrown by doProcess also ends at "error", with its message
			// appended to the text.
			request.setAttribute("errorMessage", "未知的错误信息!"+ex.getMessage());
			return mapping.findForward("error");
		}
		
		return mapping.findForward("success");
	}
}
