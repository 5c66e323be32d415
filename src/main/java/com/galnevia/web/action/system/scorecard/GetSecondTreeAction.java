/*
 * Loads the second-level tree for one score item: the scoreitemid request parameter is parsed onto
 * a ScoreCardVO, which is passed under the key "vo" to the getSecondTree operation of
 * scoreCardService through TranUtil, and the reply is mapped to a Struts forward. On success the
 * view receives xmlStr and displayFlag as request attributes. Every other outcome stores
 * errorMessage and forwards to "error".
 */
package com.galnevia.web.action.system.scorecard;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.scorecard.vo.ScoreCardVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

@SuppressWarnings("deprecation")
public class GetSecondTreeAction extends Action {
    //~ Methods ================================================================
    @Override
    public ActionForward execute(ActionMapping mapping,
                                 ActionForm form,
                                 HttpServletRequest request,
                                 HttpServletResponse response) {

        // The session's userInfo is only handed on to doProcess here, so this action reads none of
        // its fields.
        UserInfo userInfo =
                (UserInfo)request.getSession().getAttribute("userInfo");
        TranUtil tranUtil = new TranUtil();

        Map commandMap = new HashMap();
        ScoreCardVO vo = new ScoreCardVO();
        // Integer.parseInt throws NumberFormatException when scoreitemid is missing or not
        // numeric. Only CommandException is caught below, so that exception leaves execute.
        vo.setScoreItemId(Integer.parseInt(request.getParameter("scoreitemid")));
        commandMap.put("vo", vo);
        try {
            CommandResponse cr =
                    tranUtil.doProcess(commandMap, "getSecondTree",
                                       "scoreCardService", userInfo);
            // 处理返回的结果
            if ((cr == null)) {
                // The null check must come first, because each later branch calls a method on cr.
                request.setAttribute("errorMessage", "没有完成调用");
                return mapping.findForward("error");
            } else if (cr.getFailFlag()) {
                request.setAttribute("errorMessage",
                                     "调用错误信息!" + cr.getRetMsg());
                return mapping.findForward("error");
            } else if (cr.getIsException()) {
                request.setAttribute("errorMessage",
                                     "调用异常信息!" + cr.getRetMsg());
                return mapping.findForward("error");
            } else {
                Map map = cr.getData();
                // The service must store xmlStr in its data map as a String, since it is cast
                // here. displayFlag is boxed because request attributes hold objects.
                request.setAttribute("xmlStr",(String)map.get("xmlStr"));
                request.setAttribute("displayFlag", new Integer(cr.getDisplayFlag()));
                return mapping.findForward("success");
            }
        } catch (CommandException cx) {
            request.setAttribute("errorMessage",
                                 "未知的错误信息!" + cx.getMessage());
            return mapping.findForward("error");
        }
    }
}
