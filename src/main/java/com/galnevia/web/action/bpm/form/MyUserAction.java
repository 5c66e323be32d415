/*
 * Handles AJAX calls for a workflow form page and overrides the saveForm and backForm hooks of its
 * parent AjaxSubmitAction. getBtn and getStepUserListAjax pass the flow, step and object ids to
 * mySelfService commands through TranUtil. They write the result as text straight to the response
 * and return null, so Struts forwards nowhere.
 */
package com.galnevia.web.action.bpm.form;

import com.galnevia.bpm.form.vo.FormToolConfigVO;
import com.galnevia.bpm.form.vo.SubmitVO;
import com.galnevia.bpm.form.vo.WFFormUtils;
import com.galnevia.business.utils.DBManager;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.sf.json.JSONArray;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class MyUserAction extends AjaxSubmitAction {

    public ActionForward add(ActionMapping actionmapping, ActionForm actionform, HttpServletRequest httpservletrequest,
            HttpServletResponse httpservletresponse) throws Exception {
        // Does nothing beyond printing a marker and forwarding to the add page.
        System.out.println("add");

        return actionmapping.findForward("add");
    }

    /**
     * 获取工具栏
     */
    public ActionForward getBtn(ActionMapping actionmapping, ActionForm actionform,
            HttpServletRequest request, HttpServletResponse response) throws Exception {
        HttpSession session = request.getSession();
        TranUtil tranUtil = new TranUtil();
        UserInfo userInfo = ((UserInfo) session.getAttribute("userInfo"));
        // These handlers read flowexpid and stepexpid under those names, not the flowInsId and
        // stepInsId names used by the history and review actions.
        String flowid = request.getParameter("flowid");
        String flowexpid = request.getParameter("flowexpid");
        String stepid = request.getParameter("stepid");
        String stepexpid = request.getParameter("stepexpid");
        String objectid = request.getParameter("objectid");
        String objecttype = request.getParameter("objecttype");

        HashMap hm = new HashMap();
        hm.put("flowid", flowid);
        hm.put("flowexpid", flowexpid);
        hm.put("stepid", stepid);
        hm.put("stepexpid", stepexpid);
        hm.put("objectid", objectid);
        hm.put("objecttype", objecttype);

        CommandResponse cp = tranUtil.doProcess(hm, "getBtn", "mySelfService", userInfo);
        // Each list entry must be a FormToolConfigVO. An empty list writes {'tools':[]}.
        List list = (List) cp.getData().get("list");
        JSONArray jsonArray = new JSONArray();
        int size = list.size();
        for (int i = 0; i < size; i++) {
            FormToolConfigVO ftcVO = (FormToolConfigVO) list.get(i);
            jsonArray.add(ftcVO.toJSON());
        }
        // The reply is built by concatenation with a single-quoted key, so it is a JavaScript
        // object literal rather than strict JSON.
        WFFormUtils.Write2Page("{'tools':" + jsonArray.toString() + "}", response);
        return null;
    }

    /**
     * 获取步骤用户列表
     */
    public ActionForward getStepUserListAjax(ActionMapping actionmapping, ActionForm actionform,
            HttpServletRequest request, HttpServletResponse response) throws Exception {
        HttpSession session = request.getSession();
        TranUtil tranUtil = new TranUtil();
        UserInfo userInfo = ((UserInfo) session.getAttribute("userInfo"));

        String flowid = request.getParameter("flowid");
        String flowexpid = request.getParameter("flowexpid");
        String stepid = request.getParameter("stepid");
        String stepexpid = request.getParameter("stepexpid");
        String objectid = request.getParameter("objectid");
        String objecttype = request.getParameter("objecttype");

        HashMap hm = new HashMap();
        hm.put("flowid", flowid);
        hm.put("flowexpid", flowexpid);
        hm.put("stepid", stepid);
        hm.put("stepexpid", stepexpid);
        hm.put("objectid", objectid);
        hm.put("objecttype", objecttype);
        try {
            CommandResponse cp = tranUtil.doProcess(hm, "getStepUserList", "mySelfService", userInfo);
            // The user list already arrives as a JSONArray under jarr and is wrapped as
            // {root2:[...]} with an unquoted key.
            JSONArray jarr = (JSONArray) cp.getData().get("jarr");
            WFFormUtils.Write2Page("{root2:" + jarr.toString() + "}", response);
        } catch (Exception e) {
            // Errors here go to the error forward, while getBtn lets its exceptions propagate out
            // of the method.
            request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
            return actionmapping.findForward("error");
        }
        return null;
    }

    @Override
    public SubmitVO saveForm(DBManager dbManager, ActionMapping actionmapping, ActionForm actionform,
                             HttpServletRequest httpservletrequest) throws Exception {
        // Only the exact save label in the name parameter yields SubmitVO(false). Any other value,
        // including a missing parameter, yields SubmitVO(true).
        if ("保存".equals(httpservletrequest.getParameter("name"))) {
            System.out.println("保存");
            return new SubmitVO(false);
        } else {
            System.out.println("提交");
            return new SubmitVO(true);
        }

    }

    /**
     * 退回实现方式
     */
    @Override
    public void backForm(DBManager dbManager, ActionMapping actionmapping, ActionForm actionform,
            HttpServletRequest httpservletrequest) throws Exception {
        System.out.println("退回");

    }

}
