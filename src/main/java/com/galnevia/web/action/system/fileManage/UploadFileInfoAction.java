/*
 * Handles a Struts file upload: it reads the uploaded file and request parameters, fills in
 * defaults, and rejects the upload if the file is missing, the name or path has a ".." segment, or
 * the file exceeds the configured size. It then builds a FIleInfoVO, taking the storage folder
 * either from the request or from a fixed table keyed by relateobjecttype and infoobjectid. The
 * record, the file, the configured root path and the context values go in a map to the "addfile"
 * command of "fileManageService" through TranUtil. The command's result picks the "success" or
 * "error" forward, and a message is set as a request attribute either way.
 */
package com.galnevia.web.action.system.fileManage;

import com.galnevia.business.configmanager.Environment;
import com.galnevia.business.configmanager.SystemConfigException;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.parameter.DictionaryPara;
import com.galnevia.parameter.ParaInfo;
import com.galnevia.parameter.ParameterManager;
import com.galnevia.process.system.fileManage.vo.FIleInfoVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;
import com.galnevia.web.form.UploadFileForm;

import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.upload.FormFile;

public class UploadFileInfoAction extends Action
{
	/**
	 * The steps run in a fixed order: defaults, root path lookup, missing-file check, rename, name
	 * and path check, size check, record build, command call. Any rejection returns "error" at
	 * once, before anything reaches the command.
	 */
	public ActionForward execute(ActionMapping actionmapping,
			ActionForm actionform, HttpServletRequest request,
			HttpServletResponse httpservletresponse)
	{
		UploadFileForm fileForm = (UploadFileForm) actionform;
		FormFile file = fileForm.getFile();
		UserInfo userinfo = (UserInfo) request.getSession().getAttribute(
				"userInfo");

		String fromtype = request.getParameter("fromtype");// 表示从那个界面上传文件 object
															// 为对象信息界面

		if (fromtype == null)
		{
			fromtype = "";
		}

		String wbsObjectID = request.getParameter("wbsObjectID");

		if (wbsObjectID == null)
		{
			wbsObjectID = "0";
		}

		// This is set before any check, so the error page also sees the value.
		request.setAttribute("wbsObjectID", wbsObjectID);

		// These ids fall back to "0" (relateobjecttype to "-1") when absent or empty, so the later
		// parseInt calls on them get a number.
		String relateobjecttype = request.getParameter("relateobjecttype");
		String busiobjectid = request.getParameter("busiobjectid");
		String infoobjectid = request.getParameter("infoobjectid");
		String detailobjectid = request.getParameter("detailobjectid");

		// 上传文件的存放的业务路径
		String parentpath = request.getParameter("parentpath"); // 上传所属的层级目录（用于存放在数据库文件层级字段中）

		// categoryID and statusID get no default, so a missing or non-numeric value makes
		// Integer.parseInt throw NumberFormatException, which this method does not catch.
		String categoryID = request.getParameter("categoryID");
		String statusID = request.getParameter("statusID");
		String remark = request.getParameter("remark");
		String fileinfoid = request.getParameter("fileinfoid");
		String filename = request.getParameter("filename");
		String control = request.getParameter("control");
		String fileworktype = request.getParameter("fileworktype");

		if (fileworktype == null)
		{
			fileworktype = "0"; // 文件提交工作类型
		}

		if (control == null)// 文件控制权限
		{
			control = "0";
		}

		if (fileinfoid == null || fileinfoid.equals(""))// 文件主键
		{
			fileinfoid = "0";
		}

		if (relateobjecttype == null || relateobjecttype.equals(""))// 关联业务类型
		{
			relateobjecttype = "-1";
		}

		if (busiobjectid == null || busiobjectid.equals(""))
		{
			busiobjectid = "0";
		}

		if (infoobjectid == null || infoobjectid.equals(""))
		{
			infoobjectid = "0";
		}

		if (detailobjectid == null || detailobjectid.equals(""))
		{
			detailobjectid = "0";
		}

		String strSystemPath = "";
		// On SystemConfigException the trace is printed and strSystemPath stays "", and the upload
		// still goes ahead with that empty root.
		try
		{
			strSystemPath = Environment.getInstance().getParameter(
					"FileManagerPath").getValue();

		}
		catch (SystemConfigException e2)
		{
			e2.printStackTrace();
		}

		// A null FormFile is reported as a possibly too-large upload, and the message suggests
		// splitting the file into smaller ones.
		if (file == null)
		{
			request.setAttribute("errorMessage",
					"调用异常,未获取到文件。可尝试分拆为小文件上传!");
			return actionmapping.findForward("error");
		}

		String fileName = file.getFileName();// 取出文件的名字

		// 文件没有扩展名时不追加扩展名
		int dotIndex = fileName.lastIndexOf(".");
		// Only the extension of the uploaded name is kept, taken from the last dot, and the base
		// name comes from the "filename" parameter. Example: upload "report.v2.doc" with filename
		// "Plan" gives "Plan.doc".
		fileName = filename
				+ (dotIndex >= 0 ? fileName.substring(dotIndex, fileName
						.length()) : "");// 把文件名字修改为自已命名的

		// Repeats until no double space is left, so runs of any length shrink to one space. For
		// example, four spaces become two after one pass and one after the next.
		while (fileName.contains("  "))
		{
			fileName = fileName.replaceAll("  ", " ");
		}

		// A slash or backslash anywhere in the final name is rejected. A parentpath may hold
		// separators but no ".." segment.
		if (fileName.indexOf('/') >= 0 || fileName.indexOf('\\') >= 0
				|| hasParentSegment(fileName) || hasParentSegment(parentpath))
		{
			request.setAttribute("errorMessage", "调用错误信息!文件名或路径不合法");
			return actionmapping.findForward("error");
		}

		// 文件大小控制
		DictionaryPara dict = (DictionaryPara) ParameterManager.getInstance()
				.getPara("DictionaryPara");

		List list = dict.getValue("CFG_FILESIZE");

		int i = 0;

		// Only the first CFG_FILESIZE entry is read, and it is taken as a limit in KB.
		int filesize = Integer.parseInt(((ParaInfo) list.get(i)).value);
		// Integer division drops the remainder, so with a limit of 1 KB a file of 2047 bytes gives
		// 1 and passes, while 2048 bytes gives 2 and is rejected.
		if (file.getFileSize() / 1024 > filesize)
		{
			request.setAttribute("errorMessage", "调用错误信息!上传文件过大,文件大小不能大于" + filesize
					+ "KB");
			return actionmapping.findForward("error");
		}

		FIleInfoVO fileinfovo = new FIleInfoVO();

		// A fileinfoid of "0" (also the default for absent or empty) builds a full new record. Any
		// other id takes the shorter branch below, which uses parentpath as given.
		if (fileinfoid.equals("0"))
		{
			// Only uploads from the "object" screen get a folder made from the business ids. Other
			// screens use the parentpath parameter directly.
			if (fromtype.equals("object"))
			{
				fileinfovo.setBusiobjectid(Integer.parseInt(busiobjectid));
				fileinfovo
						.setDetailobjectid(Integer.parseInt(detailobjectid));
				fileinfovo.setRelateobjecttype(Integer
						.parseInt(relateobjecttype));
				fileinfovo.setInfoobjectid(Integer.parseInt(infoobjectid));

				String path = "";

				// For relateobjecttype 0, 1, 3 or 4 with one of the listed infoobjectid values,
				// the folder is the project folder for busiobjectid plus the client's parentpath.
				// The branches below then set a fixed subfolder for specific ids; none of these
				// ids is in the list above, so the two never both apply.
				if ((relateobjecttype.equals("0")
						|| relateobjecttype.equals("1")
						|| relateobjecttype.equals("3") || relateobjecttype
						.equals("4"))
						&& (infoobjectid.equals("40202")
								|| infoobjectid.equals("31402")
								|| infoobjectid.equals("40201")
								|| infoobjectid.equals("90201")
								|| infoobjectid.equals("100201") || infoobjectid
								.equals("0")))
				{
					path = "/文档管理/项目/" + busiobjectid + "/" + parentpath + "";
				}

				// An id matched by neither this check nor the one above leaves path as "", so the
				// record is stored with an empty parent path.
				if (relateobjecttype.equals("0"))
				{
					if (infoobjectid.equals("31301"))
					{
						path = "/文档管理/项目/" + busiobjectid + "/资源费用估算";
					}
					else if (infoobjectid.equals("31302"))
					{
						path = "/文档管理/项目/" + busiobjectid + "/风险评估";
					}
					else if (infoobjectid.equals("31202"))
					{
						path = "/文档管理/项目/" + busiobjectid + "/范围矩阵";
					}
					else if (infoobjectid.equals("30201"))
					{
						path = "/文档管理/项目/" + busiobjectid + "/成本";
					}
					else if (infoobjectid.equals("30202"))
					{
						path = "/文档管理/项目/" + busiobjectid + "/收益";
					}
					else if (infoobjectid.equals("30203"))
					{
						path = "/文档管理/项目/" + busiobjectid + "/人头";
					}
					else if (infoobjectid.equals("30501"))
					{
						path = "/文档管理/项目/" + busiobjectid + "/风险";
					}
					else if (infoobjectid.equals("30502"))
					{
						path = "/文档管理/项目/" + busiobjectid + "/问题";
					}
					else if (infoobjectid.equals("30512"))
					{
						path = "/文档管理/项目/" + busiobjectid + "/质量不符合项";
					}
					else if (infoobjectid.equals("30424"))
					{
						path = "/文档管理/项目/" + busiobjectid + "/过程审计";
					}
					else if (infoobjectid.equals("30412"))
					{
						path = "/文档管理/项目/" + busiobjectid + "/项目文档库";
					}
					else if (infoobjectid.equals("31001"))
					{
						path = "/文档管理/项目/" + busiobjectid + "/平衡记分";
					}
				}
				else if (relateobjecttype.equals("1"))
				{
					if (infoobjectid.equals("40103"))
					{
						path = "/文档管理/项目/" + busiobjectid + "/背景及定义";
					}
					else if (infoobjectid.equals("40218"))
					{
						path = "/文档管理/项目/" + busiobjectid + "/组织结构";
					}
					else if (infoobjectid.equals("40206"))
					{
						path = "/文档管理/项目/" + busiobjectid + "/干系人期待";
					}
					else if (infoobjectid.equals("40207"))
					{
						path = "/文档管理/项目/" + busiobjectid + "/项目假设";
					}
					else if (infoobjectid.equals("40209"))
					{
						path = "/文档管理/项目/" + busiobjectid + "/资源费用估算";
					}
					else if (infoobjectid.equals("40213"))
					{
						path = "/文档管理/项目/" + busiobjectid + "/风险评估";
					}
					else if (infoobjectid.equals("40208"))
					{
						path = "/文档管理/项目/" + busiobjectid + "/范围矩阵";
					}
					else if (infoobjectid.equals("40301"))
					{
						path = "/文档管理/项目/" + busiobjectid + "/成本";
					}
					else if (infoobjectid.equals("40302"))
					{
						path = "/文档管理/项目/" + busiobjectid + "/收益";
					}
					else if (infoobjectid.equals("40303"))
					{
						path = "/文档管理/项目/" + busiobjectid + "/人头";
					}
					else if (infoobjectid.equals("40418"))
					{
						path = "/文档管理/项目/" + busiobjectid + "/风险";
					}
					else if (infoobjectid.equals("40419"))
					{
						path = "/文档管理/项目/" + busiobjectid + "/问题";
					}
					else if (infoobjectid.equals("40601"))
					{
						path = "/文档管理/项目/" + busiobjectid + "/质量不符合项";
					}
					else if (infoobjectid.equals("40424"))
					{
						path = "/文档管理/项目/" + busiobjectid + "/过程审计";
					}
					else if (infoobjectid.equals("41811"))
					{
						path = "/文档管理/项目/" + busiobjectid + "/项目文档库";
					}
					else if (infoobjectid.equals("40801"))
					{
						path = "/文档管理/项目/" + busiobjectid + "/平衡记分";
					}
				}
				else if (relateobjecttype.equals("3"))
				{
					if (infoobjectid.equals("90418"))
					{
						path = "/文档管理/项目/" + busiobjectid + "/风险";
					}
					else if (infoobjectid.equals("90419"))
					{
						path = "/文档管理/项目/" + busiobjectid + "/问题";
					}
					else if (infoobjectid.equals("91811"))
					{
						path = "/文档管理/项目/" + busiobjectid + "/项目文档库";
					}
					else if (infoobjectid.equals("90801"))
					{
						path = "/文档管理/项目/" + busiobjectid + "/平衡记分";
					}
				}
				else if (relateobjecttype.equals("4"))
				{
					if (infoobjectid.equals("100209"))
					{
						path = "/文档管理/项目/" + busiobjectid + "/资源费用估算";
					}
					else if (infoobjectid.equals("100301"))
					{
						path = "/文档管理/项目/" + busiobjectid + "/成本";
					}
					else if (infoobjectid.equals("100302"))
					{
						path = "/文档管理/项目/" + busiobjectid + "/收益";
					}
					else if (infoobjectid.equals("100303"))
					{
						path = "/文档管理/项目/" + busiobjectid + "/人头";
					}
					else if (infoobjectid.equals("100418"))
					{
						path = "/文档管理/项目/" + busiobjectid + "/风险";
					}
					else if (infoobjectid.equals("100419"))
					{
						path = "/文档管理/项目/" + busiobjectid + "/问题";
					}
					else if (infoobjectid.equals("101811"))
					{
						path = "/文档管理/项目/" + busiobjectid + "/项目文档库";
					}
					else if (infoobjectid.equals("100801"))
					{
						path = "/文档管理/项目/" + busiobjectid + "/平衡记分";
					}
				}
				else if (relateobjecttype.equals("9"))
				{
					path = "/文档管理/合同/" + busiobjectid + "";
				}
				else if (relateobjecttype.equals("29"))
				{
					path = "/文档管理/生命周期模板/" + busiobjectid + "";
					fileinfovo.setModelparentpath(parentpath);
				}

				fileinfovo.setParentpath(path);
			}
			else
			{
				fileinfovo.setParentpath(parentpath);
			}

			// New records start with an empty version, stage 0 and checkout flag 0. The uploader's
			// id and name come from the session's UserInfo.
			fileinfovo.setCategoryID(Integer.parseInt(categoryID));
			fileinfovo.setFileVersion("");
			fileinfovo.setOriginalFileName(fileName);
			fileinfovo.setRemark(remark);
			fileinfovo.setStage(0);
			fileinfovo.setUploadUser(Integer.parseInt(userinfo.getUserID()));
			fileinfovo.setStatusID(Integer.parseInt(statusID));
			fileinfovo.setCheckoutflag(0);
			fileinfovo.setFileinfoid(Integer.parseInt(fileinfoid));
			fileinfovo.setUploadUser(Integer.parseInt(userinfo.getUserID()));
			fileinfovo.setUploadUserName(userinfo.getUserName());
			fileinfovo.setControlflag(Integer.parseInt(control));
			fileinfovo.setFileworktype(Integer.parseInt(fileworktype)); // 设置文件操作类型
		}
		else
		{
			// An existing record gets only category, status, folder, id, name, uploader, remark
			// and control flag. Version, stage, checkout flag and fileworktype are not set here.
			fileinfovo.setCategoryID(Integer.parseInt(categoryID));
			fileinfovo.setStatusID(Integer.parseInt(statusID));
			fileinfovo.setParentpath(parentpath);
			fileinfovo.setFileinfoid(Integer.parseInt(fileinfoid));
			fileinfovo.setOriginalFileName(fileName);
			fileinfovo.setUploadUser(Integer.parseInt(userinfo.getUserID()));
			fileinfovo.setUploadUserName(userinfo.getUserName());
			fileinfovo.setRemark(remark);
			fileinfovo.setControlflag(Integer.parseInt(control));
		}

		TranUtil tranUtil = new TranUtil();

		// These map keys are what the "addfile" command receives: the record, the FormFile itself,
		// the root path from configuration, and the screen and WBS context.
		HashMap infoMap = new HashMap();
		infoMap.put("fileinfo", fileinfovo);
		infoMap.put("upload", file);
		infoMap.put("systempath", strSystemPath);
		infoMap.put("fromtype", fromtype);
		infoMap.put("wbsObjectID", wbsObjectID);

		try
		{
			CommandResponse command = tranUtil.doProcess(infoMap, "addfile",
					"fileManageService", userinfo);

			// The response is checked in a fixed order: no response, then the fail flag, then the
			// exception flag. Each sends its own message prefix to the error page.
			if (command == null)
			{
				request.setAttribute("errorMessage", "没有完成调用");

				return actionmapping.findForward("error");
			}

			if (command.getFailFlag())
			{
				request.setAttribute("errorMessage", "调用错误信息!"
						+ command.getRetMsg());
				return actionmapping.findForward("error");
			}

			if (command.getIsException())
			{
				request.setAttribute("errorMessage", "调用异常信息!"
						+ command.getRetMsg());
				return actionmapping.findForward("error");
			}

			command.getData();

			// parentpath is passed back as received, not the folder worked out above for object
			// uploads.
			request.setAttribute("parentpath", parentpath);

			request.setAttribute("successMessage", command.getRetMsg());
		}
		catch (CommandException e)
		{
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return actionmapping.findForward("error");
		}

		return actionmapping.findForward("success");
	}

	/**
	 * Splits on either slash or backslash and trims each part, so "a/ .. /b" and "a\..\b" both
	 * count. A null value returns false, and a part like "..b" does not count.
	 */
	private static boolean hasParentSegment(String value)
	{
		if (value == null)
		{
			return false;
		}
		String[] parts = value.split("[/\\\\]");
		for (int k = 0; k < parts.length; k++)
		{
			if (parts[k].trim().equals(".."))
			{
				return true;
			}
		}
		return false;
	}
}
