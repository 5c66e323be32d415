/*
 * Fetches a project's phase time list through the gettimelist command of matrixManagerService. It
 * forwards to success with projectID, the list as timelist and the service's display flag as an
 * Integer. A null response, a fail flag, an exception flag or a CommandException sets errorMessage
 * and forwards to error.
 */
package com.galnevia.web.action.wbs.matrix;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class GettimeListAction extends Action {
  @Override
  public ActionForward execute(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse) {
    HttpSession session = httpServletRequest.getSession();
    UserInfo userInfo = (UserInfo)session.getAttribute("userInfo");
    TranUtil tranUtil = new TranUtil();
    HashMap data = new HashMap();
    // Unlike the matrix list actions, the ID is taken only from the request; it is neither parsed
    // nor stored in the session, and TranUtil's project ID is left unset.
    String projectId=httpServletRequest.getParameter("projectID");
    data.put("projectID",projectId);
    try {
      CommandResponse retData=tranUtil.doProcess(data,"gettimelist","matrixManagerService",userInfo);
      // The response checks run in this order, so a null response is reported before either flag
      // is read.
      if(retData==null){
        httpServletRequest.setAttribute("errorMessage", "没有完成调用");
        return actionMapping.findForward("error");
      }
      if(retData.getFailFlag()){
        httpServletRequest.setAttribute("errorMessage", "调用错误信息!"+retData.getRetMsg());
        return actionMapping.findForward("error");
      }
      if(retData.getIsException()){
        httpServletRequest.setAttribute("errorMessage", "调用异常信息!"+retData.getRetMsg());
        return actionMapping.findForward("error");
      }
      HashMap dataHash = retData.getData();
      httpServletRequest.setAttribute("projectID",new String(projectId));
      // The list is passed through exactly as the service returned it; if the key is absent, the
      // attribute is null.
      httpServletRequest.setAttribute("timelist",dataHash.get("timelist"));
      httpServletRequest.setAttribute("displayFlag",new Integer(retData.getDisplayFlag()));
      return actionMapping.findForward("success");
    }catch(CommandException e){
      httpServletRequest.setAttribute("errorMessage","未知的错误信息!"+e.getMessage());
      return actionMapping.findForward("error");
    }
  }

}
