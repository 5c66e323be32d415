/*
 * Turns a posted form into a resource-type value object, asks the back-end service to insert it,
 * and then forwards to a success or error view. The request parameters are copied onto a
 * ResourceTypeViewVO, and the logged-in user's ID is set as the modifier. The object is sent to
 * the insertResourceType command under the key resourceTypeToInsert. The response is checked in a
 * fixed order: null, then the fail flag, then the exception flag. The first check that matches
 * sets errorMessage and forwards to error; otherwise the new ID from the response data is exposed
 * as resourcetypeid.
 */
package com.galnevia.web.action.system.resourcetypeview;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.resourcetypeview.vo.ResourceTypeViewVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.springframework.web.bind.RequestUtils;

/**
 * 保存一个资源类型
 * 
 */
public class SaveResourceTypeViewAction extends Action {

    public ActionForward execute(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) {
        // The session must hold a UserInfo under userInfo, because its user ID is parsed below and
        // it is passed to the service call. Without it, the request ends in a NullPointerException
        // rather than the error page.
        UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
        TranUtil tranUtil = new TranUtil(); /* 用于调用后台业务逻辑命令 */
        HashMap inParams = new HashMap();
        ResourceTypeViewVO resourceTypeVO = new ResourceTypeViewVO();
        String name = request.getParameter("name");
        String remark = request.getParameter("remark");
        // The form field is read as hoursofDay with a lower-case o, and parameter names are
        // case-sensitive, so the page must post that exact spelling.
        String hoursOfDay = request.getParameter("hoursofDay");
        String hourofWeek = request.getParameter("hourofWeek");
        request.getParameter("financeTypeId");
        String modifyDate = request.getParameter("modifyDate");
        String resourceTypeCode = request.getParameter("resourceTypeCode");
        // Integer.parseInt throws NumberFormatException if the stored user ID is not a whole
        // number: "42" gives 42, but "u42" fails before anything is sent.
        int modifyPerson = Integer.parseInt(userInfo.getUserID());
        resourceTypeVO.setName(name);
        resourceTypeVO.setRemark(remark);
        // Both hour fields are required. Double.parseDouble throws NullPointerException on a
        // missing field and NumberFormatException on text such as "8h", while "7.5" parses to 7.5.
        // Neither exception is caught by the CommandException handler below.
        resourceTypeVO.setHoursofDay(Double.parseDouble(hoursOfDay));
        resourceTypeVO.setHoursofWeek(Double.parseDouble(hourofWeek));
        // The three finance type IDs fall back to -1 when their parameter is absent, so the VO
        // holds a number even if a select was left out of the form.
        resourceTypeVO.setFinanceTypeId(RequestUtils.getIntParameter(request, "financeTypeId", -1));
        resourceTypeVO.setModifyDate(modifyDate);
        resourceTypeVO.setModifyPerson(modifyPerson);
        resourceTypeVO.setResourceTypeCode(resourceTypeCode);
        resourceTypeVO.setErrandfinancetypeid(RequestUtils.getIntParameter(request, "errandfinancetypeid", -1));
        resourceTypeVO.setVehiclefinancetypeid(RequestUtils.getIntParameter(request, "vehiclefinancetypeid", -1));
        inParams.put("resourceTypeToInsert", resourceTypeVO);
        try {
            /* 执行命令 */
            CommandResponse cmdResponse = tranUtil.doProcess(inParams,
                    "insertResourceType", "resourceTypeViewService", userInfo);
            /* 假如返回结果为空,则返回一个错误的页面 */
            if (cmdResponse == null) {
                request.setAttribute("errorMessage", "没有完成调用");
                return mapping.findForward("error");
            }
            // The fail flag is tested before the exception flag, so a response with both set is
            // reported with the error-information prefix.
            if (cmdResponse.getFailFlag() == true) {
                request.setAttribute("errorMessage", "调用错误信息!" + cmdResponse.getRetMsg());
                return mapping.findForward("error");
            }

            if (cmdResponse.getIsException() == true) {
                request.setAttribute("errorMessage", "调用异常信息!" + cmdResponse.getRetMsg());
                return mapping.findForward("error");
            }
            HashMap outParams = cmdResponse.getData();
            // The new record's ID is read back as a String; if the data map lacks the key, null is
            // placed in the request.
            String resourcetypeid = (String) outParams.get("resourcetypeid");
            request.setAttribute("resourcetypeid", resourcetypeid);
            return mapping.findForward("sucess");
        } catch (CommandException cex) {
            request.setAttribute("errorMessage", "未知的错误信息!" + cex.getMessage());
            return mapping.findForward("error");
        }
    }
}
