/*
 * Handles a project-list export request. It reads sort, filter and search parameters, packs them
 * into a context map, and runs the mainViewService's exportProjectList command. It then writes a
 * small JSON-like string to the client carrying either the generated file name or an error
 * message. The reply goes straight to the servlet writer, so the forward returned at the end is
 * looked up by an empty name and renders no page.
 */
package com.galnevia.web.action.wbs;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 *导出项目list树节点
 */
public class ExportProjectListAction extends Action {

    public ExportProjectListAction() {
    }

    public ActionForward execute(ActionMapping mapping, ActionForm form,
                                 HttpServletRequest request, HttpServletResponse response) {
        HttpSession session = request.getSession();
        TranUtil util = new TranUtil();
        UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
        String result;
        String forwardString;
        forwardString = "";
        // fromType, mainEntityInstanseID, relationID, sort and dir fall back to empty strings, and
        // searchByFilterid to "-1", so the service gets a value for those keys; objectID and
        // isMainEntity are passed on as received and may be null.
        String fromType = request.getParameter("fromType");
        if (fromType == null) {
            fromType = "";
        }
        String mainEntityInstanseID = request.getParameter("mainEntityInstanseID");
        String relationID = request.getParameter("relationID");
        if (mainEntityInstanseID == null)
            mainEntityInstanseID = "";
        if (relationID == null)
            relationID = "";

        String isMainEntity = request.getParameter("isMainEntity");
        String objectID = request.getParameter("objectID");
        String sort = request.getParameter("sort") == null ? "" : request
                .getParameter("sort");
        String dir = request.getParameter("dir") == null ? "" : request
                .getParameter("dir");

        String searchByFilterid = request.getParameter("searchByFilterid");
        String quickSearchText2 = request.getParameter("quickSearchText2");
        if (searchByFilterid == null)
            searchByFilterid = "-1";
        if (quickSearchText2 == null)
            quickSearchText2 = "";

        // The request's sort and dir parameters are stored under the keys sortName and sortDir.
        HashMap inputContext = new HashMap();
        inputContext.put("objectID", objectID);
        inputContext.put("isMainEntity", isMainEntity);
        inputContext.put("sortName", sort);
        inputContext.put("sortDir", dir);
        inputContext.put("searchByFilterid", searchByFilterid);
        inputContext.put("mainEntityInstanseID", mainEntityInstanseID);
        inputContext.put("relationID", relationID);
        inputContext.put("fromType", fromType);
        StringBuffer strBuff = new StringBuffer();
        String searchCondition = "";
        try {

            String fieldName = request.getParameter("fieldName");
            String fieldType = request.getParameter("fieldType");
            String fieldValue = request.getParameter("fieldValue");
            // The search field name, type and value go to the service unsplit, as single strings
            // with empty strings in place of nulls, together with the quick-search text.
            Hashtable searchFieldMap = new Hashtable();
            searchFieldMap.put("fieldName",
                    fieldName == null ? "" : fieldName);
            searchFieldMap.put("fieldType",
                    fieldType == null ? "" : fieldType);
            searchFieldMap.put("fieldValue",
                    fieldValue == null ? "" : fieldValue);
            searchFieldMap.put("quickSearchText",
                    quickSearchText2 == null ? "" : quickSearchText2);
            inputContext.put("searchFieldMap", searchFieldMap);
            String reqSid = null;

            CommandResponse response1 = null;
            // doProcess runs the named command on the named service as the session's UserInfo. A
            // null reply, a fail flag and an exception flag are each turned into an Exception, so
            // all three reach the generic catch below carrying the service's message.
            response1 = util.doProcess(inputContext, "exportProjectList",
                    "mainViewService", userInfo);

            if (response1 == null)
                throw new Exception("没有完成调用");
            if (response1.getFailFlag())
                throw new Exception("调用错误信息!" + response1.getRetMsg());
            if (response1.getIsException())
                throw new Exception("调用错误信息!" + response1.getRetMsg());

            HashMap retContext = response1.getData();
            // The command must put the export's file name under "fileName" in its data map. A
            // missing entry makes toString throw a NullPointerException, which the generic catch
            // reports as a failure.
            String fileName = response1.getData().get("fileName").toString();

            // The reply uses single-quoted keys; a file named x.xls gives
            // {'success':true,'fileName':'x.xls'}.
            result = "{'success':true,'fileName':'" + fileName + "'}";


        } catch (CommandException e) {
            // A CommandException is reported without a stack trace, while other exceptions are
            // printed first; both yield the same failure shape with errMessage.
            result = "{'success':false,'errMessage':'错误信息:" + e.getMessage() + "'}";

        } catch (Exception e) {
            e.printStackTrace();
            result = "{'success':false,'errMessage':'错误信息:" + e.getMessage() + "'}";

        }

        try {
            // Carriage returns and line feeds are removed so that a multi-line exception message
            // still produces a one-line reply.
            response.getWriter().write(
                    result.replaceAll("\n", "").replaceAll("\r", ""));
            response.getWriter().close();
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        // The response has already been written and closed, so this empty-named lookup serves only
        // to satisfy the Action contract.
        return mapping.findForward(forwardString);

    }
}
