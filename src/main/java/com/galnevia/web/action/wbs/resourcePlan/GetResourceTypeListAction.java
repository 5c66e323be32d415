/*
 * Loads the resource type catalog for a page. It sends an optional catalog name to the
 * resourcePlanService getResourceTypeList command through TranUtil. When the response is present
 * and neither failed nor an exception, it puts the returned resource type list and catalog name
 * list on the request and takes the success forward.
 */
package com.galnevia.web.action.wbs.resourcePlan;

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

/**
 * 查询全部的资源目录
 */
public class GetResourceTypeListAction extends Action {
	
    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
        HttpServletResponse response) {

        UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
        TranUtil o_TranUtil = new TranUtil();

        String catalogName = request.getParameter("catalogName");
        // An absent catalogName is sent as an empty string, so the command always gets a non-null
        // value under this key.
        if(null==catalogName){
        	catalogName = "";
        }
        
        HashMap h_hsMapIn = new HashMap();
        h_hsMapIn.put("catalogName",catalogName);
        // 资源类型目录名
        
        CommandResponse o_CommandResponse = null;

        try {
            o_CommandResponse =
                o_TranUtil.doProcess(
                    h_hsMapIn,
                    "getResourceTypeList",
                    "resourcePlanService",
                    userInfo);

            // Each check sets errorMessage and returns the error forward; the failure and
            // exception cases append the command's retMsg.
            if (o_CommandResponse == null) {
                request.setAttribute("errorMessage","没有完成调用");
                return mapping.findForward("error");
            }
            if (o_CommandResponse.getFailFlag()) {
                request.setAttribute("errorMessage","调用错误信息!"+o_CommandResponse.getRetMsg());
                return mapping.findForward("error");
            }

            if (o_CommandResponse.getIsException()) {
                request.setAttribute("errorMessage","调用异常信息!"+o_CommandResponse.getRetMsg());
                return mapping.findForward("error");
            }	

            // Both values are passed through uncast, as whatever objects the command placed under
            // these keys.
            request.setAttribute("resourceTypeList", o_CommandResponse.getData().get("resourceTypeList"));
            request.setAttribute("catalogNameList", o_CommandResponse.getData().get("catalogNameList"));
            return mapping.findForward("success");
        } catch (CommandException e) {
		    request.setAttribute("errorMessage", "未知的错误信息!"
		            + e.getMessage());
		    return mapping.findForward("error");
        }

    }

}
