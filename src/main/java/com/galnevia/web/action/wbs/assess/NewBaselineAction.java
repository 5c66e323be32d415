/*
 * Asks the "creatNewBaseline" operation of "assessManageService" to create a new baseline and
 * reports the result to the next page. No request parameters are read; the call carries an empty
 * map and the session's user info. On success, the response's display flag and the "outFlag" value
 * from its data map are stored on the request as strings before forwarding to "success".
 */
package com.galnevia.web.action.wbs.assess;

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

public class NewBaselineAction extends Action {

    /**
     * Method execute
     * @param mapping ActionMapping
     * @param form ActionForm
     * @param request HttpServletRequest
     * @param response HttpServletResponse
     * @return ActionForward
     */
    public ActionForward execute(ActionMapping mapping, ActionForm form,
                                 HttpServletRequest request,
                                 HttpServletResponse response) throws Exception {
        try {
            HttpSession session = request.getSession();
            TranUtil tranUtil = new TranUtil();

            //获得存入session中的用户信息
            UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");

            // The payload stays empty, so nothing in this request affects what the operation works
            // on.
            HashMap theData = new HashMap();

            // 进行请求
            HashMap returnMap = null;
            CommandResponse theResponse = tranUtil.doProcess(theData,
                    "creatNewBaseline",
                    "assessManageService",
                    userInfo);
            if (theResponse == null) {
                request.setAttribute("errorMessage", "没有完成调用");
                return mapping.findForward("error");
            }

            if (theResponse.getFailFlag()) {
                request.setAttribute("errorMessage",
                        "调用错误信息!" + theResponse.getRetMsg());
                return mapping.findForward("error");
            }

            if (theResponse.getIsException()) {
                request.setAttribute("errorMessage",
                        "调用异常信息!" + theResponse.getRetMsg());

                return mapping.findForward("error");
            }

            returnMap = theResponse.getData();
           
            // Stored as a decimal string, e.g. 1 becomes "1".
            request.setAttribute("displayFlag", new Integer(theResponse.getDisplayFlag()).toString());
            // If the data map has no "outFlag" entry, calling toString on null throws
            // NullPointerException, and the general handler below turns that into the error
            // forward.
            request.setAttribute("outFlag", returnMap.get("outFlag").toString());
        } catch (CommandException e) {
            request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
            return mapping.findForward("error");
        } catch (Exception e) {
            request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
            return mapping.findForward("error");
		}
		return mapping.findForward("success");
	}

}
