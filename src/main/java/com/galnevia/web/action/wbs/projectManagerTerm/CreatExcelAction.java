/*
 * Handles the export request by turning the year and month parameters into start and end date
 * strings and passing them to the assignment service. It builds the workbook from the returned
 * data with CreatExcel and streams the file to the browser as an attachment. Service failures and
 * any exception forward to the "error" page with a message in the request. After a successful
 * download it returns null, because the response has already been written.
 */
package com.galnevia.web.action.wbs.projectManagerTerm;

import com.galnevia.business.utils.DateUtil;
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

/**
 *导出Excel时的Action
 */
public class CreatExcelAction extends Action{
	@Override
	public ActionForward execute(ActionMapping mapping,ActionForm form,
									HttpServletRequest request,
									HttpServletResponse response)throws Exception{
		try {
			HttpSession session = request.getSession();
			TranUtil tranUtil = new TranUtil();
			DateUtil dateUtil = new DateUtil();
			// Taken from the session and passed to the service call; it is not checked here.
			UserInfo userInfo = (UserInfo)session.getAttribute("userInfo");
			//项目经理任命统计表格导出
			String startYear = request.getParameter("startYear");
			String startMonth = request.getParameter("startMonth");
			String endYear = request.getParameter("endYear");
			String endMonth = request.getParameter("endMonth");
			String startDate = "";
			String endDate = "";
			// The year is advanced by one when the start month part is "1-1" or the end month part
			// is "3-31": startYear 2010 with "1-1" gives "2011-1-1", and with "4-1" gives
			// "2010-4-1". Empty parameters leave the date as "", and a missing parameter makes
			// equals throw, which ends at the generic error forward.
			if(!startYear.equals("") && !startMonth.equals("")){
				if(startMonth.equals("1-1")){
					startDate = (Integer.parseInt(startYear)+1)+"-"+startMonth;
				}else{
					startDate = startYear+"-"+startMonth;
				}				
			}
			if(!endYear.equals("") && !endMonth.equals("")){
				if(endMonth.equals("3-31")){
					endDate = (Integer.parseInt(endYear)+1)+"-"+endMonth;
				}else{
					endDate = endYear+"-"+endMonth;
				}				
			}
			//调用服务代码
			HashMap inputMap = new HashMap();
			inputMap.put("startDate", startDate);
			inputMap.put("endDate",endDate);
			CommandResponse wbsProjectRsp = null;
				// The response data is the map that makePMAssignmentExcel reads for manager rows,
				// quarter bounds and start month.
				wbsProjectRsp = tranUtil.doProcess(inputMap, "creatExcel", "pmAssignmentService", userInfo);
			// A null response, a failure flag and an exception flag each end at the error page
			// with a different message.
			if(wbsProjectRsp==null){
				//服务代码调用没有返回值代表失败提示信息,转到错误页面
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}else if(wbsProjectRsp.getFailFlag()){
				//提示错误信息,转到错误页面
				request.setAttribute("errorMessage", "调用错误信息!"+wbsProjectRsp.getRetMsg());
				return mapping.findForward("error");
			}else if(wbsProjectRsp.getIsException()){
				//提示异常信息,转到错误页面
				request.setAttribute("errorMessage", "调用异常信息!"+wbsProjectRsp.getRetMsg());
				return mapping.findForward("error");
			}
			
			HashMap excelMap = wbsProjectRsp.getData();
			CreatExcel creatExcel = new CreatExcel();
			//根据返回的数据，导出Excel
			String downloadDir = GlobalVariable.realRootPath.concat(
			"/download").replaceAll("\\\\", "/");
			File makefile = null;
			String makeFileName = "";
			// Must match the directory makePMAssignmentExcel writes to, since the returned name is
			// joined back onto it here.
			String pathname = downloadDir+"/projectManagerTerm";
			makeFileName = creatExcel.makePMAssignmentExcel(excelMap, pathname);
			makefile = new File(pathname+"/"+makeFileName);
			// Encoded as UTF-8 so the non-ASCII file name can travel in the Content-Disposition
			// header.
			makeFileName = URLEncoder.encode(makeFileName, "UTF-8");
			//设置Response信息
			response.setContentType("application/Disposition");
			response.setContentLength((int)makefile.length());
			response.setHeader("Content-Disposition", "attachment;filename="+makeFileName);
			
			int i;
			int bytes = 0;
			FileInputStream fis = new FileInputStream(makefile);
			BufferedInputStream bis = new BufferedInputStream(fis);
			try {
			// The buffer holds the whole file; reads repeat until the running byte count reaches
			// the file length.
			byte[] byteBuffer = new byte[(int)makefile.length()];
			OutputStream outStream = response.getOutputStream();
			while(bytes < makefile.length()){
				i = bis.read(byteBuffer, 0, (int)makefile.length());
				bytes = bytes + i;
				outStream.write(byteBuffer, 0, i);
			}
			outStream.flush();
			outStream.close();
			} finally {
				bis.close();
			}
		} catch (CommandException e) {
			e.printStackTrace();
			request.setAttribute("errorMessage", "未知的错误信息!"+e.getMessage());
			return mapping.findForward("error");
		} catch (Exception e) {
			e.printStackTrace();
			request.setAttribute("errorMessage", "未知的错误信息!"+e.getMessage());
			return mapping.findForward("error");
		}
		// Returning null tells Struts not to forward, because the file has already been written to
		// the response.
		return null;
	}
}
