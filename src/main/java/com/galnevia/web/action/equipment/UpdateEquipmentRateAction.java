/*
 * Struts action that saves one equipment hourly rate. It fills a ResourceRateVO from the request,
 * stamps it with the current time and the session user's id as the modifier, and sends it under
 * key resourceRateVoToUpdate to the equipment service's updateResourceRate method. The response
 * goes through the null, failure and exception checks. On success the action returns the forward
 * named "sucess".
 */
package com.galnevia.web.action.equipment;

import com.galnevia.business.utils.DateUtil;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.resourcerate.vo.ResourceRateVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.Date;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class UpdateEquipmentRateAction extends Action 
{

  public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) 
  {
       HttpSession session = request.getSession();
       UserInfo user = (UserInfo)session.getAttribute("userInfo");
       DateUtil du = new DateUtil();
       String modifydate = du.getTimeNow(new Date());
       // The session user's id must be numeric text, since the modifier field is an int.
       int modifyperson = Integer.parseInt(user.getUserID());
       TranUtil tranUtil = new TranUtil();
       String rateId = null;
       String startData = null;
       String endData = null;
       String hourRate = null;
       String type = null;
       String typeValue = null;
       HashMap input = new HashMap();
       rateId = request.getParameter("rateId");
       // A missing rateId becomes 0, but hourRate and typeValue have no default and must be
       // present and numeric for the parses below to succeed.
       if(rateId == null) rateId = "0";
       startData = request.getParameter("startData");
       endData = request.getParameter("endData");
       hourRate = request.getParameter("hourRate");
       type = request.getParameter("type");
       typeValue = request.getParameter("typeValue");
       ResourceRateVO rv = new ResourceRateVO();
       rv.setRateId(Integer.parseInt(rateId));
       rv.setEndFiscalName(endData);
       // The startData and endData values are stored as fiscal names, not parsed as dates.
       rv.setStartFiscalName(startData);
       rv.setHourRate(Double.parseDouble(hourRate));
       rv.setModifydate(modifydate);
       rv.setModifyperson(modifyperson);
       rv.setType(type);
       rv.setTypeValue(Integer.parseInt(typeValue));
       input.put("resourceRateVoToUpdate",rv);
    try {
      CommandResponse cr = tranUtil.doProcess(input, "updateResourceRate", "equipmentService", user);
      if(cr == null)
      {
        request.setAttribute("errorMessage", "没有完成调用");
        return mapping.findForward("error");
      }
      if ( cr.getFailFlag())
      {
        request.setAttribute("errorMessage","调用错误信息!"+ cr.getRetMsg());
        return mapping.findForward("error");
      }
      if ( cr.getIsException())
      {
        request.setAttribute("errorMessage", "调用异常信息!"+ cr.getRetMsg());
        return mapping.findForward("error");
      }
      // Success returns a forward without setting a success message on the request.
      return mapping.findForward("sucess");
    }
    catch(CommandException e)
    {
      request.setAttribute("errorMessage", "未知的错误信息!"+ e.getMessage() );
      return mapping.findForward("error");
    }
  }
}
