/*
 * Builds a cost-simulation count view for one project or department as a Struts action. execute
 * copies request parameters into a map and passes it to TranUtil.doProcess under the
 * "countRessimulation" command with the caller-supplied action name. On success it turns the
 * returned pjlist, upltlist and smltreslist into tree and view strings through FinanceXML and
 * forwards to "success". A fail flag, an exception flag, a null response or a thrown exception
 * each set "errorMessage" and forward to "error".
 */
package com.galnevia.web.action.wbs;

import com.galnevia.command.CommandResponse;
import com.galnevia.process.wbs.project.bean.FinanceXML;
import com.galnevia.process.wbs.project.vo.ProjectCostVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ShowCountDptResSimulViewAtion extends Action{

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		UserInfo userInfo = (UserInfo)request.getSession().getAttribute("userInfo");
		
		TranUtil commandTran = new TranUtil();
		String type = request.getParameter("type");     // 项目或部门
		String actionName = request.getParameter("actionName");  //跳转的action name
		

		
		HashMap params = new HashMap();
		params.put("costtype", "成本"); 
		// Any type other than "project" files the id under "deptid", so both cases use the same
		// projectORDeptID parameter.
		if(type.equals("project"))
		{
			params.put("projectid", request.getParameter("projectORDeptID"));
		}
		else 
			params.put("deptid", request.getParameter("projectORDeptID"));
		
		String dataType = request.getParameter("datatype");		
		// Only the presence of "all" matters, whatever its value; it replaces any datatype with
		// "-1".
		if(request.getParameter("all") != null)
			dataType = "-1";
		params.put("datatype", dataType);
		
		// flag_showtype mirrors the showtype value sent to the command and is reused later to
		// shape the tree.
		int flag_showtype = 0;
		if (request.getParameter("showtype") == null) {     //全部展示
			params.put("showtype", "0");
		} else {
			
			flag_showtype = 1;
			params.put("showtype", "1");
		}  
		
		
		
		params.put("smlttypeid", request.getParameter("smlttypeid"));
		params.put("uplttypeid", request.getParameter("uplttypeid"));
		params.put("fxld", request.getParameter("fxld"));
		
		params.put("startyear", request.getParameter("startyear"));
		params.put("endyear", request.getParameter("endyear"));
		
		
		
		try {
			
			
			
			CommandResponse cresponse = commandTran.doProcess(params,actionName, "countRessimulation", userInfo);

			if (cresponse != null) {
				// The fail flag is checked before the exception flag, so when both are set the
				// message starts with the fail-flag text.
				if (cresponse.getFailFlag()) {
					request.setAttribute("errorMessage", "调用错误信息!"
							+ cresponse.getRetMsg());
					return mapping.findForward("error");
				} else{
					if (cresponse.getIsException()) {
						request.setAttribute("errorMessage", "调用异常信息!"
								+ cresponse.getRetMsg());
						return mapping.findForward("error");
					}
					else {
						request.setAttribute("type",type);
						
						List pjlist=(List)cresponse.getData().get("pjlist");  //拿到树的信息					
						
						List upltlist =(List)cresponse.getData().get("upltlist");
						List smltlist =(List)cresponse.getData().get("smltreslist");
						
						String viewstr="";
						
						// The column list and the view are both built from smltlist, so they come
						// from the same result rows.
						String str = new FinanceXML().getTree(pjlist, flag_showtype);
						request.setAttribute("cloumns",this.getCloumns(smltlist));
						viewstr=(new FinanceXML().getCountDptCostSimulXML(upltlist, smltlist));
						
					 
						viewstr=viewstr.replaceAll("\n", "").replaceAll("\t", "").replaceAll("\r", "");
					    str=str.replaceAll("\n", "").replaceAll("\t", "").replaceAll("\r", "");
						request.setAttribute("view", viewstr);
						request.setAttribute("tree", str);
						return mapping.findForward("success");
					 
					}
				}
			} else {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}

		} catch (Exception ex) {
			request.setAttribute("errorMessage", "未知的错误信息!"
					+ ex.getMessage());
			return mapping.findForward("error");
		}
	}

	/**
	 * Takes the column names from the first row only, in their original order, and assumes each
	 * element is a ProjectCostVO. For example, a first row whose fiscalname holds three names
	 * gives a three-item list, and an empty list gives an empty result.
	 */
	public List getCloumns(List list) {
		if (list.isEmpty()) return new ArrayList();
		ProjectCostVO vo = (ProjectCostVO)list.get(0);
		List cloums = new ArrayList();
		for(int j=0; j<vo.fiscalname.length; j++){
			cloums.add(vo.fiscalname[j]);
		}
		return cloums;
	}
}
