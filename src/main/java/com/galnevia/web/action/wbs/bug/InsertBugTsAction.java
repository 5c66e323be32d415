/*
 * Builds a BugVO from a bug form post, stores any uploaded attachments, and submits both to the
 * bugTsService "insertBug" command through TranUtil. The VO is filled the same way as in
 * InsertBugAction. The workflow, however, is passed as arrays: step ids from "ustepid" and process
 * users from "productpm", plus "zx" and the current user ID. Uploaded files are written under the
 * configured FileManagerPath in a folder for that bug, and each is described by a FIleInfoVO
 * record in the same map. Upload or command failures set errorMessage and forward to "error";
 * every success forwards to "success".
 */
package com.galnevia.web.action.wbs.bug;

import com.galnevia.business.configmanager.Environment;
import com.galnevia.business.configmanager.SystemConfigException;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.share.ObjectCharac;
import com.galnevia.process.share.vo.FIleInfoVO;
import com.galnevia.process.system.riskConfig.bean.CommonUtilFunction;
import com.galnevia.process.wbs.bug.vo.BugVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;
import com.galnevia.web.form.UploadFileArrayForm;
import com.galnevia.web.utils.WebUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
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
import org.springframework.web.bind.RequestUtils;

public class InsertBugTsAction extends Action {
	@Override
	public ActionForward execute(ActionMapping actionmapping, ActionForm actionform,
			HttpServletRequest httpservletrequest,
			HttpServletResponse httpservletresponse) {
		// The session must hold a userInfo with a numeric ID. It serves as creator, modifier,
		// default owner and uploader.
		UserInfo user = (UserInfo) httpservletrequest.getSession().getAttribute("userInfo");
		String doTime = DateUtil.getTimeNow(new java.util.Date());
		int doUserID = Integer.parseInt(user.getUserID());
		TranUtil tu = new TranUtil();
		HashMap map = new HashMap();
		BugVO vo = new BugVO();
		String addNewId = httpservletrequest.getParameter("addnewid");

		int projectid = RequestUtils.getIntParameter(httpservletrequest,
				"projectid", 0);
		// A bugid that is absent or not a number gives 0, meaning a new bug. This value picks the
		// remark parameter and the attachment folder.
		int taskid = RequestUtils.getIntParameter(httpservletrequest, "bugid", 0);
		vo.setSeverity(RequestUtils.getIntParameter(httpservletrequest, "severity", 0));
		vo.setPriority(RequestUtils.getIntParameter(httpservletrequest, "priority", 0));
		vo.setBugcode(RequestUtils.getStringParameter(httpservletrequest,"bugcode", ""));
		vo.setName(RequestUtils.getStringParameter(httpservletrequest,"bugname", ""));
		vo.setDescription(RequestUtils.getStringParameter(httpservletrequest,"description", ""));
		vo.setBugtype(RequestUtils.getIntParameter(httpservletrequest,"bugtype", 0));
		vo.setStatus(RequestUtils.getIntParameter(httpservletrequest,"status", 0));
		vo.setAssignuserid(RequestUtils.getIntParameter(httpservletrequest,"assignuserid", 0));
		// The owner defaults to the current user when none is posted.
		vo.setOwner(RequestUtils.getIntParameter(httpservletrequest,"owner", Integer.parseInt(user.getUserID())));
		vo.setSeverity(RequestUtils.getIntParameter(httpservletrequest,"severity", 0));
		vo.setAssignuserid(RequestUtils.getIntParameter(httpservletrequest,"assignuserid", 0));
		vo.setProjectid(projectid);
		vo.setReqstartdate(RequestUtils.getStringParameter(httpservletrequest,
				"reqstartdate", ""));
		vo.setReqenddate(RequestUtils.getStringParameter(httpservletrequest,
				"reqenddate", ""));
		vo.setReqworktime(RequestUtils
				.getDoubleParameter(httpservletrequest, "reqworktime", 0));
		vo.setPlanenddate(RequestUtils.getStringParameter(httpservletrequest,
				"planenddate", ""));
		vo.setPlanstartdate(RequestUtils.getStringParameter(httpservletrequest,
				"planstartdate", ""));
		vo.setPlanworktime(RequestUtils.getDoubleParameter(httpservletrequest,
				"planworktime", 0));
		vo.setCompletepercent(RequestUtils.getDoubleParameter(httpservletrequest,
				"completepercent", 0));
		vo.setActualstartdate(RequestUtils.getStringParameter(httpservletrequest,
				"actualstartdate", ""));
		vo.setActualenddate(RequestUtils.getStringParameter(httpservletrequest,
				"actualenddate", ""));
		vo.setActualworktime(RequestUtils.getDoubleParameter(httpservletrequest,
				"actualworktime", 0));
		vo.setActualcost(RequestUtils.getDoubleParameter(httpservletrequest,
				"actualcost", 0));
		vo.setBugid(taskid);
		vo.setModifydate(doTime);
		vo.setModifyperson(doUserID);
		vo.setCrtuserid(doUserID);
		vo.setCrtdate(doTime);
		// A new bug takes "oldremark" as its remark, and an existing bug takes "remark".
		vo.setRemark(taskid == 0 ? RequestUtils.getStringParameter(
				httpservletrequest, "oldremark", "")
				: RequestUtils.getStringParameter(httpservletrequest, "remark",
						""));
		vo.setDepartid(RequestUtils.getIntParameter(httpservletrequest,
				"departid", 0));
		vo.setProduct(RequestUtils.getStringParameter(httpservletrequest,
				"product", ""));
		vo.setVersion(RequestUtils.getStringParameter(httpservletrequest,
				"version", ""));
		vo.setModule(RequestUtils.getStringParameter(httpservletrequest,
				"module", ""));
		// variType defaults to "0" and must be an integer unless it is "1", because the check
		// below parses it.
		String variType = RequestUtils.getStringParameter(httpservletrequest,
				"variType", "0");
		map.put("variType", variType);
		String flowId = httpservletrequest.getParameter("flowid");
		// A missing step or process-user list becomes a single "0", so the map always holds
		// non-null arrays for these.
		String stepID[] = httpservletrequest.getParameterValues("ustepid");
		String pms[] = httpservletrequest.getParameterValues("productpm");
		if(stepID==null) stepID=new String[]{"0"};
		if(pms==null) pms=new String[]{"0"};
		// "zx" is passed as received and is null when absent.
		map.put("zx",httpservletrequest.getParameter("zx"));
		map.put("stepid", stepID);
		map.put("processUserID", pms);
		map.put("flowid", flowId);
		map.put("userID", user.getUserID());
		// A variType of "1", or one above 5 such as "6", takes the assignee from "newassignuser"
		// instead of "assignuserid".
		if(variType.equals("1")||Integer.parseInt(variType)>5){
			vo.setAssignuserid(RequestUtils.getIntParameter(httpservletrequest, "newassignuser", 0));
		}
		// A variType of "3" takes the owner from "newowner".
		if(variType.equals("3"))
			vo.setOwner(CommonUtilFunction.parseInt(httpservletrequest.getParameter("newowner")));
		map.put("vo", vo);
		// The form must be an UploadFileArrayForm. Its file array may be null or contain nulls.
		FormFile[] file_Form = ((UploadFileArrayForm) actionform).getFileTemp();
		WebUtil webUtil = new WebUtil();
		String random = String.valueOf(new java.util.Date().getTime())
				+ webUtil.getRandom(10000);
		String strFileInfoId[] = httpservletrequest.getParameterValues("fileinfoid");
		HttpSession httpsession = null;
		ArrayList listOfFile = new ArrayList();
		String filePathPrefix = "";
		// If the setting cannot be read, the exception is printed and filePathPrefix keeps its
		// initial empty value. The upload still runs, so the target paths begin with "/".
		try {
			filePathPrefix = Environment.getInstance().getParameter("FileManagerPath")
					.getValue();
		} catch (SystemConfigException e) {
			e.printStackTrace();
		}
		try {
			// Null slots are removed first, so i below counts only the files that are present.
			List fileExculdeNullList = new ArrayList();

			if (file_Form != null) {
				for (int i = 0; i < file_Form.length; i++) {
					if (file_Form[i] != null) {
						fileExculdeNullList.add(file_Form[i]);
					}
				}
			}

			if (file_Form != null) {
				for (int i = 0; i < fileExculdeNullList.size(); i++) {
					FormFile file_temp = (FormFile) fileExculdeNullList.get(i);
					if (file_temp == null
							|| file_temp.getFileName() == null
							|| file_temp.getFileName().equals("")) {
						continue;
					}
					// Client paths are cut to the last segment after backslashes are turned into
					// slashes, e.g. "D:\x\shot.png" becomes "shot.png".
					String fileName = file_temp.getFileName().replaceAll("\\\\",
							"/");
					fileName = fileName.substring(fileName.lastIndexOf("/") + 1,
							fileName.length());

					if (fileName == null || fileName.equals("")) {
						continue;
					}
					String extensionName = "";
					if (fileName.indexOf(".") != -1) {
						extensionName = fileName.substring(fileName
								.lastIndexOf("."));
					}

					String fileTempName = "project" + random + i;
					// The folder is named by addnewid for a new bug, or by the bug id otherwise,
					// e.g. bugid 7 gives ".../Bug/7".
					String filePath = "文档管理/缺陷文档/Bug/"
						+ (taskid == 0 ? addNewId : String.valueOf(taskid));
					fileTempName = fileTempName + extensionName;
					// A name or addnewid that resolves outside the Bug folder throws here, before
					// any folder is created or any file is written.
					if (!isInsideFolder(new File(filePathPrefix + "/文档管理/缺陷文档/Bug"),
							new File(filePathPrefix + "/" + filePath + "/" + fileName))) {
						throw new IllegalArgumentException("Invalid file path: " + filePath);
					}
					// Write failures are passed to the outer catch, which forwards to "error".
					try {
						if (file_Form != null) {
							File pathFile = new File(filePathPrefix
									+ "/" + filePath);
							if (!pathFile.exists()) {
								pathFile.mkdirs();
							}
							File groupFilePath = new File(filePathPrefix
									+ "/" + filePath + "/"
									+ fileName);

							// A file with the same name in that folder is overwritten.
							FileOutputStream groupOutputFileStream = new FileOutputStream(
									groupFilePath);
							try {
								InputStream in = file_temp.getInputStream();
								try {
									int bytes = 0;
									// Copies byte by byte until -1. The input stream and then the
									// output stream are closed in finally blocks.
									while ((bytes = in.read()) != -1) {
										groupOutputFileStream.write(bytes);
									}
								} finally {
									in.close();
								}
							} finally {
								groupOutputFileStream.close();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						throw e;
					}
					// Records version 0, stage 0, upload time and user, and a URL that is the
					// prefix-relative path with a leading slash.
					FIleInfoVO fileInfoVO = new FIleInfoVO();
					fileInfoVO.setFilePath(filePath);
					fileInfoVO.setFileVersion(0);
					fileInfoVO.setOriginalFileName(fileName);
					fileInfoVO.setStage(0);
					fileInfoVO.setUploadTime(new java.util.Date());
					fileInfoVO.setUploadUser(Integer.parseInt(user.getUserID()));

					String tempChar = "/";
					fileInfoVO.setUrl(tempChar + filePath + "/" + fileName);
					fileInfoVO.setWbsid(taskid);
					fileInfoVO.setProjectid(projectid);
					listOfFile.add(fileInfoVO);
				}
			}
		} catch (Exception e1) {
			// Any exception during upload stops here without calling the service. Files already
			// written are left in place.
			e1.printStackTrace();
        	httpservletrequest.setAttribute("errorMessage", "未知的错误信息!" + e1.getMessage());
            return actionmapping.findForward("error");
        }
		// Besides the VO and the attachment records, the map passes the returned file ids, the
		// request characteristics and addnewid.
		map.put("fileInfoList", listOfFile);
		map.put("fileinfoid", strFileInfoId);
		map.put("characList", ObjectCharac.getCharacListFromRequest(
				httpservletrequest, user));
		map.put("vo", vo);
		map.put("addnewid", addNewId);
		CommandResponse response;
		try {
			response = tu.doProcess(map, "insertBug", "bugTsService", user);
			if (response == null) {
				httpservletrequest.setAttribute("errorMessage", "没有完成调用");
				return actionmapping.findForward("error");
			} else {
				// After a null response, the fail flag and then the exception flag each forward to
				// "error" with the service message.
				if (response.getFailFlag()) {
					httpservletrequest.setAttribute("errorMessage", "调用错误信息!"+ response.getRetMsg());
					return actionmapping.findForward("error");
				}
				if (response.getIsException()) {
					httpservletrequest.setAttribute("errorMessage", "调用异常信息!"+ response.getRetMsg());
					return actionmapping.findForward("error");
				}
				HashMap responseMap = response.getData();
				// An existing successMessage attribute or a "message" parameter keeps the
				// service's message from being set.
				Object alterStr = httpservletrequest.getAttribute("successMessage");
				String alterStr2 = httpservletrequest.getParameter("message");
				if (alterStr == null && alterStr2==null)
					httpservletrequest.setAttribute("successMessage", response.getRetMsg());

				// The bug id is read from the response data as a String.
				httpservletrequest.setAttribute("bugid", (String)responseMap.get("bugid"));
			// New and existing bugs both forward to "success" here.
			return actionmapping.findForward("success");
			}
		} catch (CommandException e) {
			httpservletrequest.setAttribute("errorMessage", "未知的错误信息!"
					+ e.getMessage());
			return actionmapping.findForward("error");
		}
	}
	
	/**
	 * Compares canonical paths, so "." and ".." are resolved first. The target must start with the
	 * base plus a separator, which excludes both the base itself and sibling folders such as
	 * "Bug2". An IOException from canonicalization reaches execute's upload catch.
	 */
	private static boolean isInsideFolder(File base, File target) throws IOException {
		String basePath = base.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		return targetPath.startsWith(basePath + File.separator);
	}
	
}
