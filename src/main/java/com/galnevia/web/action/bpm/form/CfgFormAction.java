/*
 * Handles workflow form requests by reading the flow, step, form and object identifiers from
 * request parameters into one map and handing it, with the session's user info, to
 * TranUtil.doProcess under a named cfgFormService operation. execute picks the branch from the
 * method parameter. Several branches answer an AJAX call by writing JSON to the response and
 * returning null. The print branch copies service results into request attributes and forwards to
 * the print view. Any other method value falls through to saving the submitted work item, and
 * isError turns a failed CommandResponse into an errorMessage attribute for both the save path and
 * getCurrentFormType.
 */
package com.galnevia.web.action.bpm.form;

import com.galnevia.bpm.form.vo.FormToolConfigVO;
import com.galnevia.bpm.form.vo.RunFormFiledVo;
import com.galnevia.bpm.form.vo.WFFormUtils;
import com.galnevia.bpm.form.vo.WorkItemFormVO;
import com.galnevia.bpm.process.beans.JSONConvertor;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.document.attachments.FileInfoTools;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.action.share.vo.AjaxRespVO;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

/**
 * Extends DispatchAction but overrides execute, so dispatching is done by the if chain on the
 * method parameter instead of the base class's reflective lookup.
 */
public class CfgFormAction extends DispatchAction {
    private static ILogger log = LoggerManager.getInstance().create(
            CfgFormAction.class.getName());

