/*
 * Loads the quality status configuration list for a project, or saves an edited version of it,
 * depending on the action parameter. Both branches take the UserInfo from the session and hand a
 * parameter map and a command name to TranUtil.doProcess against qmReportService. They then check
 * the CommandResponse in a fixed order: null first, then the fail flag, then the exception flag.
 * Any failure, thrown or reported, sets an errorMessage attribute on the request and returns the
 * error forward; success returns the forward named after the action. For the save command,
 * validateCtg_QTYStatusList turns the edit form's parallel field arrays into Cfg_QTYStatusVO
 * objects.
 */
package com.galnevia.web.action.wbs.qualityManagerReport;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.wbs.qualityManagerReport.vo.Cfg_QTYStatusVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class EditCfg_QTYStatusAction extends Action
{
    /**
     * The comparisons are exact and case-sensitive, so a value such as Query also ends at the last
     * else branch.
     */
    @Override
    public ActionForward execute(ActionMapping mapping, ActionForm form,
                                 HttpServletRequest request,
                                 HttpServletResponse response)
            throws Exception
    {
       
        // The action parameter must be present. It is read outside the try block, and a missing
        // value falls through to the error forward.
        if ("query".equals(request.getParameter("action")))
        {
            // The try covers everything from the session lookup to the result attributes, so a bad
            // projectID or an exception from doProcess ends at the catch blocks instead of leaving
            // execute.
            try
            {
                HttpSession session = request.getSession();
                TranUtil tutil = new TranUtil();
                // The user object is passed to doProcess as read from the session, with no check
                // here.
                UserInfo userinfo =	(UserInfo)session.getAttribute("userInfo");
                // The query command gets an empty map; the project reaches the service only
                // through tutil.setProjectId.
                HashMap params = new HashMap();
                // 项目ID
                int projectID = 0;
                // A missing or empty projectID leaves 0; a non-numeric value such as abc throws
                // NumberFormatException, which the general catch shows as an unknown error.
                if (request.getParameter("projectID") != null && !request.getParameter("projectID").equals("")) {
                    projectID = Integer.parseInt(request.getParameter("projectID"));
                }
                // 查询配置项对象列表
                tutil.setProjectId(projectID);
                CommandResponse commandResponse = null;
                commandResponse = tutil.doProcess(params, "queryCtg_QTYStatus", "qmReportService", userinfo);
                // The checks run in this order, so a response with both the fail and exception
                // flags set reports the fail message.
                if (commandResponse == null)
                {
                    request.setAttribute("errorMessage", "没有完成调用");
                    return mapping.findForward("error");
                }
                if (commandResponse.getFailFlag())
                {
                    request.setAttribute("errorMessage", "调用错误信息!" + commandResponse.getRetMsg());
                    return mapping.findForward("error");
                }
                if (commandResponse.getIsException())
                {
                    request.setAttribute("errorMessage", "调用异常信息!" + commandResponse.getRetMsg());
                    return mapping.findForward("error");
                }
                // 配置项对象列表
                request.setAttribute("ctg_QTYStatusList", commandResponse.getData().get("ctg_QTYStatusList"));
                // 用户权限标志
                request.setAttribute("displayFlag", new Integer(commandResponse.getDisplayFlag()));
            }
            catch (CommandException ce)
            {
                // Both catch blocks build the same prefixed message from the exception text, so
                // the error page cannot tell a CommandException from any other exception.
                request.setAttribute("errorMessage", "未知的错误信息!" + ce.getMessage());
                return mapping.findForward("error");
            }
            catch (Exception e)
            {
                request.setAttribute("errorMessage","未知的错误信息!" + e.getMessage());
                return mapping.findForward("error");
            }
            
            // Reached only when all three checks passed and both result attributes are set.
            return mapping.findForward("query");
        }
        else if ("edit".equals(request.getParameter("action")))
        {
            try
            {
                HttpSession session = request.getSession();
                TranUtil tutil = new TranUtil();
                UserInfo userinfo =	(UserInfo)session.getAttribute("userInfo");
                // The map's only entry is the parsed list; if validateCtg_QTYStatusList throws,
                // doProcess never runs and nothing is sent to the service.
                HashMap params = new HashMap();
                // 获得配置项对象列表表单信息
                params.put("ctg_QTYStatusList", validateCtg_QTYStatusList(request));
                CommandResponse commandResponse = null;
                commandResponse = tutil.doProcess(params, "editCtg_QTYStatus", "qmReportService", userinfo);
                if (commandResponse == null)
                {
                    request.setAttribute("errorMessage", "没有完成调用");
                    return mapping.findForward("error");
                }
                if (commandResponse.getFailFlag())
                {
                    request.setAttribute("errorMessage", "调用错误信息!" + commandResponse.getRetMsg());
                    return mapping.findForward("error");
                }
                if (commandResponse.getIsException())
                {
                    request.setAttribute("errorMessage", "调用异常信息!"  + commandResponse.getRetMsg());
                    return mapping.findForward("error");
                }
                commandResponse.getData();
            }
            catch (CommandException ce)
            {
                request.setAttribute("errorMessage", "未知的错误信息!" + ce.getMessage());
                return mapping.findForward("error");
            }
            catch (Exception e)
            {
                request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
                return mapping.findForward("error");
            }
            
            // On success no request attributes are set here; the edit forward decides what the
            // user sees next.
            return mapping.findForward("edit");
        }
        else
        {
            // This message is fixed and does not come from any service call.
            request.setAttribute("errorMessage", "方法不存在!");
            return mapping.findForward("error");
        }

    }
    /**
     * 获得配置项对象列表表单信息
     *
     * @param request http 请求
     * @return 配置项对象列表
     * @throws Exception
     */
    public List validateCtg_QTYStatusList(HttpServletRequest request) throws Exception
    {
        // Builds one Cfg_QTYStatusVO for each entry of the qtystatusid array, reading the name,
        // value and description arrays at the same index, so row i of the form maps to element i
        // of each array. Example: ids {"3",""} with names {"A","B"} give two VOs, id 3 named A and
        // id 0 named B.
        List ctg_QTYStatusList = new ArrayList();
        Cfg_QTYStatusVO cfg_QTYStatusVO = null;
        try
        {
            String[] qtystatusids = request.getParameterValues("qtystatusid");
            String[] qtystatusnames = request.getParameterValues("qtystatusname");
            String[] qtystatusvalues = request.getParameterValues("qtystatusvalue");
            String[] descriptions = request.getParameterValues("description");
            // The id array sets the row count; if it is null, or another array is null or shorter,
            // the resulting exception is caught below.
            for (int i = 0; i < qtystatusids.length; i++)
            {
                cfg_QTYStatusVO = new Cfg_QTYStatusVO();
                // A null or empty id becomes 0; any other value must parse as an int or the whole
                // list fails.
                if (qtystatusids[i] != null){
                    if (!qtystatusids[i].equals("")) {
                        cfg_QTYStatusVO.setQtystatusid(Integer.parseInt(qtystatusids[i]));
                    } else {
                        cfg_QTYStatusVO.setQtystatusid(0);
                    }
                } else {
                    cfg_QTYStatusVO.setQtystatusid(0);
                }
                // Text fields are copied even when empty; only null leaves the value
                // Cfg_QTYStatusVO starts with.
                if (qtystatusnames[i] != null) {
                    cfg_QTYStatusVO.setQtystatusname(qtystatusnames[i]);
                }
                if (qtystatusvalues[i] != null) {
                    cfg_QTYStatusVO.setQtystatusvalue(qtystatusvalues[i]);
                }
                if (descriptions[i] != null) {
                    cfg_QTYStatusVO.setDescription(descriptions[i]);
                }
                ctg_QTYStatusList.add(cfg_QTYStatusVO);
            }
            return ctg_QTYStatusList;
        }
        catch (Exception ex)
        {
            // The caught exception and its message are not kept; the caller gets only this fixed
            // text, which execute prefixes before showing it.
            throw new Exception("获取配置项对象列表表单信息错误！");
        }
    }
}
