/*
 * Serves the read-only history view of a workflow form and a step detail page through a Struts
 * DispatchAction, so a request parameter named in the mapping picks which handler runs. Each
 * handler reads flow, step and object ids from the request and sends some of them through
 * TranUtil.doProcess to a named service command. It checks the reply with isError and copies the
 * reply data into request attributes for the forwarded page. Any exception in a handler goes to
 * the error forward, with its message in errorMessage.
 */
package com.galnevia.web.action.bpm.form;

import com.galnevia.bpm.process.vo.StepInfo;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

public class HistoryFormAction extends DispatchAction {

    /**
     * Used only to log the relative forward path built for a custom form type.
     */
    private static ILogger log = LoggerManager.getInstance().create(HistoryFormAction.class.getName());

    public HistoryFormAction() {
    }

    /**
     * 获取历史表格类型
     */
    public ActionForward getHistotyFormType(ActionMapping actionmapping, ActionForm actionform,
                                            HttpServletRequest request, HttpServletResponse response) throws IOException {
        // userInfo is taken from the session without a null check and passed as-is to each
        // doProcess call. The parameters flowInsId and stepInsId are carried under the names
        // flowexpid and stepexpid from here on.
        HttpSession session = request.getSession();
        TranUtil tranUtil = new TranUtil();
        UserInfo userInfo = ((UserInfo) session.getAttribute("userInfo"));
        String flowid = request.getParameter("flowid");
        String flowexpid = request.getParameter("flowInsId");
        String stepid = request.getParameter("stepid");
        String stepexpid = request.getParameter("stepInsId");
        String objectid = request.getParameter("objectid");
        String objecttype = request.getParameter("objecttype");

        HashMap hm = new HashMap();
        hm.put("flowid", flowid);
        hm.put("stepid", stepid);
        String Path = "";
        try {
            CommandResponse cmdResponse = tranUtil.doProcess(hm, "getCurrentFormType", "defaultFormService",
                    userInfo);
            if (isError(cmdResponse, request))
                return actionmapping.findForward("error");
            HashMap hmap = cmdResponse.getData();
            String formType = "";// 表格类型
            // The reply's type value is a comma-separated code, and a missing value throws here
            // and ends in the error forward. The part count picks the branch: three parts are
            // tested on the second part first and then the first, one part only on itself, and any
            // other count leaves Path empty.
            String[] types = hmap.get("type").toString().split(",");
            String path = "";
            if (types.length == 3) {
                // A second part of 8 or 4 wins over everything else. For example "1,8,55" forwards
                // to default with formType 8, even though the first part is 1.
                if ("8".equals(types[1]) || "4".equals(types[1])) {
                    Path = "default";
                    formType = types[1];
                } else if ("6".equals(types[1])) {
                    Path = "default2";
                    formType = types[1];
                } else if ("1".equals(types[0])) {
                    Path = "cfg";
                    formType = types[0];
                    String formid = types[2];
                    hmap.put("flowid", flowid);
                    hmap.put("stepid", stepid);
                    hmap.put("formid", formid);
                    hmap.put("flowexpid", flowexpid);
                    hmap.put("stepexpid", stepexpid);
                    hmap.put("objectid", objectid);
                    hmap.put("objecttype", objecttype);
                    hmap.put("history", "history");
                    // The second reply replaces hmap, so the getCurrentFormType data is no longer
                    // reachable after this line.
                    cmdResponse = tranUtil.doProcess(hmap, "getWorkItem", "cfgFormService", userInfo);
                    if (isError(cmdResponse, request))
                        return actionmapping.findForward("error");
                    hmap = cmdResponse.getData();
                    List workItemList = (List) hmap.get("workItemlist");
                    List formEventList = (List) hmap.get("formEventList");
                    List fromFieldEventList = (List) hmap.get("fromFieldEventList");
                    request.setAttribute("stepName", (String) hmap.get("stepName"));
                    request.setAttribute("steptype", (String) hmap.get("steptype"));
                    request.setAttribute("formEventList", formEventList);
                    request.setAttribute("fromFieldEventList", fromFieldEventList);
                    String fid = (String) hmap.get("fid");
                    // A reply without fid reaches the page as "0", not null.
                    if (null == fid)
                        fid = "0";
                    request.setAttribute("fid", fid);
                    request.setAttribute("workItemlist", workItemList);
                    request.setAttribute("formid", formid);
                    request.setAttribute("objectName", (String) hmap.get("objectName"));
                    request.setAttribute("formInfo", hmap.get("formInfo"));
                    request.setAttribute("stepOpinion", hmap.get("stepOpinion"));
                    request.setAttribute("hisSteps", hmap.get("hisSteps"));
                } else {
                    // Any other three-part code treats the second part as a page path:
                    // "0,bpm/x.jsp,3" forwards to "/..bpm/x.jsp". formType is still empty here,
                    // and this branch returns before histroyflag is set.
                    String stepName = (String) hmap.get("stepName"); // 步骤名称
                    String stepType = (String) hmap.get("steptype"); // 步骤类型
                    request.setAttribute("formtype", formType);
                    request.setAttribute("flowid", flowid);
                    request.setAttribute("flowexpid", flowexpid);
                    request.setAttribute("stepid", stepid);
                    request.setAttribute("stepexpid", stepexpid);
                    request.setAttribute("objectid", objectid);
                    request.setAttribute("objecttype", objecttype);
                    request.setAttribute("type", "0"); // 表格类型
                    request.setAttribute("stepName", stepName); // 步骤名称
                    request.setAttribute("stepType", stepType); // 步骤类型

                    StringBuffer url = new StringBuffer();
                    url.append(types[1]);
                    log.info("/.." + url.toString());
                    // The false flag makes Struts forward inside the server instead of
                    // redirecting, so the attributes set above reach the page.
                    return new ActionForward("/.." + url.toString(), false);

                }
            } else if (types.length == 1) {
                // With a single part, only "1" selects the cfg forward. Any other value sets
                // formType but leaves Path empty.
                if ("1".equals(types[0]))
                    Path = "cfg";
                formType = types[0];
            }
            // ReviewStepAction checks this request attribute for "ls" to choose its successls
            // forward.
            request.setAttribute("histroyflag", "ls");
            request.setAttribute("formtype", formType);
            request.setAttribute("flowid", flowid);
            request.setAttribute("flowexpid", flowexpid);
            request.setAttribute("stepid", stepid);
            request.setAttribute("stepexpid", stepexpid);
            request.setAttribute("objectid", objectid);
            request.setAttribute("objecttype", objecttype);

        } catch (Exception e) {
            request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
            return actionmapping.findForward("error");
        }
        // When no branch matched, Path is empty and the mapping is looked up with that empty name.
        return actionmapping.findForward(Path);
    }

