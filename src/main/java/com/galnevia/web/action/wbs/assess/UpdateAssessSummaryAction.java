/*
 * Saves an updated assessed workload for a project, together with any files uploaded through an
 * UploadFileArrayForm. A workload given in days is converted to hours first. Each non-empty upload
 * is written under the configured FileManagerPath and described by a FIleInfoVO. That list and the
 * "fileinfoid" values go with the workload to "updateAssessSummary" on "assessSummaryService".
 * Files are written before the service call, so a later service failure leaves them on disk. On
 * success, projectID, typeID and unit are set as request attributes for the "success" forward.
 */
package com.galnevia.web.action.wbs.assess;

import com.galnevia.business.configmanager.Environment;
import com.galnevia.business.configmanager.SystemConfigException;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.share.vo.FIleInfoVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;
import com.galnevia.web.form.UploadFileArrayForm;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.upload.FormFile;

public class UpdateAssessSummaryAction extends Action {
	/* (non-Java-doc)
	 * @see org.apache.struts.action.Action#execute(org.apache.struts.action.ActionMapping, org.apache.struts.action.ActionForm, javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */
	public ActionForward execute(
			ActionMapping mapping,
			ActionForm form,
			HttpServletRequest request,
			HttpServletResponse response) {
		HttpSession h_session = request.getSession();
		UserInfo userInfo = (UserInfo) h_session.getAttribute("userInfo");
		DateUtil dateUtil = new DateUtil();
		TranUtil tranUtil = new TranUtil();
		HashMap theData = new HashMap();
		
		String strprojectID = request.getParameter("projectID");
		String strTypeID = request.getParameter("typeID");
		String strworkload = request.getParameter("assessworkload");
		String strUnit = request.getParameter("unit");
		String dayHours = request.getParameter("dayhours");
		// Unit "1" multiplies the workload by dayhours: "2.5" with dayhours "8" becomes "20.0".
		// Any other unit passes the text through unchanged. The unit parameter has to be present
		// because equals is called on it, and in the "1" case both numbers must parse.
		if(strUnit.equals("1")){
		       strworkload = String.valueOf(Double.parseDouble(strworkload)*Double.parseDouble(dayHours));
		}
	
		theData.put("assessworkload",strworkload);
		theData.put("unit",strUnit);
		theData.put("projectID",strprojectID);
		theData.put("typeID",strTypeID);
		FormFile[] formTempFID = ((UploadFileArrayForm) form).getFileTemp();
		String fileInfoId[] = request.getParameterValues("fileinfoid");
		List editFendFile = null;
		List fileInfoList = new ArrayList();
		String filePathBase = "";
		// If the setting cannot be read, filePathBase is null. That only matters once a real
		// upload is found, when an IllegalStateException sends the request to the error page; with
		// no uploads the update goes ahead.
		try {
			filePathBase = Environment.getInstance().getParameter("FileManagerPath")
					.getValue();
		} catch (SystemConfigException excp) {
			excp.printStackTrace();
			filePathBase = null;
		}
		try {
			editFendFile = new ArrayList();
			FIleInfoVO vo = null;
			// Null array slots are dropped first, so the loop below handles only real FormFile
			// objects.
			if (formTempFID != null) {
				for (int i = 0; i < formTempFID.length; i++) {
					if (formTempFID[i] != null)
						editFendFile.add(formTempFID[i]);
				}
			}

			if (formTempFID != null)
				for (int i = 0; i < editFendFile.size(); i++) {
					FormFile formFile = (FormFile) editFendFile.get(i);
					if (formFile != null && formFile.getFileName() != null
							&& !formFile.getFileName().equals("")) {

						// The submitted name may contain a client path, so backslashes are turned
						// into slashes and everything up to the last slash is removed, e.g.
						// "C:\docs\plan.xls" becomes "plan.xls".
						String fileName = formFile.getFileName().replaceAll(
								"\\\\", "/");
						String originalFileName = fileName.substring(fileName
								.lastIndexOf("/") + 1, fileName.length());

						if (originalFileName == null
								|| originalFileName.equals(""))
							continue;

						String filePagePostFix = "";
						if (originalFileName.indexOf(".") != -1)
							filePagePostFix = originalFileName
									.substring(originalFileName.lastIndexOf("."));
						// projectID must be numeric here; otherwise the NumberFormatException
						// reaches the outer handler and is shown as an error.
						int projectId = Integer.parseInt(strprojectID);
						// Files go into a fixed relative folder ending in the project id. The same
						// relative path is stored in the record and used in its URL.
						String filePath = "文档管理/估算文档/project/"
								+strprojectID;

						try {
							if (filePathBase == null) {
								throw new IllegalStateException("FileManagerPath is not configured");
							}
							if (formTempFID != null) {
								File fileLoad = new File(filePathBase + "/"
										+ filePath);
								if (!fileLoad.exists()) {
									fileLoad.mkdirs();
								}

								// A file with the same name already in that folder is overwritten.
								fileLoad = new File(filePathBase + "/"
										+ filePath + "/" + originalFileName);

								FileOutputStream outputStream = new FileOutputStream(
										fileLoad);
								InputStream ins = null;
								try {
									ins = formFile.getInputStream();
									int flag;
									while ((flag = ins.read()) != -1) {
										outputStream.write(flag);

									}
								} finally {
									// The nested finally closes the output stream even if closing
									// the input stream throws.
									try {
										if (ins != null)
											ins.close();
									} finally {
										outputStream.close();
									}
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							// Rethrown so the outer catch produces the error forward; files
							// written in earlier iterations stay on disk.
							throw e;
						}

						vo = new FIleInfoVO();
						vo.setFilePath(filePath);
						// Each record gets version 0 and stage 0, with the project id as both wbs
						// id and project id.
						vo.setFileVersion(0);
						vo.setOriginalFileName(originalFileName);
						vo.setStage(0);
						vo.setUploadTime(new Date());
						// The uploader is the session user's id parsed as an int.
						vo.setUploadUser(Integer.parseInt(userInfo.getUserID()));
						vo.setUrl("/" + filePath + "/" + originalFileName);
						vo.setWbsid(projectId);
						vo.setProjectid(projectId);
						fileInfoList.add(vo);
					}
				}
		} catch (Exception e) {
			e.printStackTrace();
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
		theData.put("fileInfoList", fileInfoList);
		// Null when the request has no "fileinfoid" parameters.
		theData.put("fileinfoid", fileInfoId);
		
		
		try {
		     
		     CommandResponse theResponse = tranUtil.doProcess(theData,
		                                                      "updateAssessSummary",
		                                                      "assessSummaryService",
		                                                      userInfo);
		     if (theResponse == null) {
		         request.setAttribute("errorMessage", "没有完成调用");
		         return mapping.findForward("error");
		     }

		     if (theResponse.getFailFlag()) {
		         request.setAttribute("errorMessage",
		                              "调用错误信息!" + theResponse.getRetMsg());
		         return mapping.findForward("error");
		     }

		     if (theResponse.getIsException()) {
		         request.setAttribute("errorMessage",
		               "调用异常信息!" + theResponse.getRetMsg());
		         return mapping.findForward("error");
		     }
		    HashMap returnMap = null;
		    returnMap = theResponse.getData();
		    // Stored as attributes so the forwarded target can read the ids without request
		    // parameters.
		    request.setAttribute("projectID", strprojectID);
		    request.setAttribute("typeID", strTypeID);
		    request.setAttribute("unit", strUnit);
		    // An existing successMessage or a "message" parameter keeps the service's return text
		    // from being set.
		    if((request.getAttribute("successMessage") == null)&&(request.getParameter("message") == null))request.setAttribute("successMessage", theResponse.getRetMsg());
			return mapping.findForward("success");
		}catch (CommandException e) {
		     request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
		     return mapping.findForward("error");
		} 
	}
	
}
