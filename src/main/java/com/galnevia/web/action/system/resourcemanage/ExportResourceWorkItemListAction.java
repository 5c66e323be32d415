/*
 * Handles a request to export the staff work item list: four optional filter parameters are read
 * from the request, missing ones get defaults, and the set is passed through TranUtil to the
 * "exportResourceWorkItemList" operation of "resourceWorkItemService" together with the session's
 * user info. The reply is written straight to the response as a single-quoted JSON-like object
 * holding either the generated file name or an error message.
 */
package com.galnevia.web.action.system.resourcemanage;

import com.galnevia.business.utils.WebUITools;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 导出人员工作清单
 */

public class ExportResourceWorkItemListAction extends Action {

    @Override
    public ActionForward execute(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) {

        HttpSession session = request.getSession();

        TranUtil tran = new TranUtil();
        // Read from the session without a check, so a missing attribute is passed on to the call
        // as null.
        UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
        HashMap hashMap = new HashMap();

        StringBuffer sqlBuffer = new StringBuffer();

        String jsonString = "";

        try {
            String username = request.getParameter("username");
            // Missing filters are replaced so the map never holds null: username and
            // resourcetypeids become empty strings.
            if(username==null)
            {
            	username = "";
            }
            
            
            String resourcetypeids = request.getParameter("resourcetypeids");
            if(resourcetypeids==null)
            {
            	resourcetypeids = "";
            }
            
            
            // A missing department filter becomes "0" and a missing isAttach becomes "1".
            String attachDept=request.getParameter("attachDept");		
            if(attachDept==null){
            	attachDept="0";
            }
            
            String isAttach=request.getParameter("isAttach");				//是否检出所有下属部门
            if(isAttach==null){
            	isAttach="1";
            };

            hashMap.put("username", username);
            hashMap.put("resourcetypeids", resourcetypeids); 
            hashMap.put("attachDept", attachDept); 
            hashMap.put("isAttach", isAttach); 
      

            CommandResponse cmdResponse = null;

            // 调用tran
            cmdResponse = tran.doProcess(hashMap, "exportResourceWorkItemList",
                    "resourceWorkItemService", userInfo);
            // Each failed check throws a plain Exception, which the generic catch below turns into
            // a success:false reply carrying this text.
            if (cmdResponse == null) {
                throw new Exception("没有完成调用");
            }
            if (cmdResponse.getFailFlag()) {
                throw new Exception("调用错误信息!" + cmdResponse.getRetMsg());
            }
            if (cmdResponse.getIsException()) {
                throw new Exception("调用错误信息!" + cmdResponse.getRetMsg());
            }
            
            Map retMapList = cmdResponse.getData();

            // An absent "fileName" key makes toString throw, which also ends in the generic catch.
            String fileName = cmdResponse.getData().get("fileName").toString();
            // 查询成功
            jsonString += "{'success':true,'fileName':'" + WebUITools.escapeJs(fileName)
                    + "'}";

        } catch (CommandException ex) {
            // Caught before the generic handler and, unlike it, does not print the stack trace.
            jsonString += "{'success':false,'errMessage':'错误信息:" + WebUITools.escapeJs(ex.getMessage())
                    + "'}";

        } catch (Exception ex) {
            ex.printStackTrace();
            jsonString += "{'success':false,'errMessage':'错误信息:" + WebUITools.escapeJs(ex.getMessage())
                    + "'}";

        }

        try {
            // Line breaks, for example inside an error message, are removed so the reply stays on
            // one line.
            jsonString = jsonString.replaceAll("\n", "").replaceAll("\r", "");
            response.getWriter().write(jsonString);
            response.getWriter().close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The reply has already been written and the writer closed before this forward is looked
        // up.
        return mapping.findForward("");

    }
}
