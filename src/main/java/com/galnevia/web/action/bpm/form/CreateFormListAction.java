/*
 * Serves form-definition AJAX calls for a workflow. execute reads the method and flowid
 * parameters, builds a map for the named createFormListService operation, and writes the service's
 * JSON, or a short success object, straight to the response. The method checks are separate if
 * statements rather than an else chain, but each compares against a distinct value, so at most one
 * branch runs. Branches that return null end there; the others fall through to shared checks that
 * report a null, failed or exception response, or otherwise return null.
 */
package com.galnevia.web.action.bpm.form;

import com.galnevia.business.utils.WebUITools;
import com.galnevia.bpm.form.vo.FormEventVO;
import com.galnevia.bpm.form.vo.WFFormUtils;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class CreateFormListAction extends Action {

    @Override
    public ActionForward execute(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) {
        try {
            // Must come before the first getParameter call for the UTF-8 decoding to apply.
            request.setCharacterEncoding("utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        HttpSession httpSession = request.getSession();
        TranUtil tranUtil = new TranUtil();
        UserInfo userInfo = (UserInfo) httpSession.getAttribute("userInfo");

        String method = request.getParameter("method");
        String flowId = request.getParameter("flowid");

        HashMap dataMap = new HashMap();

        // 添加查询条件
        dataMap.put("flowid", flowId);

        CommandResponse cr = null;

        try {

            // The flow name goes through WebUITools.escapeJs before being placed inside single
            // quotes, so a quote in the name cannot end the string early.
            if ("getflowname".equals(method)) {// 获取流程名称
                cr = tranUtil.doProcess(dataMap, "getflowname",
                        "createFormListService", userInfo);

                String flowName = (String) cr.getData().get("flowname");

                WFFormUtils.Write2Page("{success:true,flowname:'"
                        + WebUITools.escapeJs(flowName) + "'}", response);
            }

            // 初始化之前获取的Json
            if ("getJson".equals(method)) {
                cr = tranUtil.doProcess(dataMap, "getJson",
                        "createFormListService", userInfo);

                // The service's json text is written as is, and the return skips the shared
                // response checks below.
                String json = (String) cr.getData().get("json");

                WFFormUtils.Write2Page(json, response);
                return null;
            }

            if ("add".equals(method)) {// 添加表单信息

                // formname and formdesc are URL-decoded on top of the container's decoding while
                // the other fields pass raw; a missing name or description makes decode throw and
                // reach the generic catch.
                String formname = URLDecoder.decode(
                        request.getParameter("formname"), "UTF-8");
                String formdesc = URLDecoder.decode(
                        request.getParameter("formdesc"), "UTF-8");
                String formtype = request.getParameter("formtype");
                String showOpinion = request.getParameter("showOpinion");
                String copy = request.getParameter("copy");
                String forminfoid = request.getParameter("forminfoid");
                String entityid = request.getParameter("entityid");

                dataMap.put("formname", formname);
                dataMap.put("formdesc", formdesc);
                dataMap.put("formtype", formtype);
                dataMap.put("showOpinion", showOpinion);
                dataMap.put("copy", copy);
                dataMap.put("forminfoid", forminfoid);
                dataMap.put("entityid", entityid);

                cr = tranUtil.doProcess(dataMap, "add",
                        "createFormListService", userInfo);
                // The reply is written only when the fail flag is clear; a failure is reported by
                // the shared checks after the branches.
                if (!cr.getFailFlag()) {
                    String formid = (String) cr.getData().get("forminfoid");
                    String flowname = (String) cr.getData().get("flowname");

                    // formid is inserted without quotes, so the client receives it as a bare
                    // value, while flowname is escaped and quoted.
                    WFFormUtils.Write2Page("{success:true,formid:" + formid
                            + ",flowname:'" + WebUITools.escapeJs(flowname) + "'}", response);
                }
            }

            if ("del".equals(method)) {// 删除表单信息
                String formArr = request.getParameter("formArr");

                // A missing formArr makes decode throw, ending in the generic catch with an
                // errorMessage attribute.
                formArr = URLDecoder.decode(formArr, "UTF-8");

                dataMap.put("formArr", formArr);
                cr = tranUtil.doProcess(dataMap, "del", "createFormListService",
                        userInfo);

                if (!cr.getFailFlag()) {
                    response.getWriter().write("{'success':true}");
                    response.getWriter().close();
                }
            }

            if ("getFormInfo".equals(method)) {// 获取表单信息
                String forminfoid = request.getParameter("forminfoid");

                dataMap.put("forminfoid", forminfoid);

                cr = tranUtil.doProcess(dataMap, "getFormInfo",
                        "createFormListService", userInfo);
                // Returns right after writing the service's forminfo text, so a failed response is
                // never checked by the shared code below.
                WFFormUtils.Write2Page((String) cr.getData().get("forminfo"),
                        response);

                return null;
            }

            if ("updateFormInfo".equals(method)) {// 修改表单属性信息
                String forminfoid = request.getParameter("forminfoid");
                String showOpinion = request.getParameter("showOpinion");
                String formname = URLDecoder.decode(
                        request.getParameter("formname"), "UTF-8");
                String formdesc = URLDecoder.decode(
                        request.getParameter("formdesc"), "UTF-8");

                dataMap.put("forminfoid", forminfoid);
                dataMap.put("showOpinion", showOpinion);
                dataMap.put("formname", formname);
                dataMap.put("formdesc", formdesc);

                cr = tranUtil.doProcess(dataMap, "updateFormInfo",
                        "createFormListService", userInfo);

                if (!cr.getFailFlag()) {
                    response.getWriter().write("{'success':true}");
                    response.getWriter().close();
                }
            }

            if ("saveFormEventInfo".equals(method)) {

                String forminfoid = request.getParameter("forminfoid");
                String eventid = request.getParameter("eventid");
                String openstat = request.getParameter("openstat");
                String eventinfo = request.getParameter("eventinfo");
                eventinfo = URLDecoder.decode(eventinfo, "UTF-8");

                FormEventVO vo = new FormEventVO();

                // Integer.valueOf throws NumberFormatException on a missing or non-numeric
                // forminfoid, eventid or openstat, and the final catch turns that into an
                // errorMessage.
                vo.setForminfoid(Integer.valueOf(forminfoid));
                vo.setEventid(Integer.valueOf(eventid));
                vo.setOpenstat(Integer.valueOf(openstat));
                vo.setEventinfo(eventinfo);

                dataMap.put("formEventVO", vo);

                cr = tranUtil.doProcess(dataMap, "saveFormEventInfo",
                        "createFormListService", userInfo);

                if (!cr.getFailFlag()) {
                    response.getWriter().write("{'success':true}");
                    response.getWriter().close();
                }
            }

            if ("getFormEventInfo".equals(method)) {
                String forminfoid = request.getParameter("forminfoid");
                String eventid = request.getParameter("eventid");

                // Unlike saveFormEventInfo, the ids go to the service as raw strings without
                // number parsing.
                dataMap.put("forminfoid", forminfoid);
                dataMap.put("eventid", eventid);

                cr = tranUtil.doProcess(dataMap, "getFormEventInfo",
                        "createFormListService", userInfo);
                WFFormUtils.Write2Page(
                        (String) cr.getData().get("formEventInfo"), response);
            }

            if ("getFormEventList".equals(method)) {// 获取表单Event列表信息

                String forminfoid = request.getParameter("forminfoid");

                dataMap.put("forminfoid", forminfoid);

                cr = tranUtil.doProcess(dataMap, "getFormEventList",
                        "createFormListService", userInfo);
                // Writes the service's str value, then falls through to the shared checks like
                // getFormEventInfo does.
                WFFormUtils.Write2Page((String) cr.getData().get("str"),
                        response);
            }

            // cr stays null when the method parameter matched none of the branches, so this also
            // answers an unknown or missing method.
            if (cr == null) { // 不是正确的CommandResponse
                request.setAttribute("errorMessage", "没有完成调用");
                response.getWriter().println("没有完成调用");
                return mapping.findForward("");

            }
            if (cr.getFailFlag()) { // 调用出现异常
                request.setAttribute("errorMessage", "调用错误信息!"
                        + cr.getRetMsg());
                // Carriage returns and line feeds are stripped so the message stays on one line
                // inside the single-quoted value; for example "a\nb" becomes "ab".
                String errorMessage = "{'success':false,'errMessage':'错误信息:"
                        + cr.getRetMsg().replaceAll("\n", "")
                                .replaceAll("\r", "") + "'}";

                response.getWriter().write(errorMessage);
                response.getWriter().close();
                return mapping.findForward("");
            }
            // Reached only when the fail flag is clear; the raw message is printed as plain text
            // rather than JSON.
            if (cr.getIsException()) { // 程序发生异常
                request.setAttribute("errorMessage", "调用异常信息!"
                        + cr.getRetMsg());
                response.getWriter().println(cr.getRetMsg());
                return mapping.findForward("");
            }

            // Null means the branch has already written its reply and no forward is followed.
            return null;
        } catch (CommandException e) {
            request.setAttribute("errorMessage",
                    "未知的错误信息!" + e.getMessage());
            return mapping.findForward("");

        } catch (Exception e) {
            request.setAttribute("errorMessage",
                    "未知的错误信息!" + e.getMessage());
            return mapping.findForward("");
        }

    }
}
