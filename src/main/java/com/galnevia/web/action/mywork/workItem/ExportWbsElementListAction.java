/*
 * Exports the WBS element list for a work item object and returns the generated file name to an
 * AJAX caller. It collects the search and relation parameters, asks for one large page of results,
 * and calls "exportWbsElementList" on the "wbsElementService" through TranUtil. If the service
 * returns nothing or reports a failure, it forwards to the "error" view. Otherwise it writes a
 * JSON reply holding the file name, or success false with the exception message, and returns no
 * forward.
 */
package com.galnevia.web.action.mywork.workItem;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ExportWbsElementListAction extends Action
{

    /**
     * Action处理
     */
    @Override
    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response)
    {

        // 获得session
        HttpSession session = request.getSession();
        // 定义交易处理
        TranUtil myTran = new TranUtil();
        UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");

        // 获得Action传入参数
        String objectID = request.getParameter("objectID");
        String loadmenudata = request.getParameter("loadmenudata");

        // 定义请求参数
        HashMap request1 = new HashMap();

        String json = "";
        try
        {
            CommandResponse response1 = null;
           
                // 定义请求参数
                request1 = new HashMap();
                request1.put("quickSearchText", request.getParameter("quickSearchText"));
                request1.put("searchByFilterid", request.getParameter("searchByFilterid"));
            
			String relationID = request.getParameter("relationID");
			 String isMainEntity = request.getParameter("isMainEntity");
			String workItemID = request.getParameter("workItemID");
                // The export always asks for page 0 with a page size of 65536, so the whole list
                // comes back in a single page.
                String pageNo = "0";
                String pageSize = "65536";
                // 是否统计任务平台显示
                String display = request.getParameter("display") == null ? "" : "1";
                // 对request请求进行赋值
                request1.put("objectID", objectID);
                request1.put("pageNo", pageNo);
                request1.put("pageSize", pageSize);
                request1.put("relationID", relationID);
                request1.put("workItemID", workItemID);
                request1.put("isMainEntity", isMainEntity);
                // objectID must be numeric; a missing or non-numeric value throws
                // NumberFormatException, which the generic catch turns into a success-false JSON
                // reply.
                myTran.setObjectId(Integer.parseInt(objectID));
                
                // 执行交易处理
                response1 = myTran.doProcess(request1, "exportWbsElementList", "wbsElementService", userInfo);
            

            // 判断是否有结果返回
            if (response1 == null)
            {
                request.setAttribute("errorMessage", "没有完成调用");
                return mapping.findForward("error");
            }
            // 判断是否有错误发生
            if (response1.getFailFlag())
            {
                request.setAttribute("errorMessage", "调用错误信息!" + response1.getRetMsg());
                return mapping.findForward("error");
            }
            // 判断是否有异常发生
            if (response1.getIsException())
            {
                request.setAttribute("errorMessage", "调用异常信息!" + response1.getRetMsg());
                return mapping.findForward("error");
            }

            // 获取交易请求返回值
            HashMap ret = response1.getData();
            // The service must return a "fileName" value; it is quoted into
            // {'success':true,'fileName':'...'} for the client, which then fetches the file.
            String fileName = ret.get("fileName").toString();
            json = "{'success':true,'fileName':'" + fileName + "'}";
        }
        catch (CommandException e)
        {
            // A CommandException is reported in the same JSON shape as other failures, but without
            // printing the stack trace.
            json = "{'success':false,'errMessage':'错误信息:" + e.getMessage() + "'}";
        }
        catch (Exception e)
        {
            e.printStackTrace();
            json = "{'success':false,'errMessage':'错误信息:" + e.getMessage() + "'}";
        }
        try
        {
            // An IOException while writing is only logged, because the response can no longer
            // carry a reply.
            Write2Page(json, response);
        }
        catch (IOException e)
        {
            e.printStackTrace();

        }

        // Returning null tells Struts the response is already complete.
        return null;
    }

    /**
     * 输出结果
     * @param content 输出的内容
     * @throws IOException
     */
    private void Write2Page(String content, HttpServletResponse response) throws IOException
    {
        PrintWriter out = response.getWriter();
        out.write(content);
        out.close();

    }

}
