/*
 * Stores one project dynamic record from request parameters and uploaded form files. execute opens
 * a DBManager connection, takes a new id for pj_dynamic, calls uploadFile to write the form's
 * files to disk, and inserts a row whose files column holds only the first returned path, or an
 * empty string. Errors are printed and the request still forwards to "success".
 */
package com.galnevia.vocation.pjdynamic;

import com.galnevia.business.configmanager.Environment;
import com.galnevia.business.configmanager.SystemConfigException;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.second.util.ToolsUtil;
import com.galnevia.web.form.UploadFileArrayForm;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.upload.FormFile;

public class AddPjdynamicAction extends Action {
	public AddPjdynamicAction() {
	}

	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		DBManager manager = null;
		try {
			manager = new DBManager();
			manager.newConnection();
			String isuser = ToolsUtil.toString(request.getParameter("isuser"));
			String title = ToolsUtil.toString(request.getParameter("title"));
			String types = ToolsUtil.toString(request.getParameter("types"));
			String txtContent = ToolsUtil.toString(request.getParameter("txtContent"));
			String isusedate = ToolsUtil.toString(request.getParameter("isusedate"));

			UIDGenerator uid = new UIDGenerator();
			long iid = uid.getNewID(manager, "pj_dynamic");
			// The first entry can be "" when the first non-null form slot had no file name, so
			// files is then stored empty.
			List fileList = uploadFile("系统管理/项目动态维护", form);

			// New rows start with isusestatus '0' and idelflag '0', which the publish and delete
			// actions later set to 1. isusedate must be in yyyy-mm-dd form for to_date. Each text
			// value goes through escapeSql before it is put between quotes.
			manager.insert(
					"insert into pj_dynamic(iid,isuser,isusecontents,isusedate,isusestatus,idelflag,type,files,title) " +
							" VALUES('" + iid + "','"
							+ escapeSql(isuser) + "','" + escapeSql(txtContent)
							+ "',to_date('" + escapeSql(isusedate)
							+ "','yyyy-mm-dd')," +
							"'0','0','" + escapeSql(types) + "','" + escapeSql(fileList.isEmpty() ? "" : (String) fileList.get(0)) + "','"
							+ escapeSql(title) + "')");
			manager.commit();
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			manager.closeConnection();
		}
		return mapping.findForward("success");
	}

	// 转义SQL字符串中的单引号
	private static String escapeSql(String value) {
		// Doubles each single quote so the value stays inside its quoted SQL literal, e.g. O'Neil
		// becomes O''Neil; null is returned as null.
		return value == null ? null : value.replace("'", "''");
	}

	public String getStringValue(String value) {
		return StringUtils.isBlank(value) ? "" : value;
	}

	/**
	 * Blank means null, empty or whitespace only and gives 0; non-numeric text such as "abc" still
	 * throws NumberFormatException.
	 */
	public int getIntValue(String value) {
		return Integer.parseInt(StringUtils.isBlank(value) ? "0" : value);
	}

	/**
	 * 上传表单中的文件，返回保存后的文件路径列表
	 */
	public static List uploadFile(String strFolderName, ActionForm form) {
		// Gives one entry per non-null form slot: the saved full path, or "" for a slot with no
		// file name; a slot whose copy fails adds nothing. If the FileManagerPath setting cannot
		// be read, nothing is saved and the list is empty.
		List realNameList = new ArrayList();
		FormFile[] fileTemp = ((UploadFileArrayForm) form).getFileTemp();
		String realPath = "";
		try {
			realPath = Environment.getInstance().getParameter("FileManagerPath").getValue();
		} catch (SystemConfigException e1) {
			e1.printStackTrace();
			return realNameList;
		}
		try {
			List listFile = new ArrayList<FormFile>();
			for (int i = 0; i < fileTemp.length; i++) {
				if (fileTemp[i] != null) {
					listFile.add(fileTemp[i]);
				}
			}
			if (fileTemp != null) {
				// 上传文件
				Date nowDate = new Date();
				// All files of one call share a folder named after the current time in
				// milliseconds, so two files with the same name in one call overwrite each other.
				String strFileName = "文档管理/" + strFolderName + "/" + nowDate.getTime();
				// 得到文件 及文件的路径
				for (int i = 0; i < listFile.size(); i++) {
					FormFile file = (FormFile) listFile.get(i);
					if (file != null && file.getFileName() != null && !file.getFileName().equals("")) {
						// A browser may send a full client path; backslashes become slashes and
						// only the part after the last slash is kept, so C:\docs\a.txt gives
						// a.txt.
						String filePath = file.getFileName().replaceAll("\\\\", "/");
						filePath = filePath.substring(filePath.lastIndexOf("/") + 1, filePath.length());
						if (filePath != null && !filePath.equals("")) {
							try {
								if (fileTemp != null) {
									File f = new File(realPath + "/" + strFileName);
									boolean bool = f.exists(); // 看该路径是否存在
									if (bool == false) {
										// mkdirs also creates any missing parent folders.
										f.mkdirs(); // 没有则创建该路径
									}
									File tf = new File(realPath + "/" + strFileName + "/" + filePath);
									try (FileOutputStream fos = new FileOutputStream(tf);
											InputStream fis = file.getInputStream()) {
										int temp;
										// Copies one byte at a time until read returns -1 at end
										// of stream.
										while ((temp = fis.read()) != -1) {
											fos.write(temp);
										}
									}
									realNameList.add(realPath + "/" + strFileName + "/" + filePath);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					} else {
						realNameList.add("");
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return realNameList;
	}
}
