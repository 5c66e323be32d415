/*
 * Fetches the list of team traits, optionally narrowed by a filter the user saved in the session.
 * A filter is sent only when isFilter is present, the session holds userFilter and isUpdate is
 * absent; otherwise the data map stays empty. The map goes to resteamMgrService under
 * getteamcharac, and on success the traitList entry is placed on the request.
 */
package com.galnevia.web.action.resource;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class GetTeamCharacAction extends Action {

  private ILogger log = LoggerManager.getInstance().create(this.getClass().getName());

   public ActionForward execute(ActionMapping mapping,
                                ActionForm form,
                                HttpServletRequest request,
                                HttpServletResponse response)
 {
   HttpSession session = request.getSession();
   UserInfo userInfo = (UserInfo)session.getAttribute("userInfo");

   // 得到接口名所对应的服务和命令
   TranUtil tranUtil = new TranUtil();

   HashMap data = new HashMap();
   Map requestMap = null;

   if (request.getParameter("isFilter") != null)
   {
     requestMap = (Map) session.getAttribute("userFilter");
     // When isUpdate is present the stored filter is not sent, even with isFilter set.
     if (requestMap != null && request.getParameter("isUpdate") == null)
     {
       // The saved filter is nested: userFilter holds userfilterMap, which holds userFilterValues.
       // This lookup is outside the try, so a userFilter without userfilterMap throws out of
       // execute, while a missing userFilterValues just sends null.
       Map map = (Map) requestMap.get("userfilterMap");
       Object userFilter = map.get("userFilterValues");
       data.put("userFilter", userFilter);
     }
   }


   CommandResponse response1 = null;
   try{
     // When no filter applies, the data map is empty here and no userFilter key is sent at all.
     response1 = tranUtil.doProcess(data,"getteamcharac","resteamMgrService",userInfo);
     if (response1 == null) // 服务为空
     {
       request.setAttribute("errorMessage", "没有完成调用");
       return mapping.findForward("error");
     } else if (response1.getFailFlag() == true) // 返回结果报错
     {
       request.setAttribute("errorMessage", "调用错误信息!" + response1.getRetMsg());
       return mapping.findForward("error");
     } else if (response1.getIsException())
     {
       request.setAttribute("errorMessage", "调用异常信息!" + response1.getRetMsg());
       return mapping.findForward("error");
     }

     request.setAttribute("traitList", (ArrayList)response1.getData().get("traitList"));

     return mapping.findForward("success");

   } catch (Exception e) {
     log.error(e.getMessage());
     request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
     return mapping.findForward("error");
   }
 }
}
