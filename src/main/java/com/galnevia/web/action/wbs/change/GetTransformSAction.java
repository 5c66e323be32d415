/*
 * Prepares conversion of several source objects at once. Each changeID parameter value becomes a
 * TFTaskVO that shares the single objtype, and the list goes to getTransforms on changeService
 * with the session user. If the service data says hasChoosePage is "true", the action forwards
 * straight to the returned page itself and returns null. Otherwise it exposes srclist and forwards
 * to "success". Service failures, CommandException, IOException and ServletException forward to
 * "error".
 */
package com.galnevia.web.action.wbs.change;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.wbs.change.vo.TFTaskVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.upload.MultipartRequestWrapper;

public class GetTransformSAction extends Action
{
  @Override
  public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
  {
    UserInfo userInfo = (
      UserInfo)request.getSession().getAttribute(
      "userInfo");

    TranUtil util = new TranUtil();

    // At least one changeID must be sent, or changeID.length throws a NullPointerException. Each
    // value and objtype must parse as an int. Example: changeID=5&changeID=7 with objtype=2 gives
    // two VOs, (5,2) and (7,2).
    String[] changeID = request.getParameterValues("changeID");
    String objtype = request.getParameter("objtype");

    List srclist = new ArrayList();
    for (int i = 0; i < changeID.length; i++) {
      TFTaskVO vo = new TFTaskVO();
      vo.objid = Integer.parseInt(changeID[i]);
      vo.objtype = Integer.parseInt(objtype);
      srclist.add(vo);
    }

    HashMap hm = new HashMap();
    hm.put("list", srclist);
    hm.put("userID", userInfo.getUserID());
    hm.put("userName", userInfo.getUserName());
    try {
      CommandResponse rsp = util.doProcess(hm, "getTransforms",
        "changeService", userInfo);
      if (rsp == null) {
        request.setAttribute("errorMessage", "没有完成调用");
        return mapping.findForward("error");
      }
      if (rsp.getFailFlag()) {
        request.setAttribute("errorMessage", "调用错误信息!" + 
          
          rsp.getRetMsg());

        return mapping.findForward("error");
      }
      if (rsp.getIsException())
      {
        request.setAttribute("errorMessage", "调用异常信息!" + 
          
          rsp.getRetMsg());

        return mapping.findForward("error");
      }

      HashMap map = rsp.getData();
  
    // hasChoosePage must be present in the data, because equals is called on the value directly.
    if (((String)map.get("hasChoosePage"))
      .equals("true")) {
      String page = (String)map.get("page");
      ServletRequest realRequest = request;

      // unwrap multipart requests before forwarding to the chooser page
      if ((request instanceof MultipartRequestWrapper)) {
        realRequest = ((MultipartRequestWrapper)request)
          .getRequest();
      }

      // Returning null after the forward tells Struts the response is already handled, so no
      // mapping forward is applied.
      realRequest.getRequestDispatcher(page).forward(realRequest, 
        response);

      return null;
    }

      request.setAttribute("srclist", (ArrayList)map.get(
        "srclist"));
      if ((request.getAttribute("successMessage") == null) && 
        (request.getParameter("message") == null)) {
        request.setAttribute("successMessage", 
          rsp.getRetMsg());
      }

      return mapping.findForward("success");
    } catch (CommandException ce) {
      request.setAttribute("errorMessage", "未知的错误信息!" + 
        ce.getMessage());

      return mapping.findForward("error");
    } catch (IOException e) {
      request.setAttribute("errorMessage", "调用异常信息!" + e);

      return mapping.findForward("error");
    } catch (ServletException e) {
      request.setAttribute("errorMessage", "调用异常信息!" + e);

      return mapping.findForward("error");
    }
  }
}
