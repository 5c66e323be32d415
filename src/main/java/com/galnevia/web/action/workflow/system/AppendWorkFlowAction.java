/*
 * Starts a workflow for an object, or hands the request to the new workflow when
 * WFUtils.isUseOldWF() is false. Otherwise it works out objectID and objecttype from several
 * request shapes: project start, contract, work-item transfer, WBS object, or values forwarded as
 * attributes. It resolves flowid and stepid, defaulting both to "0". Unless fromType is mywork, it
 * picks a service by object type, first asking phaseTreeViewService about phase ownership for
 * phase types. It then calls the chosen service and publishes the flow list and status flags for
 * the view.
 */
package com.galnevia.web.action.workflow.system;

import com.galnevia.bpm.process.beans.WFUtils;
import com.galnevia.business.utils.EntityUtils;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class AppendWorkFlowAction
    extends Action
{
    /**
     * execute
     *
     * @param mapping ActionMapping
     * @param form ActionForm
     * @param request HttpServletRequest
     * @param response HttpServletResponse
     * @return ActionForward
     */

    public ActionForward execute(ActionMapping mapping,
                                 ActionForm form,
                                 HttpServletRequest request,
                                 HttpServletResponse response)
    {
        //新的工作流转向
        if (!WFUtils.isUseOldWF()) {
            // The new-workflow branch forwards without reading the session or any parameter.
            return mapping.findForward("newWorkFlow");
        } else {

            //获取用户信息
            UserInfo userInfo = (UserInfo) request.getSession().getAttribute(
                "userInfo");
            response.setContentType("text/html;charset=gbk"); //防止乱码

            TranUtil tranUtil = new TranUtil();
            HashMap params = new HashMap();

            // The same params map is used for the ownership check and the main call, so phaseID
            // and hpp added for phases also reach the main service.
            params.put("userID", userInfo.getUserID());

            String objectID = request.getParameter("objectID"); //object id
            String objecttype = request.getParameter("objecttype"); //object type

            String tostop = request.getParameter("tostop");
            // tostop and todel go to the service and are checked again below to set view flags.
            params.put("tostop", tostop);

            String todel = request.getParameter("todel");
            params.put("todel", todel);

            try {
                String typeID = request.getParameter("typeID"); //负责判断是否是项目启动
                String projectID = request.getParameter("projectID");

                if (typeID != null &&
                    (typeID.equals("0")
                     || typeID.equals("1")
                     || typeID.equals("3")
                     || typeID.equals("4"))
                    && objecttype == null)
                {
                    // Here the project substitution happens only when no objecttype parameter was
                    // given, and it does not require projectID, so objectID may become null and be
                    // resolved by the later fallbacks.
                    objectID = request.getParameter("projectID");
                    objecttype = typeID;
                }
                //合同 begin
                if ("9".equals(objecttype)) {
                    // For contracts, the contractID parameter takes priority and objectID is the
                    // fallback.
                    objectID = request.getParameter("contractID");
                    if (objectID == null) {
                        objectID = request.getParameter("objectID");
                    }
                }
                //合同 end

                //待办转移 begin

                if ("45".equals(objecttype) || "46".equals(objecttype)) {
                    // For types 45 and 46, a workItemID parameter, when present, replaces the
                    // object id.
                    objectID = request.getParameter("workItemID") == null ?
                        objectID : request.getParameter("workItemID");}

                String wbsObjId = request.getParameter("wbsObjId"); //WBS IDs
                //wbs对象
                if (wbsObjId != null) {
                    // With wbsObjId present, the objectID parameter is read as a type code and
                    // wbsObjId becomes the id: objectID "33" with wbsObjId "700" gives objectID
                    // "700" and objecttype "33", or "31" if isWBSObject(33) is true. A non-numeric
                    // code throws and lands in the generic catch.
                    objecttype = objectID;
                    objectID = wbsObjId;
                    if (EntityUtils.isWBSObject(Integer.parseInt(
                        objecttype))) {
                        objecttype = "31";
                    }
                }
                // If the type is still unknown, the objectID parameter is read as the type and
                // workItemID as the id.
                if (objecttype == null) { //转移过来
                    objecttype = request.getParameter("objectID");
                    objectID = request.getParameter("workItemID");
                }

                // A null objectID means a forwarded re-creation. Both values are then taken from
                // attributes, replacing whatever type was resolved above.
                if (objectID == null) { //重新创建
                    objectID = (String) request.getAttribute("objectID");
                    objecttype = (String) request.getAttribute("objecttype");
                }
                //待办转移 end

                String flowid = request.getParameter("flowid");
                String stepid = request.getParameter("stepid");
                // The literal string "null" counts as missing, the same as an absent parameter.
                if (flowid == null || flowid.equals("null")) {
                    flowid = (String) request.getAttribute("flowid");
                    stepid = (String) request.getAttribute("stepid");
                }

                // stepid is reset only together with flowid, so a stepid parameter survives only
                // when the flowid parameter is usable.
                if (flowid == null || flowid.equals("null")) {
                    flowid = "0";
                    stepid = "0";
                }

                // The default service is kept for unmatched types, for type 31, and for every
                // mywork request.
                String service = "appendWorkFlowService_no";

                if (projectID == null) {
                    projectID = "0";
                }

                // An empty fromType lets equalsIgnoreCase below run without a null check.
                String fromType = request.getParameter("fromType"); //来自！
                String rwFlag= request.getParameter("rwFlag"); //判断待办是否是项目的负责人

                if (fromType == null) {
                    fromType = "";

                }


                // Only non-mywork requests choose a service. The mywork branch below sets the same
                // TranUtil scopes but keeps the default service.
                if (!fromType.equalsIgnoreCase("mywork")) { //非直接访问
                    if (objecttype.equals("0") || objecttype.equals("1") ||
                        objecttype.equals("4") || objecttype.equals("3")) {
                        tranUtil.setProjectId(Integer.parseInt(projectID));
                        service = "appendWorkFlowService";
                    }

                    if (objecttype.equals("9")) {
                        tranUtil.setContractId(Integer.parseInt(objectID));
                        service = "appendWorkFlowService_contract";
                    }

                    if (objecttype.equals("21") || objecttype.equals("22")) {

                        // The ownership check runs as a separate doProcess call before the main
                        // one. isOwner is turned into text and parsed with Boolean.valueOf, so
                        // only "true" in any case counts; an owner then gets an empty hpp entry in
                        // params.
                        CommandResponse resp = null;
                        //判断是否是负责人
                        params.put("phaseID", objectID);
                        resp = tranUtil.doProcess(params, "isOwner",
                                                  "phaseTreeViewService",
                                                  userInfo);
                        if (Boolean.valueOf(resp.getData().
                                            get("isOwner").toString())) {
                            params.put("hpp", "");
                        }
                        tranUtil.setProjectId(Integer.parseInt(projectID));
                        service = "appendWorkFlowService_phase";
                    }

                    // Tasks are scoped by project but keep the default service.
                    if (objecttype.equals("31")) {
                        tranUtil.setProjectId(Integer.parseInt(projectID));
                        service = "appendWorkFlowService_no";
                    }
                }else { //直接访问


                    if (objecttype.equals("0") || objecttype.equals("1") ||
                        objecttype.equals("4") || objecttype.equals("3")) {
                        tranUtil.setProjectId(Integer.parseInt(projectID));
                    }

                    if (objecttype.equals("9")) {
                        tranUtil.setContractId(Integer.parseInt(objectID));
                    }
                    if (objecttype.equals("21") || objecttype.equals("22")) {
                        tranUtil.setProjectId(Integer.parseInt(projectID));
                    }

                    if (objecttype.equals("31")) {
                        tranUtil.setProjectId(Integer.parseInt(projectID));
                    }

                }

                // remark comes straight from the request parameter.
                params.put("flowid", flowid);
                params.put("remark", request.getParameter("remark"));
                params.put("objectID", objectID);
                params.put("objecttype", objecttype);
                // reback is passed through to the view unchanged.
                request.setAttribute("reback", request.getParameter("reback"));
                CommandResponse res = null;

                res = tranUtil.doProcess(params, "/flow/appendWorkFlowAction",
                                         service, userInfo);

                // A null response, a fail flag or an exception flag each set errorMessage, print a
                // message and return the empty-named forward.
                if (res == null) {
                    request.setAttribute("errorMessage", "没有完成调用");
                    response.getWriter().println("没有完成调用");
                    return mapping.findForward("");
                }
                if (res.getFailFlag() == true) {
                    request.setAttribute("errorMessage",
                                         "调用错误信息!" + res.getRetMsg());
                    response.getWriter().println(res.getRetMsg());
                    return mapping.findForward("");
                }
                if (res.getIsException() == true) {
                    request.setAttribute("errorMessage",
                                         "调用异常信息!" + res.getRetMsg());
                    response.getWriter().println(res.getRetMsg());
                    return mapping.findForward("");
                }
                HashMap data = res.getData();
                // The data map's flowlist entry is cast to List without checking its type.
                List list = (List) data.get("flowlist");
                //pass components

                request.setAttribute("displayFlag",
                                     String.valueOf(res.getDisplayFlag()));

                // displayFlag starts as the response's flag. Types 11, 12, 90 and 91 take the data
                // map's value instead, and type 31 takes the rwFlag parameter, which is null when
                // it is absent.
                if (objecttype.equals("11"))
                {
                    request.removeAttribute("displayFlag");
                    request.setAttribute("displayFlag", data.get("displayFlag"));
                }

                if (objecttype.equals("12"))
                {
                    request.removeAttribute("displayFlag");
                    request.setAttribute("displayFlag", data.get("displayFlag"));

                }
                if (objecttype.equals("90"))
                {
                    request.removeAttribute("displayFlag");
                    request.setAttribute("displayFlag", data.get("displayFlag"));
                }

                if (objecttype.equals("91"))
                {
                    request.removeAttribute("displayFlag");
                    request.setAttribute("displayFlag", data.get("displayFlag"));
                }
                if(objecttype.equals("31"))
                {
                    request.removeAttribute("displayFlag");
                    request.setAttribute("displayFlag",
                                         rwFlag);
                }
                request.setAttribute("flowlist", list);

                request.setAttribute("objectID", objectID);
                request.setAttribute("flowid", flowid);
                request.setAttribute("stepid", stepid);
                request.setAttribute("userID",userInfo.getUserID());
                // The error attribute is read and set back under the same name, keeping any value
                // an earlier action stored.
                request.setAttribute("error",request.getAttribute("error"));
                // stop=1 is set for either tostop=1 or todel=1, while afterdel=1 is set only for a
                // delete.
                if ( (tostop != null && tostop.equals("1")) ||
                    (todel != null && todel.equals("1"))) {
                    request.setAttribute("stop", "1");
                }

                if (todel != null && todel.equals("1")) {
                    request.setAttribute("afterdel", "1");
                }

                // objecttype is published after every resolution step, so it may differ from the
                // request parameter.
                request.setAttribute("objecttype", objecttype);
                return mapping.findForward("success");

            }
            catch (CommandException ce) {
                // The generic catch also receives NumberFormatException from Integer.parseInt and
                // any failure in the ownership check; only errorMessage is set.
                request.setAttribute("errorMessage", "未知的错误信息!" + ce.getMessage());
                return mapping.findForward("");
            }
            catch (Exception e) {
                request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
                return mapping.findForward("");
            }

        }
    }
}
