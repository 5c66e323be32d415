/*
 * Handles a Struts request for one page of the tasks related to a phase. It maps the paging and
 * sort parameters into a HashMap and passes it to TranUtil.doProcess under the
 * phaseManageService/getRelateTaskList names. It then writes the returned taskList and rowTotal
 * straight to the response as a single-quoted, JSON-like string. Any caught failure is sent
 * instead as a one-row root holding _errMessage, still with successProperty true.
 */
package com.galnevia.web.action.phase;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.wbs.phase.vo.PhaseRelationMapVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 工作包关联的任务列表Action [工作包下]
 */
public class RelateTaskAction extends Action {
    public ActionForward execute(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) {
        String actionName = "getRelateTaskList";
        String serviceName = "phaseManageService";
        HttpSession session = request.getSession();
        TranUtil transUtil = new TranUtil();
        UserInfo account = (UserInfo) session.getAttribute("userInfo");
        String projectID = request.getParameter("projectID");
        String phaseID = request.getParameter("phaseID");
        // A missing sort or dir parameter becomes an empty string, so the map never holds null for
        // sortName or sortDir.
        String sortName = request.getParameter("sort") == null ? "" : request
                .getParameter("sort"); // sort field
        String sortDir = request.getParameter("dir") == null ? "" : request
                .getParameter("dir"); // sort direction
        String tempStart = request.getParameter("start"); // 起始记录号
        String tempLimit = request.getParameter("limit"); // 每页多少条记录
        // The zero-based start offset becomes a one-based page number, for example start=40 and
        // limit=20 give 40/20+1 = 3. This runs before the try block, so a missing or non-numeric
        // start or limit, or a limit of 0, throws out of execute instead of producing an
        // _errMessage reply.
        String pageNo = String.valueOf(Integer.parseInt(tempStart)
                / Integer.parseInt(tempLimit) + 1);
        HashMap dataMap = new HashMap();
        dataMap.put("projectID", projectID);
        dataMap.put("phaseID", phaseID);
        dataMap.put("pageNo", pageNo);
        dataMap.put("pageSize", tempLimit);
        dataMap.put("sortName", sortName);
        dataMap.put("sortDir", sortDir);
        StringBuffer rBuf = new StringBuffer();
        CommandResponse resp = null;
        try {
            resp = transUtil.doProcess(dataMap, actionName, serviceName,
                    account);
            // A null response, a fail flag or an exception flag is each raised as a plain
            // Exception carrying retMsg, so the general catch below builds the error reply.
            if (resp == null)
                throw new Exception("没有完成调用");
            if (resp.getFailFlag())
                throw new Exception("调用错误信息!" + resp.getRetMsg());
            if (resp.getIsException())
                throw new Exception("调用错误信息!" + resp.getRetMsg());
            List wList = (List) resp.getData().get("taskList");

            StringBuffer strBuf = new StringBuffer();
            // rowTotal is the count used by the client's paging, while root holds only the rows of
            // this page.
            rBuf.append("{totalProperty:"
                    + resp.getData().get("rowTotal").toString());
            rBuf.append(",successProperty:true,root:[");
            for (int i = 0; i < wList.size(); i++) {
                PhaseRelationMapVO task = (PhaseRelationMapVO) wList.get(i);
                // taskID, wbsMapID and completePercent are written without escapeJs. Text fields
                // are escaped because each value sits inside single quotes.
                strBuf.append("{'taskID':'" + task.taskID + "',");
                strBuf.append("'wbsMapID':'" + task.wbsMapID + "',");
                strBuf.append("'taskName':'" + GetRelateTaskAction.escapeJs(task.taskName) + "',");
                strBuf.append("'taskStatus':'" + GetRelateTaskAction.escapeJs(task.taskStatus) + "',");
                strBuf.append("'taskManager':'" + GetRelateTaskAction.escapeJs(task.taskManager) + "',");
                strBuf.append("'completePercent':'"
                        + task.completePercent + "',");
                // The plan date keys are always sent empty. The VO's planStartDate and planEndDate
                // are sent under the forecast keys instead.
                strBuf.append("'planStartDate':'',");
                strBuf.append("'planEndDate':'',");
                strBuf.append("'forecastStartDate':'"
                        + GetRelateTaskAction.escapeJs(task.planStartDate) + "',");
                strBuf.append("'forecastEndDate':'"
                        + GetRelateTaskAction.escapeJs(task.planEndDate) + "',");
                strBuf.append("'actualStartDate':'"
                        + GetRelateTaskAction.escapeJs(task.actualStartDate) + "',");
                strBuf.append("'actualEndDate':'"
                        + GetRelateTaskAction.escapeJs(task.actualEndDate) + "',");
                strBuf.append("'description':'"
                        + GetRelateTaskAction.escapeJs(task.description) + "'}");
                // A comma goes after every row but the last, so an empty list yields root:[].
                if (i != wList.size() - 1)
                    strBuf.append(",");
            }
            strBuf.append("]}");
            rBuf.append(strBuf.toString());
        } catch (CommandException ex) {
            // Clears anything appended before the failure so that the error reply is not mixed
            // with a partial task list.
            rBuf.setLength(0);
            rBuf
                    .append(
                            "{successProperty:true,root:[{_errMessage:'")
                    .append(GetRelateTaskAction.escapeJs(ex.getMessage())).append("'}]}");
        } catch (Exception ex) {
            ex.printStackTrace();
            rBuf.setLength(0);
            rBuf
                    .append(
                            "{successProperty:true,root:[{_errMessage:'")
                    .append(GetRelateTaskAction.escapeJs(ex.getMessage())).append("'}]}");
        }
        try {
            // Line breaks are stripped from the whole text, including any inside field values,
            // before it is written and the writer closed.
            response.getWriter().write(
                    rBuf.toString().replaceAll("\n", "").replaceAll("\r", ""));
            response.getWriter().close();
        } catch (IOException ex1) {
            ex1.printStackTrace();
        }

        // The reply is already written by this point, and only the forward named by the empty
        // string is returned.
        return mapping.findForward("");
    }

}