    /**
     * Reached directly or from execute when method is getCurrentFormType; sends the identifiers
     * without opinion, note or steptype to the getCurrentFormType operation and forwards to
     * baseInfo on success or to error otherwise, with isError or the catch block supplying the
     * errorMessage attribute.
     */
    public ActionForward getCurrentFormType(ActionMapping mapping,
            ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws IOException {
        CommandResponse cr = null;

        HttpSession httpSession = request.getSession();
        TranUtil tranUtil = new TranUtil();
        // A missing session attribute yields null here, and that null is handed to doProcess as
        // is.
        UserInfo userInfo = (UserInfo) httpSession.getAttribute("userInfo");

        // 取请求的数据
        String flowid = request.getParameter("flowid");
        String flowexpid = request.getParameter("flowexpid");
        String stepid = request.getParameter("stepid");
        String stepexpid = request.getParameter("stepexpid");
        String formid = request.getParameter("formid");

        String objectid = request.getParameter("objectid");
        String objecttype = request.getParameter("objecttype");

        String savetag = request.getParameter("savetag");

        String method = request.getParameter("method");
        // Every key is put even when its parameter is absent, so the service sees the key with a
        // null value rather than no key.
        HashMap dataMap = new HashMap();
        dataMap.put("flowid", flowid);
        dataMap.put("flowexpid", flowexpid);
        dataMap.put("stepexpid", stepexpid);
        dataMap.put("stepid", stepid);
        dataMap.put("formid", formid);
        dataMap.put("objectid", objectid);
        dataMap.put("objecttype", objecttype);
        dataMap.put("savetag", savetag);

        try {
            cr = tranUtil.doProcess(dataMap, "getCurrentFormType",
                    "cfgFormService", userInfo);

            if (this.isError(cr, request)) {
                return mapping.findForward("error");
            } else {
                cr.getData();

                return mapping.findForward("baseInfo");
            }
        } catch (Exception e) {
            request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
            return mapping.findForward("error");
        }
    }

    @Override
    public ActionForward execute(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        CommandResponse cr = null;

        HttpSession httpSession = request.getSession();
        try {
            // Set before any getParameter call so the parameters are decoded as UTF-8; setting it
            // after parameters have been read has no effect.
            request.setCharacterEncoding("utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        TranUtil tranUtil = new TranUtil();
        UserInfo userInfo = (UserInfo) httpSession.getAttribute("userInfo");

        // 取请求的数据
        String flowid = request.getParameter("flowid");
        String flowexpid = request.getParameter("flowexpid");
        String stepid = request.getParameter("stepid");
        String stepexpid = request.getParameter("stepexpid");
        String formid = request.getParameter("formid");

        String objectid = request.getParameter("objectid");
        String objecttype = request.getParameter("objecttype");

        String savetag = request.getParameter("savetag");

        String fid = request.getParameter("fid");

        String method = request.getParameter("method");
        String opinion = request.getParameter("opinion");
        String note = request.getParameter("note");

        String stepType = request.getParameter("steptype");

        // Holds the same base keys as getCurrentFormType plus opinion, note and steptype; branches
        // add their own keys (print, stepInfo, stepUserVoList, form, fileList) before calling the
        // service.
        HashMap dataMap = new HashMap();
        dataMap.put("flowid", flowid);
        dataMap.put("flowexpid", flowexpid);
        dataMap.put("stepexpid", stepexpid);
        dataMap.put("stepid", stepid);
        dataMap.put("formid", formid);
        dataMap.put("objectid", objectid);
        dataMap.put("objecttype", objecttype);
        dataMap.put("savetag", savetag);
        dataMap.put("opinion", opinion);
        dataMap.put("note", note);
        dataMap.put("steptype", stepType);

        // Returning null tells Struts the response is already handled, so no forward is followed
        // and this branch sends no body.
        if ("setStepUserList".equals(method)) {
            /** 主要进行参与者的设置过程 */
            cr = tranUtil.doProcess(dataMap, "setStepUserList", "cfgFormService",
                    userInfo);

            return null;
        } else if ("getPrint".equals(method)) {
            // 获取打印列表
            dataMap.put("print", "print");

            HashMap returnMap = (tranUtil.doProcess(dataMap, "getWorkItem",
                    "cfgFormService", userInfo)).getData();

            List workItemlist = (List) returnMap.get("workItemlist");
            List formEventList = (List) returnMap.get("formEventList");
            List fromFieldEventList = (List) returnMap.get("fromFieldEventList");

            String titleName = (String) returnMap.get("titleName");

            request.setAttribute("formInfo", returnMap.get("formInfo"));
            request.setAttribute("titleName", titleName);
            request.setAttribute("stepName", (String) returnMap.get("stepName"));
            request.setAttribute("steptype", (String) returnMap.get("steptype"));

            request.setAttribute("formEventList", formEventList);
            request.setAttribute("fromFieldEventList", fromFieldEventList);

            request.setAttribute("stepOpinion", returnMap.get("stepOpinion"));

            String fid_ = (String) returnMap.get("fid");

            // A null fid from the service becomes "0", so the page always gets a string attribute.
            if (null == fid_)
                fid_ = "0";
            request.setAttribute("fid", fid_);

            request.setAttribute("workItemlist", workItemlist);

            // Echoes the request identifiers back as attributes so the print view has them next to
            // the service results.
            request.setAttribute("formid", formid);
            request.setAttribute("flowid", flowid);
            request.setAttribute("flowexpid", flowexpid);
            request.setAttribute("stepid", stepid);
            request.setAttribute("stepexpid", stepexpid);
            request.setAttribute("objectid", objectid);
            request.setAttribute("objecttype", objecttype);

            request.setAttribute("hisSteps", returnMap.get("hisSteps"));

            return mapping.findForward("getPrint");
        } else if ("getStepUserList".equals(method)) {
            cr = tranUtil.doProcess(dataMap, "getStepUserList",
                    "cfgFormService", userInfo);

            // jarr must be in the result: a null here throws NullPointerException, and this branch
            // has no catch, so the exception leaves execute.
            JSONArray jarr = (JSONArray) cr.getData().get("jarr");
            // success is false only when the participant array is empty; for example [] gives
            // {'success':false,root2:[],tool:[...]} and the tool list is still sent.
            boolean flag = true;

            if (jarr.isEmpty()) {
                flag = false;
            }

            // 获取所有的工作工具
            List<FormToolConfigVO> list = (List<FormToolConfigVO>) cr.getData()
                    .get("list");
            // Each FormToolConfigVO is converted by its own toJSON, so the tool array keeps the
            // order of the service list.
            JSONArray tool = new JSONArray();

            int len = list.size();
            for (int i = 0; i < len; i++) {
                tool.add(list.get(i).toJSON());
            }

            // The body is built by string concatenation, mixing a single-quoted key with unquoted
            // keys, so the client must accept this relaxed JSON form.
            WFFormUtils.Write2Page("{'success':" + flag + ",root2:"
                    + jarr.toString() + ",tool:" + tool.toString() + "}",
                    response);

            return null;
        } else if ("setStepUserTemp".equals(method)) {
            // stepUsers is URL-decoded here in addition to the container's parameter decoding,
            // then parsed as a JSON array whose objects each carry code and userIds; a missing
            // parameter makes decode throw.
            JSONArray jarr = JSONArray
                    .fromObject(URLDecoder.decode(
                            request.getParameter("stepUsers"), "utf8"));
            JSONObject stepUsers = new JSONObject();

            // Builds a comma-separated list of quoted codes with any single quote doubled; for
            // example the codes A and B'1 give 'A','B''1'.
            StringBuilder stepCodes = new StringBuilder();
            // 遍历获得前台的参与者
            int len = jarr.size();
            for (int i = 0; i < len; i++) {
                JSONObject obj = jarr.getJSONObject(i);
                if (i > 0) {
                    stepCodes.append(",");
                }
                stepCodes.append("'" + obj.getString("code").replace("'", "''")
                        + "'");
                // Keyed by code, so a repeated code keeps only its last userIds while stepCodes
                // still lists it twice.
                stepUsers.put(obj.getString("code"), obj.getString("userIds"));
            }

            // 参与者信息
            JSONObject stepInfo = new JSONObject();
            stepInfo.put("steps", stepUsers);
            stepInfo.put("stepCodes", stepCodes.toString());
            dataMap.put("stepInfo", stepInfo);

            cr = tranUtil.doProcess(dataMap, "setStepUserTemp",
                    "cfgFormService", userInfo);

            WFFormUtils.Write2Page("{'success':true}", response);
            return null;
        } else if ("getCurrentFormType".equals(method)) {
            return getCurrentFormType(mapping, form, request, response);
        } else if ("back".equals(method)) {
            PrintWriter writer = response.getWriter();
            cr = tranUtil.doProcess(dataMap, "back", "cfgFormService", userInfo);

            // Replies with an AjaxRespVO built from true, null and an empty string, printed
            // through its toString.
            AjaxRespVO resp = new AjaxRespVO(true, null, "");
            writer.print(resp.toString());
            return null;
        }

        // Any method value not matched above, including a missing one, falls through to saving the
        // submitted work item.
        try {
            // 获取页面参与者列表
            dataMap.put("stepUserVoList", new JSONConvertor()
                    .parseStepUserList(request, "stepUserArr", "stepUserArrLen"));

            // 获取用户表单数据
            WorkItemFormVO form_ = new WorkItemFormVO();
            form_.setFlowexpid(flowexpid);
            form_.setFlowid(flowid);
            form_.setFormid(formid);

            form_.setSavetag(savetag);
            form_.setStepexpid(stepexpid);
            form_.setStepid(stepid);
            form_.setObjectid(objectid);
            form_.setObjecttype(objecttype);

            form_.setFid(fid);

            // fieldLen is required: a missing or non-numeric value makes parseInt throw, and zero
            // is rejected, both ending in the catch block's error forward; a negative value simply
            // skips the loop.
            int len = Integer.parseInt(request.getParameter("fieldLen"));
            if (0 == len) {
                throw new Exception("缺少有效字段");
            }

            ArrayList list = new ArrayList();
            for (int i = 0; i < len; i++) {
                // Each index i reads fieldList[i][fieldID], [fieldType], [fieldValue] and
                // [systype] into one RunFormFiledVo, so fieldLen 2 expects names such as
                // fieldList[0][fieldID] and fieldList[1][fieldID].
                String fieldID = request.getParameter("fieldList[" + i
                        + "][fieldID]");
                String fieldText = request.getParameter("fieldList[" + i
                        + "][fieldText]");
                String fieldType = request.getParameter("fieldList[" + i
                        + "][fieldType]");
                String fieldVal = request.getParameter("fieldList[" + i
                        + "][fieldValue]");

                String sysType = request.getParameter("fieldList[" + i
                        + "][systype]");

                RunFormFiledVo rfFiledVOb = new RunFormFiledVo();
                rfFiledVOb.setFiledname(fieldID);
                rfFiledVOb.setValue(fieldVal);
                rfFiledVOb.setDatatype(fieldType);
                rfFiledVOb.setSystype(sysType);
                list.add(rfFiledVOb);
            }

            form_.setFieldList(list);
            dataMap.put("form", form_);

            // fileListLen is passed with the request to FileInfoTools.getFileListFromPage; a
            // missing or non-numeric value makes parseInt throw and reach the catch block.
            int fileListLen = Integer.parseInt(request
                    .getParameter("fileListLen"));
            dataMap.put("fileList",
                    new FileInfoTools().getFileListFromPage(fileListLen,
                            request));

            cr = tranUtil.doProcess(dataMap, "saveWorkItem", "cfgFormService",
                    userInfo);

            // On a failed save the error forward is returned before anything is written, so the
            // client gets the error view instead of JSON.
            if (this.isError(cr, request)) {
                return mapping.findForward("error");
            }

            HashMap returnMap = cr.getData();

            String ret = (String) returnMap.get("ret");
            String fid_ = (String) returnMap.get("fid");
            JSONArray jarr = (JSONArray) returnMap.get("jarr");

            String stepDefId = (String) returnMap.get("stepDefId");
            String processInstanceId = (String) returnMap
                    .get("processInstanceId");
            String stepDefName = (String) returnMap.get("stepDefName");

            // Without jarr, root2 is sent as an empty quoted string instead of an array; the other
            // values are concatenated, so a null fid appears as 'null'.
            String temp = "''";
            if (null != jarr) {
                temp = jarr.toString();
            }

            WFFormUtils.Write2Page("{'success':true,'fid':'" + fid_
                    + "','ret':'" + ret + "','root2':" + temp
                    + ",'stepDefId':'" + stepDefId
                    + "','processInstanceId':'" + processInstanceId
                    + "','stepDefName':'" + stepDefName + "'}", response);

            if (this.isError(cr, request)) {
                return mapping.findForward("error");
            } else {
                Object data = cr.getData();
                return mapping.findForward("");
            }
        } catch (Exception e) {
            request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
            return mapping.findForward("error");
        }
    }

    /**
     * Checks a null response, then the fail flag, then the exception flag. The first match sets
     * errorMessage and skips the later checks, so a null response never reaches getFailFlag.
     */
    private boolean isError(CommandResponse cmdResponse,
            HttpServletRequest request) {
        boolean isError = false;
        if (!isError && (cmdResponse == null)) {
            request.setAttribute("errorMessage", "没有完成调用");
            isError = true;
        }
        if (!isError && cmdResponse.getFailFlag()) {
            request.setAttribute("errorMessage", "调用错误信息!"
                    + cmdResponse.getRetMsg());
            isError = true;
        }
        if (!isError && cmdResponse.getIsException()) {
            request.setAttribute("errorMessage", "调用异常信息!"
                    + cmdResponse.getRetMsg());
            isError = true;
        }
        return isError;
    }

    private void Write2Page(String json, HttpServletResponse response)
            throws IOException {
        PrintWriter out = response.getWriter();
        out.write(json);
        out.close();
    }
}
