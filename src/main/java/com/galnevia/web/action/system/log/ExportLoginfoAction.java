/*
 * Exports system log entries that match the search fields sent with the request and returns them
 * as a file download. The fields go into a SearchLogVO, which is passed with a target directory to
 * the exportLoginfo process of searchLogService through TranUtil. That process reports a file
 * name, and the file under that directory is streamed into the response body. A missing, failed or
 * exceptional result sets errorMessage on the request and forwards to "error".
 */
package com.galnevia.web.action.system.log;

import com.galnevia.business.utils.GlobalVariable;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.log.vo.SearchLogVO;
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

/**
 * 导出符合条件的系统日志，并以附件形式下载。
 */
public class ExportLoginfoAction extends Action 
{

    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
    {
        
        //从session中获取用户信息
        HttpSession session = request.getSession();
        // The session user goes to doProcess as is; it is null when no "userInfo" attribute is
        // stored.
        UserInfo uInfo = (UserInfo)session.getAttribute("userInfo");
        TranUtil tranUtil = new TranUtil();
        
        // The regex "\\\\" matches one backslash, so a root of C:\app becomes C:/app/download.
        String path = GlobalVariable.realRootPath.concat("/download").replaceAll("\\\\","/");
        
        //导出文件的存放目录
        String filePath = path + "/exportLogInfoList";
        //调用Business层中processId为exportLoginfo的业务处理。
        HashMap map = new HashMap();
        // The business layer gets this directory, and the same filePath is used below to find the
        // file it reports.
        map.put("filePath",filePath);
        
        SearchLogVO logInfo = new SearchLogVO();
        
        // A parameter missing from the request arrives as null and is stored unchanged.
        logInfo.setModuleType(request.getParameter("moduleType"));
        logInfo.setModuleName(request.getParameter("moduleName"));
        logInfo.setLoginName(request.getParameter("loginName"));
        logInfo.setIpAddress(request.getParameter("ipAddress"));
        logInfo.setModifyDate1(request.getParameter("modifyDate1"));
        logInfo.setModifyDate2(request.getParameter("modifyDate2"));
        logInfo.setUserName(request.getParameter("userName"));
        logInfo.setContent(request.getParameter("content"));
        
        map.put("logInfo",logInfo);
        
        try
        {
        	// 调用收发命令的TranUtil，传入参数、processId、服务名和用户信息。
        	CommandResponse commandResponse = tranUtil.doProcess(map,"exportLoginfo","searchLogService",uInfo);
        	
	        //检测Response返回结果。
	        if (commandResponse == null)
	        {
	            // A null response means the command did not run, so the error forward is used.
	            request.setAttribute("errorMessage","没有完成调用");
	            response.getWriter().print("");
	            return mapping.findForward("error");
	        }else if (commandResponse.getFailFlag() == true)
	        {
	            // failFlag is checked before isException, so a response with both set gets the
	            // "调用错误信息!" message.
	            request.setAttribute("errorMessage","调用错误信息!" + commandResponse.getRetMsg());
	            return mapping.findForward("error");
	        } else if (commandResponse.getIsException() == true)
	        {
	            request.setAttribute("errorMessage","调用异常信息!" + commandResponse.getRetMsg());
	            return mapping.findForward("error");
	        }else{
	            HashMap data  = commandResponse.getData();
	            
	            // fileName comes from the response data and is resolved inside filePath.
	            String fname = (String)data.get("fileName");
	            //定义输入输出流对象
	            File srcFile = new File(filePath + "/" + fname);
	            
	            // URL-encoding lets non-ASCII names fit the header; URLEncoder turns a space into
	            // "+".
	            String realname = URLEncoder.encode(fname,"UTF-8");
	            
	            response.setContentType("application/Disposition");
	            // The length is cast to int to match the setContentLength signature.
	            response.setContentLength((int)srcFile.length());
	            
	            response.setHeader("Content-Disposition","attachment;filename=" + realname);
	            
	            //通过BufferedInputStream读取文件流
	            FileInputStream fis = new FileInputStream(srcFile);
	             
	            BufferedInputStream bis = new BufferedInputStream(fis);
	            try{
	            
	            int size = (int)srcFile.length();
	            // The buffer holds the whole file, so each read asks for up to the full length.
	            byte buffers[] = new byte[size];
	            int readSize = 0;
	            OutputStream outs = response.getOutputStream();
	            
	            // The loop adds each read count to readSize until it reaches the file length.
	            while(readSize < srcFile.length())
	            {
	                size = bis.read(buffers,0,(int)srcFile.length());
	                readSize = readSize + size;
	                outs.write(buffers,0,size);
	            }
	            
	            outs.flush();
	            
	            outs.close();
	            }finally{
	                // The input stream is closed in finally, so it is released even if writing the
	                // output fails.
	                bis.close();
	            }
	            
	            // The body is already written at this point, so the forward for an empty name is
	            // returned.
	            return mapping.findForward("");
	        }
        }catch(CommandException e)
        {
            request.setAttribute("errorMessage","未知的错误信息!" + e.getMessage());
            try{
                // An IOException from printing the empty body is ignored, and the forward is still
                // returned.
                response.getWriter().print("");
            }catch(IOException er)
            {
                
            }
            return mapping.findForward("");
        }	catch(Exception e)
		{
            request.setAttribute("errorMessage","未知的错误信息!" + e.getMessage());
            try{
                response.getWriter().print("");
            }catch(Exception er)
            {
                
            }
            return mapping.findForward("");
		}
    }

}
