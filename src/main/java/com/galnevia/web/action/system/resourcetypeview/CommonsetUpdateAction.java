/*
 * Saves a resource type's common settings. It builds a ResourceTypeViewVO from the request
 * parameters, the logged-in user's id, the current time and the first SystemPara entry, then
 * passes it to the "updataCommonset" command of "resourceTypeViewService" through TranUtil. The
 * response is checked in a fixed order: null, then the fail flag, then the exception flag. Any of
 * these ends at the "error" forward with a message. Otherwise the resource type id, display flag
 * and return message go on the request for the "sucess" forward. A CommandException from the call
 * also ends at "error".
 */
package com.galnevia.web.action.system.resourcetypeview;

import com.galnevia.business.utils.DateUtil;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.parameter.ParameterManager;
import com.galnevia.parameter.SystemInfo;
import com.galnevia.parameter.SystemPara;
import com.galnevia.process.system.resourcetypeview.vo.ResourceTypeViewVO;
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
import org.springframework.web.bind.RequestUtils;

public class CommonsetUpdateAction extends Action
{
    public ActionForward execute(ActionMapping mapping, ActionForm form,
        HttpServletRequest request, HttpServletResponse response)
    {
    	// If the session holds no "userInfo", this is null, and the getUserID call below throws a
    	// NullPointerException before any command runs.
    	UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");  
    	
		TranUtil tranUtil = new TranUtil();
		HashMap hashMap = new HashMap();
        
		//系统参数
		SystemInfo sysVo =(SystemInfo)((SystemPara)ParameterManager.getInstance().getPara("SystemPara")).getAllValue().get(0);
		
		ResourceTypeViewVO resourceTypeViewVO = new ResourceTypeViewVO();

		//填值
		String resourceTypeName = request.getParameter("name");
		String resourceTypeRemark = request.getParameter("remark");
		// Hours per day and per week come from the first SystemPara entry, not from the request.
		// Non-numeric values there make the Double.parseDouble calls below throw.
		String Hoursofday=sysVo.hoursofday;
		String Hourofweek=sysVo.hourofweek;
		String financeTypeId = request.getParameter("financeTypeId");
		// The modification time is taken when the request is handled and stored as the string
		// DateUtil returns, not as a Date.
		String modifyDate = DateUtil.getTimeNow(new Date());
		// The user id must parse as an int. This parse runs outside the try, so a
		// NumberFormatException here is not routed to the "error" forward.
		int modifyPerson = Integer.parseInt(userInfo.getUserID());
		String resourceTypeCode = request.getParameter("resourceTypeCode");
		String resourceTypeId = request.getParameter("resourceTypeId");

		// A missing or non-numeric resourceTypeId throws a NumberFormatException here. The raw
		// string is kept and is also what gets put on the request on success.
		resourceTypeViewVO.setResourceTypeId(Integer.parseInt(resourceTypeId));
		resourceTypeViewVO.setName(resourceTypeName);
		resourceTypeViewVO.setRemark(resourceTypeRemark);
		resourceTypeViewVO.setHoursofDay(Double.parseDouble(Hoursofday));
		resourceTypeViewVO.setHoursofWeek(Double.parseDouble(Hourofweek));
		
		// Each of the three finance type ids falls back to -1 when its parameter is absent from
		// the request.
		resourceTypeViewVO.setFinanceTypeId(RequestUtils.getIntParameter(request,"financeTypeId",-1));
		resourceTypeViewVO.setErrandfinancetypeid(RequestUtils.getIntParameter(request,"errandfinancetypeid",-1));
		resourceTypeViewVO.setVehiclefinancetypeid(RequestUtils.getIntParameter(request,"vehiclefinancetypeid",-1));
		resourceTypeViewVO.setModifyDate(modifyDate);
		resourceTypeViewVO.setModifyPerson(modifyPerson);
		resourceTypeViewVO.setResourceTypeCode(resourceTypeCode);
		// The whole VO reaches the service under the single key "newCommonsetValues".
		hashMap.put("newCommonsetValues",resourceTypeViewVO);		
		
		try
		{
            CommandResponse ret = tranUtil.doProcess(hashMap,"updataCommonset","resourceTypeViewService",userInfo);

			// A null response means the call did not complete. The fail flag is tested before the
			// exception flag, so a response with both set shows the "调用错误信息!" message.
			if (ret == null)
			{
				request.setAttribute("errorMessage","没有完成调用");
				return mapping.findForward("error");
			}
			else if (ret.getFailFlag() == true)
			{
				request.setAttribute("errorMessage","调用错误信息!" + ret.getRetMsg());
				return mapping.findForward("error");
			}
			else if (ret.getIsException() == true)
			{
				request.setAttribute("errorMessage","调用异常信息!" + ret.getRetMsg());
				return mapping.findForward("error");
			}

            HashMap ht = ret.getData();
			// "resourcetypeid" is the attribute name the rate list actions fall back to when no
			// resourceTypeId parameter is present.
			request.setAttribute("resourcetypeid",resourceTypeId);
			request.setAttribute("displayFlag",new Integer(ret.getDisplayFlag()));
			// GetRateForUpdateAction and GetViewVOByIDAction keep an existing successMessage, so
			// this text survives if the request reaches one of them.
			request.setAttribute("successMessage",ret.getRetMsg());
			return mapping.findForward("sucess");
		}
		catch (CommandException ce)
		{
			request.setAttribute("errorMessage","未知的错误信息!" + ce.getMessage());
			return mapping.findForward("error");
		}
    
    }    
}
