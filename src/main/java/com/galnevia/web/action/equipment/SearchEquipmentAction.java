/*
 * Struts action that asks the equipment service's searchequipment method for the trait list the
 * logged-in user can see, and hands that list to the success view. It reads the UserInfo from the
 * session and sends only the user's id through TranUtil.doProcess. It then checks the
 * CommandResponse for null, the fail flag and the exception flag, in that order. Each of these,
 * and any CommandException thrown by the call, leads to the error forward with a message on the
 * request.
 */
package com.galnevia.web.action.equipment;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * <p>Title:查询设备列表的Action </p>
 */
public class SearchEquipmentAction extends Action{
  public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
    HttpSession session = request.getSession();
    UserInfo user = (UserInfo)session.getAttribute("userInfo");
    TranUtil tranUtil = new TranUtil();
    // This value is not sent to the service; it is only echoed back as a request attribute so the
    // view keeps the selected group.
    String equipmentgroupID = request.getParameter("equipmentgroupID");
    HashMap input = new HashMap();
    input.put("userID", user.getUserID());
    String methodName = "searchequipment";
    String serviceName = "equipmentService";
    CommandResponse cr;
    try{
      cr = tranUtil.doProcess(input, methodName, serviceName, user);
      if ( cr == null ) {
        request.setAttribute("errorMessage", "没有完成调用");
        return mapping.findForward("error");
      }
      if ( cr.getFailFlag() ) {
        request.setAttribute("errorMessage", "调用错误信息!"+ cr.getRetMsg() );
        return mapping.findForward("error");
      }
      if ( cr.getIsException() ) {
        request.setAttribute("errorMessage", "调用异常信息!"+ cr.getRetMsg() );
        return mapping.findForward("error");
      }
     
      HashMap output = cr.getData();
      request.setAttribute("traitList",(List) cr.getData().get("traitList"));
      request.setAttribute("equipmentgroupID",equipmentgroupID);
      // A success message set earlier in this request is kept, and none is set when the caller
      // passed a message parameter; otherwise the service's return message is shown.
      if( request.getAttribute("successMessage") == null  && request.getParameter("message") == null )
      {
        request.setAttribute("successMessage", cr.getRetMsg());
      } 
      return mapping.findForward("success");   
    }catch (CommandException e) {
      request.setAttribute("errorMessage", "未知的错误信息!"+ e.getMessage() );
      return mapping.findForward("error");
    }
  } 
}
