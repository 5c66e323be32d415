/*
 * Updates one rate record of a resource type. The rate ID, start and end fiscal names, hourly rate
 * and resource type ID are read from the request into a ResourceRateVO and sent to the
 * updateResourceTypeRate command. Error handling follows the same null, fail-flag, exception-flag
 * order as the sibling actions. On success, the resource type ID is put back on the request as
 * resourcetypeid and a success message is chosen before forwarding.
 */
package com.galnevia.web.action.system.resourcetypeview;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.resourcerate.vo.ResourceRateVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 更新单个资源类型的费用
 * 
 */

public class UpdateResourceTypeRateAction extends Action {

    public ActionForward execute(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) {
        UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
        TranUtil tranUtil = new TranUtil(); /* 用于调用后台业务逻辑命令 */
        HashMap inParams = new HashMap();
        String startData = request.getParameter("startData");
        String endData = request.getParameter("endData");
        String hourRate = request.getParameter("hourRate");
        ResourceRateVO resourceRateVOToUpdate = new ResourceRateVO();
        String resourceTypeId = request.getParameter("resourceTypeId");
        // rateId, hourRate and resourceTypeId are required numbers. A missing or non-numeric value
        // throws from parseInt or parseDouble before the service is called, and that exception is
        // outside the CommandException catch.
        resourceRateVOToUpdate.setRateId(Integer.parseInt(request.getParameter("rateId")));
        // The startData and endData strings are stored as fiscal names and passed on as text
        // without any parsing.
        resourceRateVOToUpdate.setStartFiscalName(startData);
        resourceRateVOToUpdate.setEndFiscalName(endData);
        resourceRateVOToUpdate.setHourRate(Double.parseDouble(hourRate));
        resourceRateVOToUpdate.setResourceTypeId(Integer.parseInt(resourceTypeId));
        // The map key spells Vo with a lower-case o, unlike the variable name, and keys match by
        // exact string.
        inParams.put("resourceRateVoToUpdate", resourceRateVOToUpdate);
        try {
            /* 执行命令 */
            CommandResponse cmdResponse = tranUtil.doProcess(inParams,
                    "updateResourceTypeRate", "resourceTypeViewService", userInfo);
            /* 假如返回结果为空,则返回一个错误的页面 */
            if (cmdResponse == null) {
                request.setAttribute("errorMessage", "没有完成调用");
                return mapping.findForward("error");
            }
            if (cmdResponse.getFailFlag() == true) {
                request.setAttribute("errorMessage", "调用错误信息!" + cmdResponse.getRetMsg());
                return mapping.findForward("error");
            }
            if (cmdResponse.getIsException() == true) {
                request.setAttribute("errorMessage", "调用异常信息!" + cmdResponse.getRetMsg());
                return mapping.findForward("error");
            }
            // The raw resourceTypeId string is forwarded rather than the parsed int, so the next
            // view gets the text as posted: "007" stays "007" while the VO holds 7.
            request.setAttribute("resourcetypeid", resourceTypeId);
            // A successMessage already present on the request takes precedence; the service's
            // return message is used only when none exists.
            request.setAttribute("successMessage", request.getAttribute("successMessage") != null ? request
                    .getAttribute("successMessage")
                    : cmdResponse.getRetMsg());
            return mapping.findForward("sucess");
        } catch (CommandException cex) {
            request.setAttribute("errorMessage", "未知的错误信息!" + cex.getMessage());
            return mapping.findForward("error");
        }

    }
}
