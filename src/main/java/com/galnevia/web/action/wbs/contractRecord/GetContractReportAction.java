/*
 * Handles a contract report request for the signed-in user, whose profile is read from the
 * session. It fills a ContractRecordVO filter from request parameters and passes it to the
 * getContractReport operation of contractRecordService through TranUtil. On success it either
 * streams a generated Excel file as an attachment, when a download parameter is present, or stores
 * two XML renderings of the report in the request and forwards to success. Every failure path
 * stores an error message in the request and forwards to error.
 */
package com.galnevia.web.action.wbs.contractRecord;

import com.galnevia.business.utils.GlobalVariable;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.wbs.contractRecord.vo.ContractRecordVO;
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

public class GetContractReportAction extends Action {

	public ActionForward execute(
			ActionMapping mapping, 
			ActionForm form,
			HttpServletRequest request, 
			HttpServletResponse response) {
		HttpSession session = request.getSession();
		UserInfo info = (UserInfo)session.getAttribute("userInfo");

		TranUtil tran = new TranUtil();
		ContractRecordVO contractInfo = new ContractRecordVO();
		// When the all parameter is present, each filter is set to an empty string; otherwise
		// absent parameters arrive as null.
		if (request.getParameter("all") != null) {
			contractInfo.setProjectCode("");
			contractInfo.setProjectName("");
			contractInfo.setDepartmentName("");
			contractInfo.setCostCenter("");
		} else {
			contractInfo.setProjectCode(request.getParameter("projectCode"));
			contractInfo.setProjectName(request.getParameter("projectName"));
			contractInfo.setDepartmentName(request.getParameter("departmentName"));
			contractInfo.setCostCenter(request.getParameter("costCenter"));
		}		
		
		HashMap map = new HashMap();
		map.put("contractInfo", contractInfo);
		
		CommandResponse cRet = null;
		try {
			cRet = tran.doProcess(map, "getContractReport", "contractRecordService", info);
			
			// Checked in order: no response, then the fail flag, then the exception flag; any one
			// of them ends at the error forward.
			if (cRet == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			} else if (cRet.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!" + cRet.getRetMsg());
				return mapping.findForward("error");
			} else if (cRet.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!" + cRet.getRetMsg());
				return mapping.findForward("error");
			}
			
			// The same reportData map feeds both the Excel export and the two XML views.
			HashMap mapReport = (HashMap)cRet.getData().get("reportData");
			
			ContractRecordXML makeXML = new ContractRecordXML();
			if (request.getParameter("download") != null) {
				// Backslashes are turned into forward slashes so the folder path joins cleanly
				// with the file name below.
				String strPath = GlobalVariable.realRootPath.concat("/download")
																	  .replaceAll("\\\\","/");
				String filePath = strPath + "/contractReport";
				String fileName = makeXML.makeContractExcel(mapReport, filePath);

				File file = new File(filePath + "/" + fileName);
				// The File is built before encoding, so the encoded name is used only in the
				// Content-Disposition header.
				fileName = URLEncoder.encode(fileName, "UTF-8");
				response.setContentType("application/Disposition");
				response.setContentLength((int)file.length());
				response.setHeader("Content-Disposition", "attachment;filename=" + fileName);
				FileInputStream fin = new FileInputStream(file);
				BufferedInputStream buff = new BufferedInputStream(fin);
				try {
				// The buffer holds the whole file; each pass asks for up to the full length and
				// adds the bytes read to i until i reaches the file size.
				byte[] filebuff = new byte[(int)file.length()];
				int  i = 0;
				OutputStream os = response.getOutputStream();
				while(i < file.length())
				{
					int readNum = buff.read(filebuff, 0, (int)file.length());
					os.write(filebuff, 0, readNum);
					i = i + readNum;
				}
				os.flush();
				os.close();
				} finally {
				buff.close();
				}
				// Returning null tells Struts the response is already written, so no forward
				// happens.
				return null;
			}
			
			// The arguments 0 and 1 give two views, exposed as xmlStr_0 and xmlStr_1 for the
			// success page.
			String xmlStr_0 = makeXML.getContractRecordXML(mapReport, 0);
			String xmlStr_1 = makeXML.getContractRecordXML(mapReport, 1);
			request.setAttribute("xmlStr_0", xmlStr_0);
			request.setAttribute("xmlStr_1", xmlStr_1);
		} catch (CommandException e) {			
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		} catch (Exception e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
		
		return mapping.findForward("success");
	}

}
