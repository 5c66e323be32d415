/*
 * Updates an annotation for the session user. Flow, object, step and flag parameters, a decoded
 * result text and a list of step users go to "updateAnnotate" on "defaultFormService". The step
 * users arrive as indexed parameters such as stepUserArr[0][userid]; collectStepUserIndexes finds
 * which indexes exist, and the loop builds one StepUserVO for each usable index. Every outcome is
 * a plain-text body, either {'success':true} or error, followed by findForward("").
 */
package com.galnevia.web.action.bpm.form;

import com.galnevia.bpm.process.vo.StepUserVO;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.springframework.web.bind.RequestUtils;

public class UpdateAnnotateAction extends Action {
    public UpdateAnnotateAction() {
        super();
    }

    public ActionForward execute(ActionMapping mapping, ActionForm form,
                                 HttpServletRequest request, HttpServletResponse response) throws IOException {
        HttpSession session = request.getSession();
        TranUtil doCommand = new TranUtil();
        UserInfo uinfo = (UserInfo) session.getAttribute("userInfo");

        String flowid = request.getParameter("flowid");
        String objectType = request.getParameter("objecttype");
        String objectID = request.getParameter("objectID");
        String stepId = request.getParameter("stepid");
        String annotFlag = request.getParameter("annotfalg");
        // The container has already decoded this parameter once, and this decodes it a second time
        // as UTF-8, so a literal %2B in the value becomes +. An absent parameter gives "". A
        // malformed escape throws here, before the try block.
        String annotateResult = request.getParameter("annotateresult") == null ? "" : URLDecoder.decode(request.getParameter("annotateresult"), "UTF-8");
        // This caps the indexes that are accepted. When the parameter is absent it is 0, and no
        // step user is collected.
        int stepUserArrLen = RequestUtils.getIntParameter(request, "stepUserArrLen", 0);
        Set stepUserIndexes = collectStepUserIndexes(request, stepUserArrLen);
        List stepUserVoList = new ArrayList();
        // Indexes come in ascending order from the TreeSet, so the list follows index order rather
        // than parameter order, and gaps are allowed. With length 3 and only indexes 2 and 0 sent,
        // entries are built for 0 and then 2.
        for (Iterator it = stepUserIndexes.iterator(); it.hasNext();) {
            int i = ((Integer) it.next()).intValue();
            StepUserVO stepUserVo = new StepUserVO();
            stepUserVo.inituserid = RequestUtils.getStringParameter(request, "stepUserArr[" + i + "][userid]", "");
            stepUserVo.stepid = RequestUtils.getIntParameter(request, "stepUserArr[" + i + "][stepid]", -1);
            stepUserVo.usermode = RequestUtils.getIntParameter(request, "stepUserArr[" + i + "][usermode]", -1);
            // An entry needs a stepid of 0 or more and a non-empty userid. A missing usermode
            // stays -1, and the entry is still kept.
            if (stepUserVo.stepid < 0 || "".equals(stepUserVo.inituserid)) continue;
            stepUserVoList.add(stepUserVo);
        }

        HashMap reqMap = new HashMap();
        reqMap.put("flowid", flowid);
        reqMap.put("objecttype", objectType);
        reqMap.put("objectID", objectID);
        reqMap.put("annotfalg", annotFlag);
        reqMap.put("stepid", stepId);
        reqMap.put("annotateresult", annotateResult);
        reqMap.put("stepUserVoList", stepUserVoList);

        CommandResponse res = null;
        try {
            res = doCommand.doProcess(reqMap, "updateAnnotate", "defaultFormService", uinfo);

            // Every failure, including the exceptions caught below, prints the bare word error, so
            // a caller tells outcomes apart by the body alone.
            if (res == null) {
                request.setAttribute("errorMessage", "没有完成调用");
                response.getWriter().print("error");
                return mapping.findForward("");
            }
            if (res.getFailFlag()) {
                request.setAttribute("errorMessage", "调用错误信息!" + res.getRetMsg());
                response.getWriter().print("error");
                return mapping.findForward("");
            }
            if (res.getIsException()) {
                request.setAttribute("errorMessage", "调用异常信息!" + res.getRetMsg());
                response.getWriter().print("error");
                return mapping.findForward("");
            }
            HashMap resMap = res.getData();
            response.getWriter().print("{'success':true}");

            return mapping.findForward("");
        } catch (CommandException e) {
            request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
            response.getWriter().print("error");
            return mapping.findForward("");
        }
        catch (Exception e) {
            request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
            response.getWriter().print("error");
            return mapping.findForward("");
        }
    }

    /**
     * Scans every parameter name for the form stepUserArr[i][userid] and returns the valid i
     * values as a sorted set of Integer. Only the userid key marks an index, so an index sent with
     * only stepid or usermode is never seen.
     */
    private static Set collectStepUserIndexes(HttpServletRequest request, int length) {
        Set indexes = new TreeSet();
        String prefix = "stepUserArr[";
        String suffix = "][userid]";
        for (Enumeration names = request.getParameterNames(); names.hasMoreElements();) {
            String name = (String) names.nextElement();
            if (!name.startsWith(prefix) || !name.endsWith(suffix)
                    || name.length() <= prefix.length() + suffix.length()) {
                continue;
            }
            String index = name.substring(prefix.length(), name.length() - suffix.length());
            try {
                int i = Integer.parseInt(index);
                // The text must be the plain decimal form of a number in [0, length). With length
                // 5, "3" is kept, while "03", "+3", "-0" and "7" are dropped.
                if (i >= 0 && i < length && String.valueOf(i).equals(index)) {
                    indexes.add(new Integer(i));
                }
            } catch (NumberFormatException e) {
                // 非数字下标，忽略
            }
        }
        return indexes;
    }
}
