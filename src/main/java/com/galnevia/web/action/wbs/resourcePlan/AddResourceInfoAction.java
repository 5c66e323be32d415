/*
 * Builds a ResourcePlanVO from a resource-entry form and submits it to the "resourcePlanService"
 * as "addResourceInfo". The number of fiscal periods configured for the requested year sets how
 * many per-period workload fields are read. These fields fill one base workload list, plus one
 * per-period list for each subsidy row and each address row. Parallel request arrays for subsidies
 * and addresses are matched by index. On success, the budgetID returned by the service is set on
 * the request and "success" is used; failures go to "error".
 */
package com.galnevia.web.action.wbs.resourcePlan;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.parameter.FiscalYearPara;
import com.galnevia.parameter.FiscalYearParaInfo;
import com.galnevia.parameter.ParameterManager;
import com.galnevia.process.wbs.resourcePlan.vo.ResourceBudgetVO;
import com.galnevia.process.wbs.resourcePlan.vo.ResourcePlanVO;
import com.galnevia.process.wbs.resourcePlan.vo.ResourceResadressVO;
import com.galnevia.process.wbs.resourcePlan.vo.ResourceRessubsidyVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class AddResourceInfoAction extends Action {
	public ActionForward execute(ActionMapping actionmapping,
			ActionForm actionform, HttpServletRequest httpservletrequest,
			HttpServletResponse httpservletresponse) {
		UserInfo userInfo=(UserInfo)httpservletrequest.getSession().getAttribute("userInfo");
		TranUtil tranUtil=new TranUtil();
		String projectID = httpservletrequest.getParameter("projectID");
		String budgetType = httpservletrequest.getParameter("budgetType");
		String fiscalYear = httpservletrequest.getParameter("fiscalYear");
		
		ResourcePlanVO resourceInfo = new ResourcePlanVO();

		// These parses run outside the try block, so a missing or non-numeric projectID, budgetID,
		// type, resourceTypeName or departmentID throws to Struts rather than using the error
		// forward.
		resourceInfo.setProjectID(Integer.parseInt(projectID));
		resourceInfo.setBudgetID(Integer.parseInt(httpservletrequest.getParameter("budgetID")));
		resourceInfo.setType(Integer.parseInt(httpservletrequest.getParameter("type")));
		resourceInfo.setResourceName(httpservletrequest.getParameter("resourceName"));
		// The resourceTypeName parameter carries a numeric id, which is parsed and stored as the
		// resource type id.
		resourceInfo.setResourceTypeID(Integer.parseInt(httpservletrequest.getParameter("resourceTypeName")));
		resourceInfo.setDepartmentID(Integer.parseInt(httpservletrequest.getParameter("departmentID")));
		resourceInfo.setPhaseName(httpservletrequest.getParameter("phaseName"));
		
		// Each configured entry whose fiscalyear equals the requested year adds one name, so
		// fiscalName.size() is the number of periods in that year. For example, four matching
		// entries lead to reading work0 to work3. If no entry matches, no workload entries are
		// built anywhere below.
		FiscalYearPara fiscalYearPara = (FiscalYearPara) ParameterManager.getInstance().getPara("FiscalYearPara");
		List fiscalYearParas = fiscalYearPara.getAllValue();
		List fiscalName = new ArrayList();
		String currentFiscalName = "";
		for(int i = 0 ; i < fiscalYearParas.size(); i++ ){
			FiscalYearParaInfo fiscalYearParaInfo = (FiscalYearParaInfo) fiscalYearParas.get(i);
			if(Integer.parseInt(fiscalYear) == fiscalYearParaInfo.fiscalyear) {
				fiscalName.add(fiscalYearParaInfo.fiscalname);
				if(i == 0) {
					Calendar currentDate = Calendar.getInstance();
					currentDate.setTime(fiscalYearParaInfo.startdate);
					currentFiscalName = "1";
				}
			}
		}
		// 工作量 BEGIN
		resourceInfo.setWorkloadlist(new ArrayList());
		for(int i = 0; i < fiscalName.size(); i++) {
			ResourceBudgetVO workloadInfo = new ResourceBudgetVO();
			// A missing or blank field counts as 0. The field index is 0-based but the fiscal
			// number is 1-based, so work0 becomes period 1.
			String work = httpservletrequest.getParameter("work" + i);
			if(work == null || work.equals(""))
				work = "0";
			workloadInfo.setFiscalYear(Integer.parseInt(fiscalYear));
			workloadInfo.setFiscalNumber(i + 1);
			workloadInfo.setWorkload(Double.parseDouble(work));
			resourceInfo.getWorkloadlist().add(workloadInfo);
		}

		// 补贴 BEGIN
		resourceInfo.setRessubsidy(new ArrayList());
		// ressID, ressubsidyType and ressdayfee are read at the same index i, so the other two
		// must have at least as many entries as ressID; each index is one subsidy row.
		String[] ressIds = httpservletrequest.getParameterValues("ressID");
		String[] ressubsidyTypes = httpservletrequest.getParameterValues("ressubsidyType");
		String[] dayfee = httpservletrequest.getParameterValues("ressdayfee");
		List worklist = new ArrayList();
		// For each period, resswork{i} holds one value per subsidy row, so worklist.get(j)[i] is
		// subsidy i's workload in period j+1.
		for(int i = 0; i < fiscalName.size(); i++) {
			worklist.add(httpservletrequest.getParameterValues("resswork" + i));
		}
		//   补贴
		if(ressIds != null) {
			for(int i = 0; i < ressIds.length; i++) {
				ResourceRessubsidyVO ressubsidyInfo = new ResourceRessubsidyVO();
				String ressdayfee = dayfee[i];
				if(ressdayfee == null || ressdayfee.equals(""))
					ressdayfee = "0";
				ressubsidyInfo.setRessubsidy(new ArrayList());
				ressubsidyInfo.setSubsidyid(Integer.parseInt(ressIds[i]));
				ressubsidyInfo.setDayfee(Double.parseDouble(ressdayfee));
				ressubsidyInfo.setTypeid(Integer.parseInt(ressubsidyTypes[i]));

				// For example, with two periods and three subsidy rows, subsidy row 1 gets
				// resswork0[1] as period 1 and resswork1[1] as period 2. A blank value is replaced
				// with "0" inside the request array itself.
				for(int j = 0; j < worklist.size(); j++) {
					String[] work = (String[]) worklist.get(j);
					if(work[i] == null || work[i].equals("")) {
						work[i] = "0";
					}
					ResourceBudgetVO workloadInfo = new ResourceBudgetVO();
					workloadInfo.setFiscalYear(Integer.parseInt(fiscalYear));
					workloadInfo.setFiscalNumber(j + 1);
					workloadInfo.setWorkload(Double.parseDouble(work[i]));
					ressubsidyInfo.getRessubsidy().add(workloadInfo);
				}

				resourceInfo.getRessubsidy().add(ressubsidyInfo);
			}
		}
		// 补贴 END
		
		// 地点 BEGIN
		resourceInfo.setResaddress(new ArrayList());
		// Address rows follow the subsidy pattern. resaID, addressname and resadayfee are indexed
		// by row, and resawork{i} holds each row's workload for period i+1.
		String[] resaIds = httpservletrequest.getParameterValues("resaID");
		String[] addressNames = httpservletrequest.getParameterValues("addressname");
		String[] addressdayfee = httpservletrequest.getParameterValues("resadayfee");
		List worklist2 = new ArrayList();
		for(int i = 0; i < fiscalName.size(); i++) {
			worklist2.add(httpservletrequest.getParameterValues("resawork" + i));
		}
		if(resaIds != null) {
			for(int i = 0; i < resaIds.length; i++) {
				ResourceResadressVO resadressInfo = new ResourceResadressVO();
				String fee = addressdayfee[i];
				if(fee == null || fee.equals(""))
					fee = "0";
				resadressInfo.setResaddress(new ArrayList());
				resadressInfo.setAddressid(Integer.parseInt(resaIds[i]));
				resadressInfo.setDayfee(Double.parseDouble(fee));
				resadressInfo.setAddressname(addressNames[i]);

				for(int j = 0; j < worklist2.size(); j++) {
					String[] work = (String[]) worklist2.get(j);
					if(work[i] == null || work[i].equals("")) {
						work[i] = "0";
					}
					ResourceBudgetVO workloadInfo = new ResourceBudgetVO();
					workloadInfo.setFiscalYear(Integer.parseInt(fiscalYear));
					workloadInfo.setFiscalNumber(j + 1);
					workloadInfo.setWorkload(Double.parseDouble(work[i]));
					resadressInfo.getResaddress().add(workloadInfo);
				}

				resourceInfo.getResaddress().add(resadressInfo);
			}
		}
		// budgetType and fiscalYear are passed to the service as the raw request strings, next to
		// the assembled resourceInfo.
		HashMap tranParam=new HashMap();
		tranParam.put("resourceInfo", resourceInfo);
		tranParam.put("budgetType", budgetType);
		tranParam.put("fiscalYear", fiscalYear);
		
		try {
			CommandResponse commandResponse=tranUtil.doProcess(tranParam, "addResourceInfo", "resourcePlanService", userInfo);
			if (commandResponse==null){
				httpservletrequest.setAttribute("errorMessage", "没有完成调用");
				return actionmapping.findForward("error");
			}
			if (commandResponse.getFailFlag()){
				httpservletrequest.setAttribute("errorMessage", "调用错误信息!"+commandResponse.getRetMsg());
				return actionmapping.findForward("error");
			}
			if (commandResponse.getIsException()){
				httpservletrequest.setAttribute("errorMessage", "调用异常信息!"+commandResponse.getRetMsg());
				return actionmapping.findForward("error");
			}
			// The service data must hold an Integer under budgetID. The success page reads it from
			// the request attribute.
			httpservletrequest.setAttribute("budgetID", (Integer)commandResponse.getData().get("budgetID"));
			return actionmapping.findForward("success");
		} catch (CommandException e) {
			httpservletrequest.setAttribute("errorMessage", "未知的错误信息!"+e.getMessage());
			return actionmapping.findForward("error");
		} catch (Exception e) {
			httpservletrequest.setAttribute("errorMessage", "未知的错误信息!"+e.getMessage());
			return actionmapping.findForward("error");
		}
	}
}
