/*
 * Collects the score fields submitted for a project's scorecard, turns each non-blank one into a
 * PjScoreCardVO, and passes the whole list to the "saveSecondTree" command through TranUtil. The
 * service bean name is built from the request's typeID. A null, failed or exception response
 * forwards to "error" with a message. On success the project, item and score-number values are
 * echoed back as request attributes, along with a view URL for the success page.
 */
package com.galnevia.web.action.wbs.scorecard;

import com.galnevia.business.utils.DateUtil;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.wbs.scorecard.vo.PjScoreCardVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.springframework.web.bind.RequestUtils;

/**
 * update the data of the secondArea
 */
public class SaveSecondTreeAction extends Action {

    /**
     *
     * @param mapping ActionMapping
     * @param form ActionForm
     * @param request HttpServletRequest
     * @param response HttpServletResponse
     * @return ActionForward
     */
    public ActionForward execute(ActionMapping mapping, ActionForm form,
                                 HttpServletRequest request,
                                 HttpServletResponse response) {
        // The logged-in user is read from the session and used both as the modifier id and as the
        // caller passed to doProcess.
        UserInfo userInfo = (UserInfo) request.getSession().getAttribute(
                "userInfo");
        TranUtil tranUtil = new TranUtil();
        HashMap data = new HashMap();
        DateUtil dateUtil = new DateUtil();
        // One timestamp is taken before the loop, so every record saved in this request gets the
        // same modify date.
        String tempDate = dateUtil.getTimeNow(new Date());
        int tempUserID = Integer.parseInt(userInfo.getUserID());
        // These three integer parameters fall back to 0 when they are not supplied.
        int projectId = RequestUtils.getIntParameter(request, "projectid", 0);
        int scoreitemid = RequestUtils.getIntParameter(request, "scoreitemid", 0);
        int scorenumber = RequestUtils.getIntParameter(request, "scorenumber", 0);
        List list = new ArrayList();
        Iterator it = request.getParameterMap().entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            String name = (String) entry.getKey();
            // Only parameter names of the form "score" plus digits are kept, so "score17" is used
            // and "scoreA" or "scorenumber" is ignored.
            if (name.matches("score\\d+")) {
                String[] values = (String[]) entry.getValue();
                // A blank field produces no record, so an unanswered item is left out of the list
                // instead of being saved as zero.
                if (values[0].trim().length() == 0) {
                    continue;
                }
                // A non-numeric value throws NumberFormatException, which the CommandException
                // handler below does not catch.
                float vlaue = Float.parseFloat(values[0]);
                PjScoreCardVO pjScoreCardVO = new PjScoreCardVO();
                pjScoreCardVO.setModifyDate(tempDate);
                pjScoreCardVO.setModifyPerson(tempUserID);
                pjScoreCardVO.setProjectId(projectId);
                // Skipping the five characters of "score" leaves the item id, so "score17" gives
                // 17.
                int thirdItemId = Integer.parseInt(name.substring(name.indexOf("score")+5));
                pjScoreCardVO.setScoreitemId(thirdItemId);
                // The remark is matched to its score by the same id, so "score17" pairs with
                // "remark17"; a missing remark becomes an empty string.
                pjScoreCardVO.setRemark(RequestUtils.getStringParameter(request
                                                                , "remark"+
                                                                                  thirdItemId, ""));
                pjScoreCardVO.setScore(vlaue);
                pjScoreCardVO.setScorenumber(scorenumber);
                list.add(pjScoreCardVO);

            }
        }
        data.put("pjScoreCardList", list);
        // typeID picks the service bean, so "2" calls "pjScoreCardService2"; without it
        // "pjScoreCardService1" is used.
        String typeID = RequestUtils.getStringParameter(request, "typeID", "1");
        try {
            CommandResponse cmdResponse = tranUtil.doProcess(data,
                    "saveSecondTree",
                    "pjScoreCardService" + typeID, userInfo);
            // A null response is checked first so that the flag reads below cannot dereference
            // null.
            if (cmdResponse == null) {
                request.setAttribute("errorMessage", "没有完成调用");
                return mapping.findForward("error");
            }
            if (cmdResponse.getFailFlag()) {
                request.setAttribute("errorMessage", "调用错误信息!" + cmdResponse.getRetMsg());
                return mapping.findForward("error");
            }
            if (cmdResponse.getIsException()) {
                request.setAttribute("errorMessage", "调用异常信息!" + cmdResponse.getRetMsg());
                return mapping.findForward("error");
            }
            HashMap dataTemp = cmdResponse.getData();
            // typeID comes straight from the request and is URL-encoded before it goes into the
            // query string; projectId is an int and is added as is.
            request.setAttribute("url",
                                 "viewCardAction.do?typeID=" + encodeQueryValue(typeID) +
                                 "&projectid=" + projectId);
            request.setAttribute("projectid",Integer.toString(projectId));
            request.setAttribute("scoreitemid",Integer.toString(scoreitemid));
            request.setAttribute("scorenumber",Integer.toString(scorenumber));
            request.setAttribute("success", "ok");
            return mapping.findForward("success");
        } catch (CommandException e) {
            request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
            return mapping.findForward("error");
        }
    }

    /**
     * Encodes a single query value as UTF-8; every Java platform must support UTF-8, so the
     * wrapped exception is not expected to occur.
     */
    private static String encodeQueryValue(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }
}
