/*
 * Loads the flow tree for the logged-in user by sending an empty parameter map to the
 * "getFlowTree" command of "flowService" through TranUtil, then exposes the returned XML string
 * and role ID as request attributes for the view. A null response, a set fail flag, a set
 * exception flag or a thrown CommandException each put a message in "errorMessage" and forward to
 * "error"; only when all checks pass does it forward to "sucess".
 */
package com.galnevia.web.action.system.flow;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class GetFlowTreeAction extends Action {
  public ActionForward execute(ActionMapping mapping, ActionForm form,
                               HttpServletRequest request, HttpServletResponse response) {
	 UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
     TranUtil tran=new TranUtil();

    // The command needs no inputs, so the map is sent empty.
    HashMap hashMap = new HashMap();
    CommandResponse commandResponse;

    try {

      commandResponse = tran.doProcess(hashMap, "getFlowTree", "flowService",userInfo);

      if (commandResponse == null) {
        request.setAttribute("errorMessage", "没有完成调用");
        return mapping.findForward("error");
      }
      // The fail flag is tested before the exception flag, so a response with both set is reported
      // with the fail prefix.
      if (commandResponse.getFailFlag()) {
        request.setAttribute("errorMessage", "调用错误信息!" + commandResponse.getRetMsg());
        return mapping.findForward("error");
      }

      if (commandResponse.getIsException()) {
        request.setAttribute("errorMessage", "调用异常信息!" + commandResponse.getRetMsg());
        return mapping.findForward("error");
      }
      HashMap result = commandResponse.getData();
      request.setAttribute("displayFlag", new Integer(commandResponse.getDisplayFlag()));

      // The casts only check the type: a key missing from the result becomes a null attribute,
      // while a non-String value throws ClassCastException, which the CommandException handler
      // does not catch.
      request.setAttribute("xmlStr", (String)result.get("xmlStr"));
      request.setAttribute("roleID", (String)result.get("roleID"));


      request.setAttribute("successMessage", commandResponse.getRetMsg());

      return mapping.findForward("sucess");
    } catch (CommandException ex) {
      request.setAttribute("errorMessage", "未知的错误信息!" + ex.getMessage());
      return mapping.findForward("error");
    }

  }
}
