/*
 * Deletes one uploaded report file by passing its WBS id and system file name to the "delfile"
 * command of the searchReportFileService subsystem through TranUtil, along with the session's
 * userInfo, then forwards to "success" or "error". The file is named by the single request
 * parameter fileInfo. On success it copies projectID, type and wbsid from the parameters into
 * request attributes, where a listing action such as queryFileInfoAction can find them when its
 * own parameters are absent.
 */
package com.galnevia.web.action.wbs.projectReport;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.wbs.projectReport.vo.FIleInfoVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class DelFileAction extends Action {
    @Override
    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
        HttpServletResponse response) {
        HttpSession session = request.getSession();
        TranUtil chiefUtil = new TranUtil();
        UserInfo userInfo = (UserInfo)session.getAttribute("userInfo");
        String fileInfo = request.getParameter("fileInfo");
        // fileInfo has the form "wbsid-systemFileName"
        String[] fileList = fileInfo.split("-");
        // Only segments 0 and 1 of the split are read. For example, "12-1700000000000123.pdf"
        // gives wbsid 12 and system file name "1700000000000123.pdf", and anything after a second
        // dash is dropped.
        FIleInfoVO fileinfo = new FIleInfoVO();
        // A non-numeric first segment throws NumberFormatException, and a value with no dash
        // throws ArrayIndexOutOfBoundsException on the next line. The catch below does not handle
        // either one.
        fileinfo.setWbsid(Integer.parseInt(fileList[0]));
        fileinfo.setSystemFileName(fileList[1]);
        HashMap paramMap = new HashMap();
        paramMap.put("fileinfo", fileinfo);
 
        try {
            Object labelValueBeans = null;
            String subsystemName = "searchReportFileService";
            String command_name = "delfile";
            // The response is checked in a fixed order: null, then the fail flag, then the
            // exception flag. Each case stores an errorMessage, with getRetMsg appended where
            // there is a response, and forwards to "error".
            CommandResponse cliResp = chiefUtil.doProcess(paramMap, command_name, subsystemName, userInfo);
            if (cliResp == null) {
                request.setAttribute("errorMessage", "\u6ca1\u6709\u5b8c\u6210\u8c03\u7528");
                return mapping.findForward("error");
            }
            if (cliResp.getFailFlag()) {
                request.setAttribute("errorMessage", "\u8c03\u7528\u9519\u8bef\u4fe1\u606f!" + cliResp.getRetMsg());
                return mapping.findForward("error");
            }
            if (cliResp.getIsException()) {
                request.setAttribute("errorMessage", "\u8c03\u7528\u5f02\u5e38\u4fe1\u606f!" + cliResp.getRetMsg());
                return mapping.findForward("error");
            }
            // The raw parameters are echoed unchanged, and are null if they were not sent.
            request.setAttribute("projectID", request.getParameter("projectID"));
            request.setAttribute("type", request.getParameter("type"));
            request.setAttribute("wbsid", request.getParameter("wbsid"));

            return mapping.findForward("success");
        } catch (CommandException e) {
             request.setAttribute("errorMessage", "\u672a\u77e5\u7684\u9519\u8bef\u4fe1\u606f!"+ e.getMessage());
            return mapping.findForward("error");
        }

            
    }

}