    /**
     * 获取步骤信息
     */
    public ActionForward getStepInfo(ActionMapping actionmapping, ActionForm actionform,
                                     HttpServletRequest request, HttpServletResponse response) throws IOException {
        // Here the service is keyed only by the instance ids, and the template ids are just passed
        // back to the page.
        HttpSession session = request.getSession();
        TranUtil tranUtil = new TranUtil();
        UserInfo userInfo = ((UserInfo) session.getAttribute("userInfo"));
        String flowid = request.getParameter("flowid");
        String flowexpid = request.getParameter("flowInsId");
        String stepid = request.getParameter("stepid");
        String stepexpid = request.getParameter("stepInsId");
        String objectid = request.getParameter("objectid");
        String objecttype = request.getParameter("objecttype");

        HashMap hm = new HashMap();
        hm.put("flowexpid", flowexpid);
        hm.put("stepexpid", stepexpid);
        String Path = "";
        try {
            CommandResponse cmdResponse = tranUtil.doProcess(hm, "getStepInfo", "defaultFormService", userInfo);
            if (isError(cmdResponse, request))
                return actionmapping.findForward("error");
            HashMap hmap = cmdResponse.getData();
            // The step details arrive under the key sif and are exposed as stepinfo. The instance
            // ids go back out under the request's own names, flowInsId and stepInsId.
            StepInfo stepInfo = (StepInfo) hmap.get("sif");
            request.setAttribute("stepinfo", stepInfo);

            request.setAttribute("flowid", flowid);
            request.setAttribute("flowInsId", flowexpid);
            request.setAttribute("stepid", stepid);
            request.setAttribute("stepInsId", stepexpid);
            request.setAttribute("objectid", objectid);
            request.setAttribute("objecttype", objecttype);

        } catch (Exception e) {
            request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
            return actionmapping.findForward("error");
        }
        return actionmapping.findForward("getStepInfo");
    }

    private boolean isError(CommandResponse cmdResponse, HttpServletRequest request) {
        boolean isError = false;

        // The null test comes first because the later checks call methods on the reply. The
        // isError guard also keeps only the first matching message in errorMessage.
        if (isError == false && cmdResponse == null) {
            request.setAttribute("errorMessage", "没有完成调用");
            isError = true;
        }

        if (isError == false && cmdResponse.getFailFlag()) {
            request.setAttribute("errorMessage", "调用错误信息!" + cmdResponse.getRetMsg());
            isError = true;
        }

        // A reply flagged both as failed and as an exception reports the failure message.
        if (isError == false && cmdResponse.getIsException()) {
            request.setAttribute("errorMessage", "调用异常信息!" + cmdResponse.getRetMsg());
            isError = true;
        }

        return isError;
    }

    private void Write2Page(String str, HttpServletResponse ht) throws IOException {
        PrintWriter out = ht.getWriter();
        out.write(str);
        out.close();
    }
}
