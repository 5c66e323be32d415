/*
 * Deletes one or more work items and answers with JSON-like text instead of a page. The selected
 * ids arrive as the repeated parameter workItemID[] and are copied into a list. That list goes to
 * the delWorkItem command of feeManagerService, together with the entity, instance and relation
 * identifiers of the calling view. A null response, a fail flag and an exception flag are each
 * turned into an exception, so one catch block builds the {'success':false,...} reply; otherwise
 * {'success':true} is written. The body is written straight to the response, and an empty forward
 * name is returned.
 */
package com.galnevia.web.action.finance.feeManager;

import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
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
 * 删除
 *
 *
 */
public class DelFeeManagerAction extends Action
{
  public ActionForward execute(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response)
  {
    HttpSession sess = request.getSession();
    TranUtil tu = new TranUtil();
    UserInfo userInfo = (UserInfo)sess.getAttribute("userInfo");
    try {
      // The encoding must be set before the first getParameter call, or the parameters would
      // already be decoded with the container default; an unsupported charset is only printed.
      request.setCharacterEncoding("utf-8");
    } catch (UnsupportedEncodingException e2) {
      e2.printStackTrace();
    }
    String objectID = request.getParameter("objectID");

    // The square brackets are part of the parameter name; each selected id is one value of this
    // repeated parameter.
    String[] workitemIDs = request.getParameterValues("workItemID[]");
    String loadmenudata = request.getParameter("loadmenudata");
    // A missing loadmenudata is sent to the service as an empty string.
    if (loadmenudata == null)
    {
      loadmenudata = "";
    }
    String eid_name = "eid";
    String iid_name = "iid";
    String reid_name = "relationid";

    String eid = request.getParameter(eid_name);
    String iid = request.getParameter(iid_name);
    String relationid = request.getParameter(reid_name);

    String dataStr = "";
    try
    {
      List workItemIDList = new ArrayList(0);
      // If no workItemID[] values were sent, workitemIDs is null and this loop throws; the catch
      // below then writes a success false reply.
      for (int i = 0; i < workitemIDs.length; i++) {
        workItemIDList.add(workitemIDs[i]);
      }

      HashMap reqKey = new HashMap();
      reqKey.put("objectID", objectID);
      reqKey.put("workItemIDList", workItemIDList);
      reqKey.put("loadmenudata", loadmenudata);
      // eid and iid are sent under the keys entityid and entityinstid, while relationid keeps its
      // own name.
      reqKey.put("entityid", eid);
      reqKey.put("entityinstid", iid);
      reqKey.put("relationid", relationid);

      String fromType = request.getParameter("fromType");
      String mainEntityID = request.getParameter("mainEntityID");
      String mainEntityInstanseID = request.getParameter("mainEntityInstanseID");
      String relationID = request.getParameter("relationID");
      String isMainEntity = request.getParameter("isMainEntity");
      reqKey.put("fromType", fromType);
      reqKey.put("mainEntityID", mainEntityID);
      reqKey.put("mainEntityInstanseID", mainEntityInstanseID);
      reqKey.put("relationID", relationID);
      reqKey.put("isMainEntity", isMainEntity);

      CommandResponse cr = null;

      cr = tu.doProcess(reqKey, "delWorkItem", "feeManagerService", userInfo);
      // Turning each bad outcome into an exception funnels every failure into the single catch
      // that builds the error reply.
      if (cr == null) {
        throw new Exception("没有完成调用!");
      }
      if (cr.getFailFlag()) {
        throw new Exception("调用错误!" + cr.getRetMsg());
      }
      if (cr.getIsException()) {
        throw new Exception("调用错误!" + cr.getRetMsg());
      }
      HashMap ret = cr.getData();

      dataStr = "{'success':true}";
    } catch (Exception e) {
      // Example: a null response gives the message from the exception thrown above, producing
      // {'success':false,'errMessage':'错误信息:没有完成调用!'}.
      dataStr = "{'success':false,'errMessage':'错误信息:" + e.getMessage() + "'}";
    }

    try
    {
      // The reply is written and the writer closed here, so the response is complete before
      // execute returns.
      response.getWriter().write(dataStr);
      response.getWriter().close();
    }
    catch (IOException e1) {
      e1.printStackTrace();
    }

    return mapping.findForward("");
  }
}
