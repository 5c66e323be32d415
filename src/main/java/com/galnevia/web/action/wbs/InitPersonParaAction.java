/*
 * Prepares the cost-management staffing page. It picks a service queue and target id from the
 * request, then runs the "initPara" command through TranUtil. If the command fails it forwards to
 * "error" with a message. Otherwise it copies the display flag, current year, year list and
 * category list into request attributes. It also reads a button-disable flag from dictionary
 * parameters and forwards to "success".
 */
package com.galnevia.web.action.wbs;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.parameter.DictionaryPara;
import com.galnevia.parameter.ParaInfo;
import com.galnevia.parameter.ParameterManager;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * <p>Title: 成本管理---定员定编</p>
 *
 */
public class InitPersonParaAction extends Action
{
	public InitPersonParaAction(){

	}

	public ActionForward execute(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response)
	{
		UserInfo userInfo = (UserInfo)request.getSession().getAttribute("userInfo");
		TranUtil util=new TranUtil();
		String projectID=request.getParameter("projectID");
		String wbstype=request.getParameter("wbsType");
		HashMap map = null;
		map=new HashMap();
		map.put("costtype","成本");
		map.put("wbstype",wbstype);
		String projectType_Condition= request.getParameter("projectType");
		String queue_name="projectCostService";
		// A wbsType of "true" selects the project queues, and a projectType of "0" among them
		// selects the combo queue. Any wbsType other than "true" or "dept" keeps the default queue
		// and sets no id.
		if(wbstype.equals("true")){
			if(projectType_Condition.equals("0")){
				queue_name="projectCostService_projectcombo_person";
			}
			else{
				queue_name="projectCostService_project_person";
			}
			// A non-numeric projectID throws NumberFormatException, which the CommandException
			// handler below does not catch.
			util.setProjectId(Integer.parseInt(projectID));
		}
		else if(wbstype.equals("dept")){
			queue_name="projectCostService_dept_person";
			// In department mode the projectID parameter carries the department id.
			util.setDepartmentId(Integer.parseInt(projectID));
		}

		try
		{
			CommandResponse rb = util.doProcess(map,"initPara",queue_name,userInfo);
			if (rb == null)
			{
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}
			if (rb.getFailFlag())
			{
				request.setAttribute("errorMessage", "调用错误信息!" + rb.getRetMsg());
				return mapping.findForward("error");
			}
			if (rb.getIsException())
			{
				request.setAttribute("errorMessage", "调用异常信息!" + rb.getRetMsg());
				return mapping.findForward("error");
			}
			//获得页面显示权限
			request.setAttribute("displayFlag", String.valueOf(rb.getDisplayFlag()));

			request.setAttribute("fyYear", rb.getData().get("currentyear"));
			request.setAttribute("fyList", (List)rb.getData().get("fyList"));
			request.setAttribute("typeList", (List)rb.getData().get("allCategoryList"));
			//增加按钮置灰的逻辑
			List compute_list=((DictionaryPara)ParameterManager.getInstance().getPara("DictionaryPara")).getValue("COMPUTE_BUTTON_DISABLE");
			String isgray="true";
			// Only the last entry's value survives the loop, and an empty list leaves "true". For
			// example, values "false" then "true" give "true".
			for(int i=0;i<compute_list.size();i++){
				isgray=((ParaInfo)compute_list.get(i)).value;
			}
			request.setAttribute("buttonDisable", isgray);
			return mapping.findForward("success");
		}
		catch (CommandException ex)
		{
			request.setAttribute("errorMessage", "未知的错误信息!" + ex.getMessage());
			return mapping.findForward("error");
		}

	}

}
