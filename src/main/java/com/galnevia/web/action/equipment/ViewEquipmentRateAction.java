/*
 * Struts action that lists equipment hourly rates one page at a time. It normalises the paging
 * parameters and builds a ResourceRateVO of type "equip" for the requested typeValue. It sends
 * that object, with the page, size and group id, to the equipment service's getEquipmentRate
 * method. After the usual null, failure and exception checks, it puts the rate list, total page
 * count, manager flag and display flag on the request and returns the forward named "sucess".
 */
package com.galnevia.web.action.equipment;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.resourcerate.vo.ResourceRateVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ViewEquipmentRateAction extends Action 
{

  public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) 
  {
       HttpSession session = request.getSession();
       UserInfo user = (UserInfo)session.getAttribute("userInfo");
       TranUtil tranUtil = new TranUtil();
       HashMap input = new HashMap();
       String currentPageString = null;
       String pageSizeString = null;
       int currentPage;
       int pageSize;
       String equipmentgroupID = request.getParameter("equipmentgroupID");
       // A missing group id becomes "0", which later also decides how displayFlag is set.
       if(equipmentgroupID == null) equipmentgroupID = "0";
       currentPageString = request.getParameter("currentPage");
       currentPage = 1;
       if (currentPageString != null)
       currentPage = Integer.parseInt(currentPageString);

       // Zero or negative page numbers fall back to 1, so currentPage=-3 and an absent parameter
       // both request page 1.
       if (currentPage <= 0)
       currentPage = 1;

       pageSizeString = request.getParameter("pageSize");
       pageSize = 20;
       if (pageSizeString != null)
       pageSize = Integer.parseInt(pageSizeString);

       // Page size defaults to 20 when it is absent, zero or negative; pageSize=50 is kept as 50.
       if (pageSize <= 0)
       pageSize = 20;
       
       String typeValue = request.getParameter("typeValue");
       ResourceRateVO rv = new ResourceRateVO();
       rv.setType("equip");
       rv.setTypeValue(Integer.parseInt(typeValue));
       // The paging values are sent to the service as strings, not ints.
       input.put("currentPage", String.valueOf(currentPage));
       input.put("pageSize", String.valueOf(pageSize));
       input.put("vo",rv);
       input.put("equipmentgroupID",equipmentgroupID);
       String methodName = "";
       methodName = "getEquipmentRate";
    try {
      CommandResponse cr = tranUtil.doProcess(input, methodName, "equipmentService", user);
      if (cr == null)
      {
        request.setAttribute("errorMessage", "没有完成调用");
        return mapping.findForward("error");
      }
      if (cr.getFailFlag())
      {
        request.setAttribute("errorMessage", "调用错误信息!" +
                             cr.getRetMsg() );
        return mapping.findForward("error");
      }
      if (cr.getIsException())
      {
        request.setAttribute("errorMessage", "调用异常信息!" +
                             cr.getRetMsg() );
        return mapping.findForward("error");
      }
          HashMap output = cr.getData();
          request.setAttribute("resourceRateList",(ArrayList) output.get("resourceRateList"));
          request.setAttribute("totalPage", (String) output.get("totalPage"));
          request.setAttribute("managerflag",(String) output.get("managerflag"));
          request.setAttribute("currentPage", String.valueOf(currentPage));
          // Group "0" always gets displayFlag "2"; only a real group uses the flag the service
          // returned.
          if(equipmentgroupID.equals("0"))
          {
          request.setAttribute("displayFlag","2");
          }else
          {
          request.setAttribute("displayFlag",(String) output.get("displayFlag"));
          }
          // Unlike the search actions, this overwrites any successMessage already on the request.
          request.setAttribute("successMessage", cr.getRetMsg());
          return mapping.findForward("sucess");
    }
    catch(CommandException e)
    {
      request.setAttribute("errorMessage", "未知的错误信息!"+ e.getMessage() );
      return mapping.findForward("error");
    }
  }
}
