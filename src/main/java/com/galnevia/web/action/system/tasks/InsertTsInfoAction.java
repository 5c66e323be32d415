/*
 * Saves a task record together with its uploaded attachments, then forwards to a view. Request
 * parameters fill a TSInfoVO, and a non-numeric id field ends the request at "error". Each named
 * upload is then written under the configured FileManagerPath in a folder for the task, and a
 * FIleInfoVO records its location. The VO, the file records and any "fileinfoid" values go in one
 * map to TranUtil.doProcess as "insertTsInfo" on "tasksService". Every failure sets errorMessage
 * and forwards to "error".
 */
package com.galnevia.web.action.system.tasks;

import com.galnevia.business.configmanager.Environment;
import com.galnevia.business.configmanager.SystemConfigException;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.share.vo.FIleInfoVO;
import com.galnevia.process.system.tasks.vo.TSInfoVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;
import com.galnevia.web.form.UploadFileArrayForm;
import com.galnevia.web.utils.WebUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.upload.FormFile;

public class InsertTsInfoAction extends Action {

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {

		// A logged-in session is assumed: without a "userInfo" attribute, the getUserID call two
		// lines down throws NullPointerException, and no handler here catches it.
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute(
				"userInfo");
		DateUtil ds = new DateUtil();
		String timeNow = ds.getTimeNow(new Date());
		int userid = Integer.parseInt(userInfo.getUserID());
        TranUtil tt = new TranUtil();
		String tsID = request.getParameter("tsID");
		String tscode = request.getParameter("tscode");
		String tsname = request.getParameter("tsname");
		String description = request.getParameter("description");
		String owner = request.getParameter("owner");
		String projectID = request.getParameter("projectID");
		String departmentID = request.getParameter("departmentID");
		
		String flowId = request.getParameter("flowid");			
		String fromType = request.getParameter("fromType");

		String stepId = request.getParameter("stepid");

		TSInfoVO vo = new TSInfoVO();
		try {
		// Integer.parseInt also throws NumberFormatException for a missing (null) parameter, so an
		// absent tsID, owner, projectID or departmentID lands in the catch just like "abc".
		vo.setTsid(Integer.parseInt(tsID));
		vo.setTsname(tsname);
		vo.setTscode(tscode);
		vo.setRemark(description);
		vo.setOwner(Integer.parseInt(owner));		
		vo.setProjectid(Integer.parseInt(projectID));
		vo.setDepartmentid(Integer.parseInt(departmentID));
		} catch (NumberFormatException e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
		
	// 获取文件列表
	HashMap map = new HashMap();
	UploadFileArrayForm uploadFileArrayForm = (UploadFileArrayForm) form;
	FormFile[] fs = uploadFileArrayForm.getFileTemp();
	WebUtil webtil = new WebUtil();
    // Millisecond time plus a random suffix, computed once per request and shared by every file in
    // the loop.
    String fileTempName = String.valueOf(new Date().getTime())+webtil.getRandom(10000);
    
    // Null when no "fileinfoid" values were submitted; it is passed to the service as is.
    String[] olddocIds = request.getParameterValues("fileinfoid");
   
	FIleInfoVO fiVO =  null;
	List fiList = new ArrayList();
	String pt = "";

	try {
		// If the lookup fails, pt stays "", and the folder below resolves to "/" + filePath at the
		// filesystem root.
		pt=Environment.getInstance().getParameter("FileManagerPath").getValue();//文件管理根路径
	} catch (SystemConfigException ex1) {
		ex1.printStackTrace();
	}
	try {
		// Null array slots are dropped first, so the loop index counts only real uploads.
		List fsList = new ArrayList();
		if (fs!=null){
			for (int i=0;i<fs.length;i++){
				if (fs[i]!=null){
					fsList.add(fs[i]);
				}
			}
		}
		if (fs!=null){
			for (int i = 0; i < fsList.size(); i++) {
				FormFile formFile = (FormFile)fsList.get(i);
				
				if (formFile!=null&&formFile.getFileName()!=null&&!formFile.getFileName().equals("")){
					// Backslashes become slashes so the text after the last "/" is the bare name:
					// "C:\docs\a.txt" becomes "C:/docs/a.txt" and then "a.txt".
					String contextPath = formFile.getFileName().replaceAll("\\\\","/");
					String fileName = contextPath.substring(contextPath.lastIndexOf("/")+1,contextPath.length());
                    if(fileName!=null && !fileName.equals("")){
						String extName = "";
						
	                   // 取得文件的后缀名
	                   if (fileName.indexOf(".")!=-1){
						   extName = fileName.substring(fileName.lastIndexOf("."));
					   }
					   // 获取文件名称,保存到硬盘上的文件名
						String tempFilename = "project" + fileTempName + i;
						// One folder per task, keyed by tsID, which has already parsed as an
						// integer above.
						String filePath = "文档管理/任务单文档/Tasks" + "/" + tsID;							
						String destFilename = tempFilename + extName;									
						// 将文件循环存放到服务器
						try {
							if (fs!=null){
								File dire = new File(pt + "/" + filePath);
								if(!dire.exists()){
									dire.mkdirs();
								}
								// The file keeps its original name, so uploading the same name
								// again for the same task replaces the earlier file.
								File f2 = new File(pt + "/" + filePath + "/" + fileName);
								FileOutputStream baos = new FileOutputStream(f2);
								InputStream stream = null;
								// The nested finally closes the output stream even if closing the
								// input throws.
								try {
								stream = formFile.getInputStream();
								//将文件读出来
							    int bytesRead = 0;
							    while ((bytesRead = stream.read() ) != -1) {
							    	baos.write(bytesRead);
							    }
								} finally {
						       try {
						       if (stream != null) stream.close();
						       } finally {
						       baos.close();
						       }
								}
							}	
						} catch (Exception e) {
	                      e.printStackTrace();
	                      request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
	                      return mapping.findForward("error");
						}
						//增加到结果列表
						fiVO = new FIleInfoVO();
																		
						// The url is the folder plus the name with a leading "/", relative to
						// FileManagerPath. Version and stage start at 0, and wbsid carries the
						// task id.
						fiVO.setFilePath(filePath);
						fiVO.setFileVersion(0);
						fiVO.setOriginalFileName(fileName);
	                    fiVO.setStage(0);
	                    fiVO.setUploadTime(new Date());
	                    fiVO.setUploadUser(Integer.parseInt(userInfo.getUserID()));
	                    fiVO.setUrl("/" + filePath + "/" + fileName);
	                    fiVO.setWbsid(Integer.parseInt(tsID));		                    
	                    fiVO.setProjectid(Integer.parseInt(projectID));
			                    
	                    fiList.add(fiVO);											
						
				     }
			     }	
		       }
		    }	
			
    } catch(Exception e){
        e.printStackTrace();
        request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
        return mapping.findForward("error");
    } 
	
	map.put("vo", vo);
	map.put("fileInfoList", fiList);
    map.put("fileinfoid",olddocIds);

		try {
			CommandResponse res = tt.doProcess(map, "insertTsInfo",
					"tasksService", userInfo);
			// The checks run in order: no response, then failFlag, then isException. The first
			// match sets the message and forwards to "error".
			if (res == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			} else if (res.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!"
						+ res.getRetMsg());
				return mapping.findForward("error");
			} else if (res.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!"
						+ res.getRetMsg());
				return mapping.findForward("error");
			} else {
				HashMap retMap = res.getData();
				// The caller's identifiers are copied back onto the request so the success forward
				// can use them.
				request.setAttribute("tsID", tsID);
				request.setAttribute("flowid",flowId);
				request.setAttribute("fromType",fromType);
				request.setAttribute("stepid",stepId);
								
				return mapping.findForward("success");
			}
		} catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
	}
}
