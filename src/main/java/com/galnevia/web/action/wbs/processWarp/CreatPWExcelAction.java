/*
 * Builds a period filter from request parameters, has a backend service command fetch process data
 * for it, writes that data to a spreadsheet under the application's download folder, and streams
 * the file back as an attachment. execute calls validateQueryCondition first and passes the
 * resulting string to TranUtil.doProcess under "queryCondition". It then hands the returned map to
 * CreatPWExcel.makePWarpExcel, which returns the file name. Every failure ends at the "error"
 * forward with text in the request attribute "errorMessage".
 */
package com.galnevia.web.action.wbs.processWarp;

import com.galnevia.business.utils.GlobalVariable;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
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

public class CreatPWExcelAction  extends Action{

	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		try{
			HttpSession session = request.getSession();
	        TranUtil tran = new TranUtil();
	        UserInfo user = (UserInfo)session.getAttribute("userInfo");
	        HashMap data = new HashMap();
	        data.put("queryCondition", validateQueryCondition(request));
	        String view = null;
	        // The command and service names pick the backend operation; a null response, a fail
	        // flag or an exception flag each stop before any file is made.
	        CommandResponse reponse = tran.doProcess(data,"creatPWarpExcel","processWarpService",user);
	        if (reponse == null) {
	            request.setAttribute("errorMessage", "没有完成调用");
	            return (mapping.findForward("error"));
	          }
	        if (reponse.getFailFlag()) {
	            request.setAttribute("errorMessage", "调用错误信息!"+reponse.getRetMsg());
	            return (mapping.findForward("error"));
	          }
	        if (reponse.getIsException()) {
	            request.setAttribute("errorMessage", "调用异常信息!"+reponse.getRetMsg());
	            return (mapping.findForward("error"));
	          }
	        HashMap dataMap = reponse.getData();
	        
	        CreatPWExcel s = new CreatPWExcel();
	        String url = GlobalVariable.realRootPath
			.concat("/download");
	        // The regex "\\\\" matches one backslash, so Windows separators become "/" and match
	        // the "/" used to extend the path.
	        url = url.replaceAll("\\\\", "/");
	        
	        url+="/processWarp";
	        String fileName = s.makePWarpExcel(dataMap, url);
	        File file = new File(url+"/"+fileName);
	        // URL-encoding keeps non-ASCII names intact in the header; URLEncoder turns spaces
	        // into "+".
	        String newName = URLEncoder.encode(fileName,"UTF-8");
	        response.setContentType("application/Disposition");
			response.setContentLength((int) file.length());
			/** 表示接收方要以下载的形式接收数据 */
			response.setHeader("Content-Disposition", "attachment;filename="
					+ newName);
			FileInputStream inputStream = new FileInputStream(file);
			BufferedInputStream br = new BufferedInputStream(inputStream);
			try {
			// The buffer holds the whole file, so one read can fill it.
			byte[] buf = new byte[(int) file.length()];
			int length = 0;
			OutputStream servletOut = response.getOutputStream();
			// Loops until the counted bytes reach the file length.
			while (length < file.length()) {
				/* 从输入流读到字节到到buf数组中去 */
				int read = br.read(buf, 0, (int) file.length());
				length += read;
				/* 利用输出流将buf数组中的字节写到客户端去 */
				servletOut.write(buf, 0, read);
			}
			servletOut.flush();
			servletOut.close();
			} finally {
				br.close();
			}
	        // Returning null tells Struts the response is already written, so no forward is
	        // followed.
	        return null;
		}catch (CommandException e){
			e.printStackTrace();
			request.setAttribute("errorMessage", "未知的错误信息!"+e.getMessage());
			return (mapping.findForward("error"));
		}catch (Exception e) {
			e.printStackTrace();
			request.setAttribute("errorMessage", "未知的错误信息!"+e.getMessage());
			return (mapping.findForward("error"));
		}
		
	}
	
	/**
	 * Returns "" when no year1 or year2 is given; otherwise a WHERE clause comparing year
	 * concatenated with QUARTER as strings. Example: year1=2020 with no quarter1 gives "20200",
	 * and year2=2021 with quarter2=2 gives "20212", so the bounds are >='20200' and <='20212'.
	 */
	public String validateQueryCondition(HttpServletRequest request) throws Exception{
		String queryCondition ="";
		try{
			String key1="";
	        String year1="";
	        String quarter1="";
	        String year2="";
	        String quarter2="";
	        if (request.getParameter("year1") != null && !request.getParameter("year1").equals("")) {
	        	year1 =  request.getParameter("year1");
	        	if (request.getParameter("quarter1") != null && !request.getParameter("quarter1").equals("")) {
	        		quarter1 =  request.getParameter("quarter1");
	        		year1 = year1+quarter1;
	        	}else{
	        		// Quarter 0 sorts below every quarter, so the whole start year is included.
	        		year1 = year1+"0";
	        	}
	        	// Doubling single quotes keeps the value inside the SQL string literal.
	        	queryCondition += " and (year || QUARTER) >='" +year1.replace("'", "''")+"'";
	        }
	        if (request.getParameter("year2") != null && !request.getParameter("year2").equals("")) {
	        	year2 =  request.getParameter("year2");
	        	if (request.getParameter("quarter2") != null && !request.getParameter("quarter2").equals("")) {
	        		quarter2 =  request.getParameter("quarter2");
	        		year2 = year2+quarter2;
	        	}else{
	        		// Quarter 4 makes the whole end year included.
	        		year2 = year2+"4";
	        	}
	        	queryCondition += " and (year || QUARTER) <='" +year2.replace("'", "''")+"'";
	        }
	          if(!queryCondition.equals("")){
	        	  // Drops the leading " and" (4 characters) of the first condition so the clause
	        	  // follows "where" directly.
	        	  String temp = queryCondition.substring(4,queryCondition.length());
	        	  queryCondition ="where "+temp;
	          }
	          
		}catch(Exception e){
			// Any failure becomes a generic exception, which execute catches and turns into the
			// error forward.
			throw new Exception("获取查询条件错误！");
		}
		return queryCondition;
	}
}
