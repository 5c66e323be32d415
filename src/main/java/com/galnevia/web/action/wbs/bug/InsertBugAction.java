/*
 * Turns a bug form post into a BugVO and sends it, together with any uploaded attachments, to the
 * bugService "insertBug" command through TranUtil. Request parameters fill the VO first, and the
 * variType parameter may then replace the assignee or the owner. Each uploaded file with a name is
 * written under the configured FileManagerPath in a folder for that bug and described by a
 * FIleInfoVO. These records go into the same map as the VO, the flow ids and the characteristic
 * list. An upload failure or a failed command response sets errorMessage and forwards to "error";
 * on success the forward depends on whether a bug id was posted.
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

public class InsertBugAction extends Action {
	@Override
	public ActionForward execute(ActionMapping actionmapping, ActionForm actionform,
			HttpServletRequest httpservletrequest,
			HttpServletResponse httpservletresponse) {
		// The session must hold a userInfo whose ID parses as an int. That ID is reused as
		// creator, modifier, default owner and uploader.
		UserInfo user = (UserInfo) httpservletrequest.getSession().getAttribute("userInfo");
		String doTime = DateUtil.getTimeNow(new java.util.Date());
		int doUserID = Integer.parseInt(user.getUserID());
		TranUtil tu = new TranUtil();
		HashMap map = new HashMap();
		BugVO vo = new BugVO();
		// Names the attachment folder when no bug id is posted, and is passed on to the service.
		String addNewId = httpservletrequest.getParameter("addnewid");

		int projectid = RequestUtils.getIntParameter(httpservletrequest,
				"projectid", 0);
		// A bugid that is absent or not a number gives 0, which marks a new bug. This value
		// chooses the remark parameter, the attachment folder and the success forward below.
		int taskid = RequestUtils.getIntParameter(httpservletrequest, "bugid", 0);
		vo.setSeverity(RequestUtils.getIntParameter(httpservletrequest, "severity", 0));
		vo.setPriority(RequestUtils.getIntParameter(httpservletrequest, "priority", 0));
		vo.setBugcode(RequestUtils.getStringParameter(httpservletrequest,
				"bugcode", ""));
		vo.setName(RequestUtils.getStringParameter(httpservletrequest,
				"bugname", ""));
		vo.setDescription(RequestUtils.getStringParameter(httpservletrequest,
				"description", ""));
		vo.setBugtype(RequestUtils.getIntParameter(httpservletrequest,"bugtype", 0));
		vo.setStatus(RequestUtils.getIntParameter(httpservletrequest,"status", 0));
		vo.setAssignuserid(RequestUtils.getIntParameter(httpservletrequest,"assignuserid", 0));
		// The owner falls back to the current user when the form sends none.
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
		// Creation and modification fields get the same timestamp and the same user on every call.
		vo.setModifydate(doTime);
		vo.setModifyperson(doUserID);
		vo.setCrtuserid(doUserID);
		vo.setCrtdate(doTime);
		// A new bug (taskid 0) takes its remark from "oldremark", and an existing one takes it
		// from "remark".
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
		// variType defaults to "0" and must be numeric, because the check below parses it. Any
		// value other than "1" that is not an integer throws NumberFormatException out of execute.
		String variType = RequestUtils.getStringParameter(httpservletrequest,
				"variType", "0");
		map.put("variType", variType);
		String flowId = httpservletrequest.getParameter("flowid");
		String stepID = httpservletrequest.getParameter("stepid");
		String fromType=httpservletrequest.getParameter("fromType");
		map.put("fromType", fromType);
		map.put("flowid", flowId);
		map.put("stepid", stepID);
		// The flow values are also set as request attributes so the forwarded page can read them.
		httpservletrequest.setAttribute("fromType", fromType);
		httpservletrequest.setAttribute("stepid", stepID);
		httpservletrequest.setAttribute("flowid", flowId);
		// A variType of "1", or any value above 5 (e.g. "7"), replaces the assignee with
		// "newassignuser". Values "0" and "2" to "5" keep the posted "assignuserid".
		if(variType.equals("1")||Integer.parseInt(variType)>5){
			vo.setAssignuserid(RequestUtils.getIntParameter(httpservletrequest, "newassignuser", 0));
		}
		// A variType of "3" replaces the owner with the "newowner" parameter.
		if(variType.equals("3"))
			vo.setOwner(CommonUtilFunction.parseInt(httpservletrequest.getParameter("newowner")));
		map.put("vo", vo);
		// The form must be an UploadFileArrayForm. Its file array may be null or may contain null
		// slots.
		FormFile[] file_Form = ((UploadFileArrayForm) actionform).getFileTemp();
		WebUtil webUtil = new WebUtil();
		String random = String.valueOf(new java.util.Date().getTime())
				+ webUtil.getRandom(10000);
		// Ids of attachments that the form sends back are passed to the service as the raw array,
		// which may be null.
		String strFileInfoId[] = httpservletrequest.getParameterValues("fileinfoid");
		HttpSession httpsession = null;
		ArrayList listOfFile = new ArrayList();
		String filePathPrefix = "";
		try {
			// If the setting cannot be read, the prefix is null and any attachment below turns the
			// request into the "error" forward.
			filePathPrefix = Environment.getInstance().getParameter("FileManagerPath")
					.getValue();
		} catch (SystemConfigException e) {
			e.printStackTrace();
			filePathPrefix = null;
		}
		try {
			// Null slots are dropped first, so the index i below counts only the files that are
			// present.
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
					// A submitted name may carry a client path, so backslashes become slashes and
					// only the text after the last slash is kept. For example, "C:\docs\log.txt"
					// becomes "log.txt".
					String fileName = file_temp.getFileName().replaceAll("\\\\",
							"/");
					fileName = fileName.substring(fileName.lastIndexOf("/") + 1,
							fileName.length());

					// A name that ends in a slash leaves an empty string and is skipped.
					if (fileName == null || fileName.equals("")) {
						continue;
					}
					String extensionName = "";
					if (fileName.indexOf(".") != -1) {
						extensionName = fileName.substring(fileName
								.lastIndexOf("."));
					}

					String fileTempName = "project" + random + i;
					// Files of a new bug go into a folder named by addnewid, and those of an
					// existing bug into one named by its id. For example, bugid 42 gives
					// ".../Bug/42".
					String filePath = "文档管理/缺陷文档/Bug/"
						+ (taskid == 0 ? addNewId : String.valueOf(taskid));
					fileTempName = fileTempName + extensionName;
					if (filePathPrefix == null) {
						throw new IllegalStateException("FileManagerPath is not configured");
					}
					// The canonical target must lie strictly below the Bug folder. An addnewid or
					// a name containing ".." that resolves elsewhere ends the request at the error
					// forward before anything is written.
					if (!isInsideFolder(new File(filePathPrefix + "/文档管理/缺陷文档/Bug"),
							new File(filePathPrefix + "/" + filePath + "/" + fileName))) {
						throw new IllegalArgumentException("Invalid file path: " + filePath);
					}
					// A failed write is printed and then ends the request through the outer catch.
					try {
						if (file_Form != null) {
							File pathFile = new File(filePathPrefix
									+ "/" + filePath);
							if (!pathFile.exists()) {
								// mkdirs creates every missing parent folder. Its result is not
								// checked, so a failure shows up only when the stream is opened.
								pathFile.mkdirs();
							}
							File groupFilePath = new File(filePathPrefix
									+ "/" + filePath + "/"
									+ fileName);

							// FileOutputStream replaces a file of the same name already in the
							// folder, so uploading "log.txt" again for the same bug overwrites it.
							FileOutputStream groupOutputFileStream = new FileOutputStream(
									groupFilePath);
							try {
								InputStream in = file_temp.getInputStream();
								try {
									int bytes = 0;
									// Copies one byte per read until read returns -1 at end of
									// stream. Both streams are closed in finally blocks even if a
									// read or a write throws.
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
					// Each stored file gets a record with version 0, stage 0, the current time and
					// user, and a URL relative to the prefix, e.g. "/<filePath>/log.txt".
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
			// Any exception from the loop lands here, including a failed path check or an
			// IOException. No command is run, and files written earlier stay on disk.
			e1.printStackTrace();
        	httpservletrequest.setAttribute("errorMessage", "未知的错误信息!" + e1.getMessage());
            return actionmapping.findForward("error");
        }
		// The service map now carries the VO, the attachment records, the returned file ids, the
		// characteristics read from the request, variType, the flow ids and addnewid.
		map.put("fileInfoList", listOfFile);
		map.put("fileinfoid", strFileInfoId);
		map.put("characList", ObjectCharac.getCharacListFromRequest(
				httpservletrequest, user));
		map.put("vo", vo);
		map.put("addnewid", addNewId);
		CommandResponse response;
		try {
			response = tu.doProcess(map, "insertBug", "bugService", user);
			// Responses are checked in order: null, then the fail flag, then the exception flag.
			// Each of these sets errorMessage and forwards to "error".
			if (response == null) {
				httpservletrequest.setAttribute("errorMessage", "没有完成调用");
				return actionmapping.findForward("error");
			} else {
				if (response.getFailFlag()) {
					httpservletrequest.setAttribute("errorMessage", "调用错误信息!"+ response.getRetMsg());
					return actionmapping.findForward("error");
				}
				if (response.getIsException()) {
					httpservletrequest.setAttribute("errorMessage", "调用异常信息!"+ response.getRetMsg());
					return actionmapping.findForward("error");
				}
				HashMap responseMap = response.getData();
				// A successMessage already set on the request, or a "message" parameter, is kept
				// instead of the service's message.
				Object alterStr = httpservletrequest.getAttribute("successMessage");
				String alterStr2 = httpservletrequest.getParameter("message");
				if (alterStr == null && alterStr2==null)
					httpservletrequest.setAttribute("successMessage", response.getRetMsg());

				// The new or updated bug id comes back in the response data under "bugid" and is
				// cast to String.
				httpservletrequest.setAttribute("bugid", (String)responseMap.get("bugid"));
			// A new bug forwards to "success", and an existing one forwards to "success1".
			if(taskid==0)
				return actionmapping.findForward("success");
			else 
				return actionmapping.findForward("success1");
			}
		} catch (CommandException e) {
			httpservletrequest.setAttribute("errorMessage", "未知的错误信息!"
					+ e.getMessage());
			return actionmapping.findForward("error");
		}
	}
	
	/**
	 * Resolves both paths canonically, removing "." and "..", and requires the target to start
	 * with the base plus a separator. For example, base "/f/Bug" accepts "/f/Bug/42/a.txt" but
	 * rejects "/f/Bug" itself and "/f/Bug2/a.txt". getCanonicalPath may throw IOException, which
	 * execute treats as an upload failure.
	 */
	private static boolean isInsideFolder(File base, File target) throws IOException {
		String basePath = base.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		return targetPath.startsWith(basePath + File.separator);
	}
	
}
