/*
 * Saves edits to a maintenance record. It reads the form fields, maps the status label to a
 * numeric code and fills a MaintenanceVO. The VO is passed, with the type parameter, to the
 * updateMaintenanceInfo command of maintenanceService. Registration fields are copied only while
 * the status code is 0. Confirmation, plan, workload, validation and resource fields are copied at
 * every status. On success, the maintenanceid returned by the command and the display flag go onto
 * the request.
 */
package com.galnevia.web.action.maintenance;

import com.galnevia.business.utils.DateUtil;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.maintenance.vo.MaintenanceVO;
import com.galnevia.process.system.riskConfig.bean.CommonUtilFunction;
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

public class UpdateMaintenanceInfoAction extends Action {
	public UpdateMaintenanceInfoAction() {
	}

	public ActionForward execute(ActionMapping mapping,
			ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
		TranUtil tranUtil = new TranUtil();
		DateUtil tNow = new DateUtil();
		// timeNow becomes the registration date stamped into the VO when the status code is 0.
		String timeNow = tNow.getTimeNow(new Date());
		
		String maintenanceid = request.getParameter("maintenanceid");
		String maintenancename = request.getParameter("maintenancename");
		String maintenancecode = request.getParameter("maintenancecode");
		String departmentfrom = request.getParameter("departmentfrom");
		String projectid = request.getParameter("projectid");
		String systemtype = request.getParameter("systemtype");
		String status = request.getParameter("status");
		
		String remark = request.getParameter("remark");
		String deliverydemand = request.getParameter("deliverydemand");
		String deliverydate= request.getParameter("deliverydate");
	
		String responsedepartmentid= request.getParameter("responsedepartmentid");
		String responsor = request.getParameter("responsor");
		String customername= request.getParameter("customername");
		String custaddress = request.getParameter("custaddress");
		String contactname= request.getParameter("contactname");
		String contactphone = request.getParameter("contactphone");
		String contactemail= request.getParameter("contactemail");
		
		String confirmdesc = request.getParameter("confirmdesc");
		
		String planStartDate = request.getParameter("planStartDate");
		String planEndDate = request.getParameter("planEndDate");
		String planworkload = request.getParameter("planworkload");
		String identifypersonName = request.getParameter("identifypersonName");
		String identifyperson = request.getParameter("identifyperson");
		
		String validatedesc = request.getParameter("validatedesc");
		// type is not examined here; it is passed through to the command unchanged.
		String type = request.getParameter("type");
		HashMap data = new HashMap();
		MaintenanceVO vo = new MaintenanceVO();
		// map the status label to its numeric code
		String statusData="0";
		// The three labels map to 0, 1 and 2, and any other text becomes 3. For example, the
		// second label yields code 1, so the registration block below is skipped. status must be
		// present, since equals is called on it.
		if(status.equals("登记"))
		{
			statusData="0";
		}else if(status.equals("实施"))
		{
			statusData="1";
		}
		else if(status.equals("发布"))
		{
			statusData="2";
		}
		else 
		{
			statusData="3";
		}
		// Status and record id are set before the branch, so every update carries them whatever
		// the status.
		vo.setStatus(CommonUtilFunction.parseInt(statusData));
		vo.setMaintenanceid(CommonUtilFunction.parseInt(maintenanceid));
		// At code 0 the registration fields are copied, including the registering user from the
		// session and the current time. At other codes those VO fields keep whatever a fresh
		// MaintenanceVO holds.
		if(statusData.equals("0"))
		{
			vo.setMaintenancename(maintenancename);
			vo.setMaintenancecode(maintenancecode);
			vo.setDepartmentfrom(CommonUtilFunction.parseInt(departmentfrom));
			vo.setProjectid(CommonUtilFunction.parseInt(projectid));
			vo.setSystemtype((CommonUtilFunction.parseInt(systemtype)));
			vo.setRemark(remark);
			vo.setDeliverydemand(deliverydemand);
			vo.setDeliverydate(deliverydate);
			vo.setResponsedepartmentid(CommonUtilFunction.parseInt(responsedepartmentid));
			vo.setResponsor(CommonUtilFunction.parseInt(responsor));
			vo.setCustomername(customername);
			vo.setCustaddress(custaddress);
			vo.setContactname(contactname);
			vo.setContactphone(contactphone);
			vo.setContactemail(contactemail);
			// The registrant is the user making this save, not a form value, and regdate is reset
			// to now on each save at code 0.
			vo.setRegperson(CommonUtilFunction.parseInt(userInfo.getUserID()));
			vo.setRegdate(timeNow);
		}
		
		vo.setConfirmdesc(confirmdesc);
		vo.setPlanstartdate(planStartDate);
		vo.setPlanenddate(planEndDate);
		// planworkload goes through CommonUtilFunction.parseDouble, while the plan dates are
		// passed as the raw strings from the form.
		vo.setPlanworkload(CommonUtilFunction.parseDouble(planworkload));
		vo.setValidatedesc(validatedesc);
		vo.setResourcename(identifypersonName);
		// The resource id is stored as the identifyperson string, unparsed, next to its display
		// name.
		vo.setResourceid(identifyperson);
		data.put("vo",vo);
		data.put("type", type);
		try {
			CommandResponse cr = tranUtil.doProcess(data, "updateMaintenanceInfo", "maintenanceService", userInfo);
			if (cr == null) {
				request.setAttribute("errorMessage","没有完成调用");
				return mapping.findForward("error");
			}
			if (cr.getFailFlag()) {
				request.setAttribute("errorMessage","调用错误信息!"+cr.getRetMsg());
				return mapping.findForward("error");
			}
			if (cr.getIsException()) {
				request.setAttribute("errorMessage","调用异常信息!"+cr.getRetMsg());
				return mapping.findForward("error");
			}
			HashMap rs = cr.getData();
			// The id put on the request comes from the response data and is cast to String.
			request.setAttribute("maintenanceid",(String)rs.get("maintenanceid"));
			request.setAttribute("displayFlag",new Integer(cr.getDisplayFlag()));
			return mapping.findForward("success");
		} catch (CommandException ce) {
			request.setAttribute("errorMessage","未知的错误信息!"+ce.getMessage());
			return mapping.findForward("error");
		}
	}
}
