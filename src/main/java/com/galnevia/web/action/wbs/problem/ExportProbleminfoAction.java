/*
 * Serves a project's problem-information export as a file download. The project id comes from the
 * request parameter or, failing that, from the session. The action asks the service layer, through
 * TranUtil, to build the file under the download directory. It then streams that file back to the
 * client as an attachment. Each failure stores an errorMessage request attribute and returns a
 * forward.
 */
package com.galnevia.web.action.wbs.problem;

import com.galnevia.business.utils.GlobalVariable;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ExportProbleminfoAction extends Action
{

    public ExportProbleminfoAction()
    {
    }

    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
    {
        HttpSession session = request.getSession();
        UserInfo userInfo = (UserInfo)session.getAttribute("userInfo");
        TranUtil tu = new TranUtil();
        String fstrProjectId = request.getParameter("projectID");
        // Backslashes become forward slashes; the regex "\\\\" matches one backslash, so a root of
        // C:\app yields C:/app/download.
        String filePath = GlobalVariable.realRootPath.concat("/download").replaceAll("\\\\", "/");
        String realFilePath = filePath + "/exportProblemInfoList";
        int projectId = 0;
        // A supplied projectID is kept in the session so later requests without the parameter
        // reuse it; with neither present, parseInt(null) throws NumberFormatException before the
        // try block.
        if(fstrProjectId != null)
            session.setAttribute("projectID", fstrProjectId);
        if(fstrProjectId == null)
            fstrProjectId = (String)session.getAttribute("projectID");
        projectId = Integer.parseInt(fstrProjectId);
        tu.setProjectId(projectId);
        // The service receives the id and the target directory; the name of the file it writes is
        // read back from the response data under fileName.
        HashMap qcMap = new HashMap();
        qcMap.put("projectID", fstrProjectId);
        qcMap.put("filePath", realFilePath);
        CommandResponse response1;
        try
        {
            response1 = tu.doProcess(qcMap, "exportProbleminfo", "problemService", userInfo);
            // The checks run in order: null response, then fail flag, then exception flag, each
            // with its own message prefix and the error forward.
            if(response1 == null)
            {
                request.setAttribute("errorMessage", "\u6CA1\u6709\u5B8C\u6210\u8C03\u7528");
                response.getWriter().print("");
                return mapping.findForward("error");
            }
            if(response1.getFailFlag())
            {
                request.setAttribute("errorMessage", "\u8C03\u7528\u9519\u8BEF\u4FE1\u606F!" + response1.getRetMsg());
                return mapping.findForward("error");
            }
            if(response1.getIsException())
            {
                request.setAttribute("errorMessage", "\u8C03\u7528\u5F02\u5E38\u4FE1\u606F!" + response1.getRetMsg());
                return mapping.findForward("error");
            }
            request.setAttribute("projectID", fstrProjectId);
            String fstrFilename = (String)response1.getData().get("fileName");
            File savedFile = new File(realFilePath + "/" + fstrFilename);
            FileInputStream fin = null;
            BufferedInputStream bin = null;
            OutputStream outs = null;
            // The name is URL-encoded as UTF-8 so non-ASCII characters fit in the header;
            // URLEncoder also turns spaces into '+'.
            fstrFilename = URLEncoder.encode(fstrFilename, "UTF-8");
            response.setContentType("application/Disposition");
            response.setContentLength((int)savedFile.length());
            response.setHeader("Content-Disposition", "attachment;filename=" + fstrFilename);
            fin = new FileInputStream(savedFile);
            try
            {
            bin = new BufferedInputStream(fin);
            outs = response.getOutputStream();
            int temp = 0;
            int i = 0;
            // The buffer holds the whole file, and i counts bytes sent; for a 5000-byte file whose
            // first read returns 5000, i reaches 5000 and the loop stops.
            byte buf[] = new byte[(int)savedFile.length()];
            do
            {
                if(i >= savedFile.length())
                    break;
                temp = bin.read(buf, 0, (int)savedFile.length());
                i += temp;
                // Only the count returned by this read is written, so a short read sends just the
                // bytes actually filled.
                outs.write(buf, 0, temp);
            } while(true);
            outs.flush();
            outs.close();
            bin.close();
            }
            finally
            {
                // The file stream is closed here even if streaming throws.
                fin.close();
            }
            // The download is already in the response body, so an empty forward name is returned.
            return mapping.findForward("");
        }
        catch(CommandException ce)
        {
            request.setAttribute("errorMessage", "\u672A\u77E5\u7684\u9519\u8BEF\u4FE1\u606F!" + ce.getMessage());
            try
            {
                response.getWriter().print("");
            }
            catch(IOException e1) { }
            return mapping.findForward("error");
        }
        catch(Exception e)
        {
            request.setAttribute("errorMessage", "\u672A\u77E5\u7684\u9519\u8BEF\u4FE1\u606F!" + e.getMessage());
            try
            {
                response.getWriter().print("");
            }
            catch(IOException e1) { }
            return mapping.findForward("");
        }
    }
}
