/*
 * Runs one of four work-item task operations chosen by the "themethod" request parameter, each
 * through TranUtil.doProcess on "entityRelationNewTaskService" as the session user. Each branch
 * copies request parameters into a fresh HashMap for the call. "addTask", "getPersonid" and
 * "insertPerson" write a JSON-style string straight to the response and return a null forward.
 * "getWorkItemProjectName" puts "taskInfo" on the request and forwards to "success" or "error". An
 * exception from any branch sets "errorMessage" and forwards to "error".
 */
package com.galnevia.web.action.mywork.workItem;

import com.galnevia.command.CommandResponse;
import com.galnevia.process.mywork.vo.PjassignmentlVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.sf.json.JSONObject;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class EntityRelationNewTaskAction extends Action
{

    /*
     * (non-Javadoc)
     * @see
     * org.apache.struts.action.Action#execute(org.apache.struts.action.ActionMapping
     * , org.apache.struts.action.ActionForm,
     * javax.servlet.http.HttpServletRequest,
     * javax.servlet.http.HttpServletResponse)
     */
    @Override
    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response)
    {
        // The cast UserInfo may be null if the session lacks "userInfo"; it is handed unchanged to
        // every doProcess call below.
        HttpSession session = request.getSession();

        // 定义trio 请求响应
        TranUtil myTran = new TranUtil();

        // 获取session中保存的用户信息
        UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");

        // 获得Action传入的方法名参数
        String theMethod = request.getParameter("themethod");

        // 实体的对象ID
        String objectID = request.getParameter("objectID");
        // 应用对象ID
        String workItemID = request.getParameter("workItemID");

        // A missing or empty objectID becomes "0", which the addTask and getWorkItemProjectName
        // branches send; workItemID is passed on as-is, possibly null.
        if ((objectID == null) || "".equals(objectID))
        {
            objectID = "0";
        }

        try
        {
            // 定义请求参数
            HashMap request1 = new HashMap();

            if ("addTask".equals(theMethod))
            {
                String relationid = request.getParameter("relationid");
                // 添加objectid
                request1.put("objectID", objectID);
                request1.put("workItemID", workItemID);

                // 添加关联ID
                request1.put("relationid", relationid);

                // 添加任务名
                request1.put("taskname", request.getParameter("taskname"));

                // 项目
                request1.put("projectid", request.getParameter("projectid"));

                // 开始时间
                request1.put("startDate", request.getParameter("startDate"));

                // 结束时间
                request1.put("endDate", request.getParameter("endDate"));

                // 工时
                request1.put("workTime", request.getParameter("workTime"));

                // 上级任务
                request1.put("taskfId", request.getParameter("taskfId"));

                // 负责人
                request1.put("inchargepersonid", request.getParameter("inchargepersonid"));

                // 分配百分比
                request1.put("assignmentpercent", request.getParameter("assignmentpercent"));

                // The transaction name matches the themethod value, so each branch maps one-to-one
                // onto a service operation.
                CommandResponse response1 = myTran.doProcess(request1, "addTask", "entityRelationNewTaskService", userInfo);

                String json = "";
                // isError also sets "errorMessage" on the request, but this branch writes the
                // response itself, so the client only sees success false with an empty taskid.
                if (isError(response1, request))
                {
                    json = "{'success':false,'taskid':'" + "" + "'}";
                }
                else
                {
                    response1.getData();
                    // The service must put "taskid" in its data map; for a taskid of 42 the client
                    // gets {'success':true,'taskid':'42'}.
                    String taskid = response1.getData().get("taskid").toString();
                    json = "{'success':true,'taskid':'" + taskid + "'}";
                }

                // Write2Page closes the writer, so the null return tells Struts the response is
                // already complete.
                Write2Page(json, response);

                return null;
            }
            else if ("getPersonid".equals(theMethod))
            {
                String projectid = request.getParameter("projectid");
                // The literal text "null" is treated like a missing value, and all three cases
                // fall back to project "0".
                if (projectid == null || "".equals(projectid) || projectid.equals("null"))
                {
                    projectid = "0";
                }
                request1.put("projectid", projectid);
                CommandResponse response1 = myTran.doProcess(request1, "getPersonid", "entityRelationNewTaskService", userInfo);

                // Every element of "pjassList" is cast to PjassignmentlVO in the loop; any other
                // element type throws, and the catch below turns that into the "error" forward.
                List list = (List) response1.getData().get("pjassList");
                JSONObject object = new JSONObject();
                StringBuffer json = new StringBuffer();
                StringBuffer jsonItem = new StringBuffer();
                // The wrapper uses unquoted keys, while each VO is turned into a JSON object by
                // json-lib's JSONObject.fromObject and followed by a comma.
                jsonItem.append("{success:true,root:[");
                for (PjassignmentlVO pjassi : (List<PjassignmentlVO>) list)
                {

                    json.append(JSONObject.fromObject(pjassi).toString());
                    json.append(",");
                }

                // The trailing comma is cut only when at least one item was written; for items A
                // and B, "A,B," becomes "A,B", and an empty list gives {success:true,root:[]}.
                if (json.length() > 0)
                {
                    jsonItem.append(json.substring(0, json.length() - 1));
                }
                jsonItem.append("]}");
                Write2Page(jsonItem.toString(), response);

                return null;

            }
            else if ("insertPerson".equals(theMethod))
            {
                String projectid = request.getParameter("projectid");

                String userid = request.getParameter("userid");

                // Both projectid and userid must be present and not the text "null"; otherwise
                // nothing is written and the client receives an empty body.
                if (projectid == null || "".equals(projectid) || projectid.equals("null") || userid == null || "".equals(userid) || userid.equals("null"))
                {
                    return null;
                }

                request1.put("projectid", projectid);
                request1.put("userid", userid);
                CommandResponse response1 = myTran.doProcess(request1, "insertPerson", "entityRelationNewTaskService", userInfo);
                // The "i" value is unboxed to int, and only exactly 1 counts as success; 0 or any
                // other count yields {'success':false}.
                int i = (Integer) response1.getData().get("i");

                String json = "";
                if (i == 1)
                {
                    json = "{'success':true}";
                }
                else
                {
                    json = "{'success':false}";
                }

                Write2Page(json, response);

                return null;

            }
            else if ("getWorkItemProjectName".equals(theMethod))
            {
                request1.put("objectID", objectID);
                request1.put("workItemID", workItemID);
                request1.put("isMainEntity", request.getParameter("isMainEntity"));
                request1.put("entityid", request.getParameter("entityid"));
                request1.put("relationid", request.getParameter("relationid"));

                CommandResponse response1 = myTran.doProcess(request1, "getWorkItemProjectName", "entityRelationNewTaskService", userInfo);
                // isError has already stored the failure text under "errorMessage" for the error
                // view.
                if (isError(response1, request))
                {
                    return mapping.findForward("error");
                }
                // The "success" view reads the service's "taskInfo" value from this request
                // attribute.
                request.setAttribute("taskInfo", response1.getData().get("taskInfo"));

                return mapping.findForward("success");

            }
        }
        catch (Exception ex)
        {
            // Uncaught failures from any branch, including casts and Write2Page's IOException, end
            // here with the exception message appended.
            request.setAttribute("errorMessage", "未知的错误信息!" + ex.getMessage());
            ex.printStackTrace();
            return mapping.findForward("error");
        }
        // Reached when themethod is null or names none of the four operations; nothing is written
        // to the response.
        return null;
    }

    /**
     * The checks run in order: null response, then fail flag, then exception flag. The !isError
     * guard skips later checks once one matches, so a null response never reaches getFailFlag.
     * Only the first failure's message is stored.
     */
    private boolean isError(CommandResponse response, HttpServletRequest request)
    {
        boolean isError = false;

        // 判断是否有结果返回
        if (!isError && response == null)
        {
            request.setAttribute("errorMessage", "没有完成调用");
            isError = true;
        }
        // 判断是否有错误发生
        if (!isError && response.getFailFlag())
        {
            request.setAttribute("errorMessage", "调用错误信息!" + response.getRetMsg());
            isError = true;
        }
        // 判断是否有异常发生
        if (!isError && response.getIsException())
        {
            request.setAttribute("errorMessage", "调用异常信息!" + response.getRetMsg());
            isError = true;
        }

        return isError;
    }

    /**
     * 输出结果
     * @param content
     * @param response
     * @throws IOException
     */
    private void Write2Page(String content, HttpServletResponse response) throws IOException
    {
        // Closing the writer ends the response body, so this is called once per request; an
        // IOException propagates to execute's catch.
        PrintWriter out = response.getWriter();
        out.write(content);
        out.close();

    }

}
