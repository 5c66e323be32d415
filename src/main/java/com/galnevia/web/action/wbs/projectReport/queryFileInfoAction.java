/*
 * Lists the files attached to one WBS item, one page at a time, and forwards to a view. Each input
 * is read from a request parameter; type, wbsid and projectID can also come from request
 * attributes. Missing values get defaults, and after a delete the page number may step back. The
 * values are packed into paramMap and sent through TranUtil.doProcess as the getwbstaskfile
 * command of searchReportFileService. A null, failed or exceptional response forwards to "error"
 * with a message; otherwise the file list, paging data and display flags become request attributes
 * for the "success" view.
 */
package com.galnevia.web.action.wbs.projectReport;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.wbs.projectReport.vo.FIleInfoVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class queryFileInfoAction extends Action {
    @Override
    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
        HttpServletResponse response) {
        HttpSession session = request.getSession();
        TranUtil chiefUtil = new TranUtil();
        UserInfo userInfo = (UserInfo)session.getAttribute("userInfo");
        HashMap paramMap = new HashMap();
        String type = request.getParameter("type");
        // If type is in neither the parameters nor the attributes it stays null and the indexOf
        // call below throws.
        if(type==null){
         type =(String) request.getAttribute("type");   
        }
        // Cuts everything from the first ";" onward, e.g. "3;abc" becomes "3". A ";" at position 0
        // is left alone because the test is > 0.
        if(type.indexOf(";")>0){
        type = type.substring(0,type.indexOf(";"));
        }
        String wbsid = request.getParameter("wbsid");
        if(wbsid==null){
        wbsid = (String)request.getAttribute("wbsid");
        }
        String CategoryID = request.getParameter("CategoryID");
        if(CategoryID==null)
        {
         // When the request names no category, these four category ids are sent as one
         // comma-separated string.
         CategoryID="10,11,12,13";
        }
       
        String projectID = "";
        // A request attribute takes precedence over a parameter of the same name; with neither,
        // projectID stays empty.
        if (request.getParameter("projectID")==null && request.getAttribute("projectID")==null){
         projectID="";
        }else if(request.getAttribute("projectID")!=null){
         projectID = (String)request.getAttribute("projectID");
        }else if(request.getParameter("projectID")!=null){
        projectID = request.getParameter("projectID");
        }
        String pageNo = request.getParameter("pageNo");
        String pageSize = request.getParameter("pageSize");
        // Both values are reset together, so pageNo=3 sent without pageSize still yields page 1 of
        // 20.
        if (pageNo==null || pageSize==null)
        {
            pageNo="1";
            pageSize="20";
        }
        // after deleting the only file on a page, go back one page
        if(request.getParameter("del")!=null&&!pageNo.equals("1")){
        
            // Starting at 0 means a missing fileListSize never triggers the step back.
            int fileListSize = 0;
            if(request.getParameter("fileListSize")!=null){
                fileListSize = Integer.parseInt(request.getParameter("fileListSize"));
            }
            
            if (fileListSize==1)
            {
                // E.g. del present, pageNo "4" and fileListSize "1" give pageNo "3". The earlier
                // check on "1" keeps this from reaching page 0.
                pageNo=String.valueOf(Integer.parseInt(pageNo)-1);
            }
        }
        FIleInfoVO fileinfo = new FIleInfoVO();
        // Non-numeric type or wbsid throws NumberFormatException here, outside the try, which only
        // catches CommandException.
        fileinfo.setType(Integer.parseInt(type));
        fileinfo.setWbsid(Integer.parseInt(wbsid));
        paramMap.put("fileinfo", fileinfo);
        paramMap.put("pageNo", pageNo);
        paramMap.put("pageSize", pageSize);
        paramMap.put("CategoryID", CategoryID);
        paramMap.put("userID", userInfo.getUserID());
        String displayFlag = "";
        String flag = request.getParameter("flag");
       
        // The project id is passed to TranUtil only when one was found; an empty string leaves it
        // unset.
        if (projectID.length() > 0) {
            chiefUtil.setProjectId(Integer.parseInt(projectID));
        }
        try {
            Object labelValueBeans = null;
            String subsystemName = "searchReportFileService";
            String command_name = "getwbstaskfile";
            CommandResponse cliResp = chiefUtil.doProcess(paramMap, command_name, subsystemName, userInfo);
            // The checks run in this order: no response, a failure flag, then an exception flag;
            // each returns the error view with its own message prefix.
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
            HashMap data = cliResp.getData();
            
            // displayFlag comes from the response itself, while displayFlag1 and displayFlag2 are
            // read from the "ac1" and "ac2" entries of the data map.
            request.setAttribute("displayFlag", String.valueOf(cliResp.getDisplayFlag()));
            
            request.setAttribute("displayFlag1", (String)data.get("ac1"));
            request.setAttribute("displayFlag2", (String)data.get("ac2"));

            List fileList = (List)data.get("filelist");
            request.setAttribute("filelist", fileList);
            request.setAttribute("wbsid", wbsid);
            request.setAttribute("type", type);
            // This is the page actually queried, which may be one lower than requested after a
            // delete.
            request.setAttribute("pageNo", pageNo);
            request.setAttribute("pageTotal", (Integer)data.get("pageTotal"));
            request.setAttribute("projectID", projectID);
            request.setAttribute("flag", flag);
            request.setAttribute("CategoryID", CategoryID);
              return mapping.findForward("success");
        } catch (CommandException e) {
             request.setAttribute("errorMessage", "\u672a\u77e5\u7684\u9519\u8bef\u4fe1\u606f!"+ e.getMessage());
            return mapping.findForward("error");
        }
    }
}
