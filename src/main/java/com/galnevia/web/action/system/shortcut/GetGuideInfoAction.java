/*
 * Loads one guide's details for display. The guide ID comes from the guideid request parameter or,
 * when a request attribute of that name is set, from that attribute instead. The getGuideInfo
 * operation of shortcutService is called with the ID. On success the returned GuideVO, the display
 * flag and the ID are placed on the request for the success page. A message already placed on the
 * request is kept rather than replaced by the service's.
 */
package com.galnevia.web.action.system.shortcut;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.shortcut.vo.GuideVO;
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
 * <p/>
 * Description:
 * 查找相关的guide信息
 * </p>
 */
public class GetGuideInfoAction extends Action {
    public GetGuideInfoAction() {
    }

    public ActionForward execute(ActionMapping mapping, ActionForm actForm,
                                 HttpServletRequest request, HttpServletResponse response) {

        UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");

        //定义控制对象
        TranUtil tc = new TranUtil();

        //定义参数
        String guideid = request.getParameter("guideid");
        // The attribute, when present, overrides the parameter, so an action that forwards here
        // can pick the guide; it is cast to String, so it must be stored as one.
        if (request.getAttribute("guideid") != null){
            guideid = (String)request.getAttribute("guideid");
        }
        HashMap map = new HashMap();
        map.put("guideid",guideid);
        try {
            //根据条件执行相应的service程序。
            CommandResponse res = tc.doProcess(map, "getGuideInfo", "shortcutService", userInfo);
            // The null response is handled before any flag is read.
            if (res == null) {
                request.setAttribute("errorMessage", "没有完成调用");
                return (mapping.findForward("error"));
            }
            if (res.getFailFlag() == true) {
                request.setAttribute("errorMessage", "调用错误信息!" + res.getRetMsg());
                return (mapping.findForward("error"));
            }
            if (res.getIsException() == true) {
                request.setAttribute("errorMessage", "调用异常信息!" + res.getRetMsg());
                return (mapping.findForward("error"));
            }

            request.setAttribute("displayFlag", String.valueOf(res.getDisplayFlag()));
            // A missing vo entry leaves null on the request; an entry of another type throws
            // ClassCastException, which the general catch below turns into the error forward.
            request.setAttribute("vo", (GuideVO) res.getData().get("vo"));
            // The chosen ID is written back, so the page sees the value that was used even when it
            // came from the attribute.
            request.setAttribute("guideid", guideid);

            //检查有没有info信息传下来
            if (request.getAttribute("successMessage") == null && request.getParameter("message") == null) {
                request.setAttribute("successMessage", res.getRetMsg());
            }
            return (mapping.findForward("success"));
        } catch (CommandException e) {
            request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
            return (mapping.findForward("error"));
        } catch (Exception e) {
            // This broader catch also covers runtime failures such as a failed cast or a null data
            // map.
            request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
            return (mapping.findForward("error"));
        }
    }
}
