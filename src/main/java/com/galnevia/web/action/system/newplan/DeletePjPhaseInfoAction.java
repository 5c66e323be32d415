/*
 * Deletes one phase's information by packing the project id, phase id and method template id into
 * a PhaseVO and sending it under "vo" to the "deletePhaseInfo" command of "newphaseManageService".
 * The outcome goes back as single-quoted JSON written straight to the response: success true, or
 * success false with the error message. A null response, the fail flag and the exception flag are
 * thrown as Exceptions, so every failure shares the JSON error path.
 */
package com.galnevia.web.action.system.newplan;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.riskConfig.bean.CommonUtilFunction;
import com.galnevia.process.wbs.phase.vo.PhaseVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class DeletePjPhaseInfoAction extends Action {
  public ActionForward execute(ActionMapping mapping, ActionForm form,
      HttpServletRequest request, HttpServletResponse response) {
    UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");//得到userinfo类
    TranUtil tranUtil = new TranUtil();
    String strphaseID = request.getParameter("phaseID");//阶段id
    String strprojectID = request.getParameter("projectID");//工程id
    String methodTemplaID = request.getParameter("methodtemplateid");//方法templateid
    HashMap map = new HashMap();
    PhaseVO phaseVO = new PhaseVO();
    // Parsing goes through CommonUtilFunction, so its parseLong and parseInt decide how a missing
    // or non-numeric parameter is handled.
    phaseVO.projectid = CommonUtilFunction.parseLong(strprojectID);
    phaseVO.phaseid = CommonUtilFunction.parseLong(strphaseID);
    phaseVO.methodtemplateid = CommonUtilFunction.parseInt(methodTemplaID);

    map.put("vo", phaseVO);
    CommandResponse respone = null;
    StringBuffer json = new StringBuffer();
    try {
      respone = tranUtil.doProcess(map, "deletePhaseInfo",
          "newphaseManageService", userInfo);
      if (respone == null) {
        throw new Exception("没有完成调用");
      } else if (respone.getFailFlag()) {
        throw new Exception("调用错误信息!" + respone.getRetMsg());
      } else if (respone.getIsException()) {
        throw new Exception("调用错误信息!" + respone.getRetMsg());
      } else {
        HashMap retMap = respone.getData();
        String type = (String) retMap.get("type");
        json.append("{'success':true}");
      }
    } catch (CommandException e) {
      json.append("{'success':false,'errMessage':'" + "错误信息:" + e.getMessage() + "'}");
    } catch (Exception e) {
      e.printStackTrace();
      json.append("{'success':false,'errMessage':'" + "错误信息:" + e.getMessage() + "'}");
    }

    // \n and \r are removed so that a multi-line exception message stays one line of output.
    try {
      response.getWriter().write(
          json.toString().replaceAll("\n", "").replaceAll("\r", ""));
      response.getWriter().close();
    } catch (IOException e) {
      e.printStackTrace();
    }

    return mapping.findForward("");
  }
}
