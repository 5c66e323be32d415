/*
 * Handles a request that updates flow messages by copying the msgID[] values into a list, wrapping
 * it as "msgIDList" in a map, and passing it to TranUtil.doProcess under "updateflowmestype" and
 * "flowmessageservice" with the session user. A null reply, a fail flag or an exception flag sets
 * errorMessage and forwards to "error". Success or a thrown exception instead writes a
 * single-quoted status object straight to the response body.
 */
package com.galnevia.web.action.bpm.config;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class UpdateflowMesAction extends Action {

  @Override
  public ActionForward execute(ActionMapping mapping, ActionForm form,
      HttpServletRequest request, HttpServletResponse response) {  
    // The cast result is null when the session holds no "userInfo", and it is passed on unchanged.
    UserInfo userInfo = (UserInfo) request.getSession().getAttribute(
        "userInfo");
    TranUtil tran = new TranUtil();
    CommandResponse ret = null;
    String forwardstr = "";
    // A request without msgID[] yields null here, and the copy loop then leaves the list empty.
    String[] msgIDs = request.getParameterValues("msgID[]");
    List<String> msgIDList=new ArrayList<String>();
    for(int i=0;msgIDs != null && i<msgIDs.length;i++){
    	msgIDList.add(msgIDs[i]);
    }
    HashMap map = new HashMap();
    map.put("msgIDList", msgIDList);
    try {
      ret = tran.doProcess(map, "updateflowmestype", "flowmessageservice", userInfo);
      if (ret == null) {
        request.setAttribute("errorMessage", "没有完成调用");
        return mapping.findForward("error");
      } else if (ret.getFailFlag()) {
        request
            .setAttribute("errorMessage", "调用错误信息!" + ret.getRetMsg());
        return mapping.findForward("error");
      } else if (ret.getIsException()) {
        request
            .setAttribute("errorMessage", "调用异常信息!" + ret.getRetMsg());
        return mapping.findForward("error");
      } else {
        forwardstr = "{'success':true}";
      }
    } catch (CommandException ex) {
      // A thrown exception gives a success:false body, not the error forward.
      forwardstr = "{'success':false,'errMessage':'未知的错误信息!"+ex.getMessage()+"'}";
    } catch (Exception e) {
    	forwardstr = "{'success':false,'errMessage':'未知的错误信息!"+e.getMessage()+"'}";
    }
    try {
      // Only the success and caught-exception paths reach this write; the error branches return
      // without a body.
      response.getWriter().write(forwardstr);
      response.getWriter().close();
    } catch (IOException e) {
      e.printStackTrace();
    }
    return mapping.findForward("");
  }
}
