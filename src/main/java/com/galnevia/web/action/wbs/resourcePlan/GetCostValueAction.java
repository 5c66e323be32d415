/*
 * Computes costs for several periods in one request by calling "getCostValue" on
 * "resourcePlanService" once per workload entry. The costs are written as comma-separated plain
 * text straight into the response body. The project, department and resource type stay fixed
 * across calls. Only the workload, fiscal number and fiscal year change per call. Any failure
 * writes an empty body, so the caller receives either a full list of costs or an empty string.
 */
package com.galnevia.web.action.wbs.resourcePlan;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class GetCostValueAction extends Action {
	public ActionForward execute(ActionMapping actionmapping,
			ActionForm actionform, HttpServletRequest httpservletrequest,
			HttpServletResponse httpservletresponse) {
		UserInfo userInfo=(UserInfo)httpservletrequest.getSession().getAttribute("userInfo");
		TranUtil tranUtil=new TranUtil();
		try {
			String projectID = httpservletrequest.getParameter("projectID");
			String resourceTypeID = httpservletrequest.getParameter("resourceTypeID");
			String departmentID = httpservletrequest.getParameter("departmentID");
			String fiscalNumber = httpservletrequest.getParameter("fiscalNumber");
			// fiscalNumber, workload and fiscalYear1 are three comma-separated lists aligned by
			// position. For example, workload "5,8" with fiscalNumber "1,2" means two calls. The
			// call count is the number of workloads, so the other lists need at least that many
			// entries. Otherwise an index error lands in the generic catch and an empty body is
			// written.
			String[] fiscalNumbers = fiscalNumber.split(",");
			String workload = httpservletrequest.getParameter("workload");
			String[] workloads = workload.split(",");
			// The fiscalNumber variable is reused here to hold the raw fiscalYear1 list; the
			// fiscal numbers were already split out above.
			fiscalNumber = httpservletrequest.getParameter("fiscalYear1");
			String[] fiscalYears = fiscalNumber.split(",");
			String cost = "";
			
			HashMap tranParam=new HashMap();
			tranParam.put("projectID", projectID);
			tranParam.put("departmentID", departmentID);
			tranParam.put("resourceTypeID", resourceTypeID);
			
			// The same map is reused on each call. Only workload, fiscalNumber and fiscalYear are
			// overwritten per iteration.
			for(int i = 0; i < workloads.length; i++) {
				tranParam.put("workload", workloads[i]);
				tranParam.put("fiscalNumber", fiscalNumbers[i]);
				tranParam.put("fiscalYear", fiscalYears[i]);
			
				CommandResponse commandResponse=tranUtil.doProcess(tranParam, "getCostValue", "resourcePlanService", userInfo);
				// If a later call fails, costs already collected are discarded and an empty body
				// is written instead.
				if (commandResponse==null){
					httpservletrequest.setAttribute("errorMessage", "没有完成调用");
					httpservletresponse.getWriter().print("");
					return actionmapping.findForward("");
				}
				if (commandResponse.getFailFlag()){
					httpservletrequest.setAttribute("errorMessage", "调用错误信息!"+commandResponse.getRetMsg());
					httpservletresponse.getWriter().print("");
					return actionmapping.findForward("");
				}
				if (commandResponse.getIsException()){
					httpservletrequest.setAttribute("errorMessage", "调用异常信息!"+commandResponse.getRetMsg());
					httpservletresponse.getWriter().print("");
					return actionmapping.findForward("");
				}
				// Costs are joined in workload order; for example, results 100 and 250 give the
				// body "100,250".
				if(i == 0) {
					cost = commandResponse.getData().get("cost").toString();
				} else {
					cost = cost + "," + commandResponse.getData().get("cost").toString();
				}
			}
			httpservletresponse.getWriter().print(cost);
			return actionmapping.findForward("");
		} catch (CommandException e) {
			httpservletrequest.setAttribute("errorMessage", "未知的错误信息!"+e.getMessage());
			// An IOException while writing the empty body is ignored, because the request is
			// already on its failure path.
			try {
				httpservletresponse.getWriter().print("");
			} catch (IOException e1) {
			}
			return actionmapping.findForward("");
		} catch (Exception e) {
			httpservletrequest.setAttribute("errorMessage", "未知的错误信息!"+e.getMessage());
			try {
				httpservletresponse.getWriter().print("");
			} catch (IOException e1) {
			}
			return actionmapping.findForward("");
		}
	}
}
