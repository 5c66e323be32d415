/*
 * Adjusts a document's access flags when the document is opened from a project folder or a
 * template folder. A system setting, loaded from cfg_system into a static field by the
 * constructor, decides whether project folders widen access. The static methods read that field,
 * so it keeps its default of 0 until an instance has been constructed. For a project folder with
 * the setting at 1, zero flags are raised to 1; a template folder forces flags and listed buttons
 * to 2.
 */
package com.galnevia.process.document;

import com.galnevia.business.utils.DBManager;
import com.galnevia.process.document.auth.DocAccess;

import java.sql.SQLException;

/**
 * 预览工具类
 */
public class DocumentReaderAccess
{
	
	/**
	 * Static, so every instance and every static call shares one value, and each constructor call
	 * overwrites it with the current setting.
	 */
	public static int projectFolderAccess = 0;// 全局参数设置其中之一，用于判断项目文件夹中打开的文档是否有预览下载权限

	private DBManager dbm = null;

	public DocumentReaderAccess(DBManager dbm) throws SQLException, Exception
	{
		if (this.dbm == null)
		{
			this.dbm = dbm;
		}
		// 查询项目文件夹浏览权限
		this.projectFolderAccess = this.dbm
				.executeQueryInt("SELECT projectfolderaccess FROM cfg_system");
	}

	/**
	 * 根据文档所在文件夹类型设置预览窗口权限
	 * 
	 * 项目文件夹(project)	： 开启项目文件夹访问权限时，为0的权限项设为1
	 * 
	 * 模板文件夹(template)	： 所有权限项设为2
	 * 
	 * @param docAccess 文档权限
	 * @param type 文件夹类型
	 * @return 调整后的文档权限
	 */
	public static DocAccess getDocumentReaderAccess(DocAccess docAccess,
			String type)
	{
		// No copy is made, so the caller's DocAccess object is changed in place and returned.
		DocAccess docAccessTmp = docAccess;

		// Only a setting of exactly 1 widens access, and only flags equal to 0 are raised;
		// chgstat, create and oprrec are left unchanged in this branch.
		if ("project".equals(type) && projectFolderAccess == 1)
		{
			if (docAccessTmp.getBaseinfo() == 0)
			{
				docAccessTmp.setBaseinfo(1);
			}
			if (docAccessTmp.getUserdefine() == 0)
			{
				docAccessTmp.setUserdefine(1);
			}
			if (docAccessTmp.getVersion() == 0)
			{
				docAccessTmp.setVersion(1);
			}
			if (docAccessTmp.getRelation() == 0)
			{
				docAccessTmp.setRelation(1);
			}
			if (docAccessTmp.getFlow() == 0)
			{
				docAccessTmp.setFlow(1);
			}
			if (docAccessTmp.getRoleaccess() == 0)
			{
				docAccessTmp.setRoleaccess(1);
			}
			if (docAccessTmp.getDownload() == 0)
			{
				docAccessTmp.setDownload(1);
			}
		}
		else if ("template".equals(type))
		{
			// 模板文件夹（下载文档权限 不可操作）
			docAccessTmp.setBaseinfo(2);
			// Unlike the project branch, all ten flags are overwritten with 2 whatever their
			// previous value.
			docAccessTmp.setChgstat(2);
			docAccessTmp.setCreate(2);
			docAccessTmp.setDownload(2);
			docAccessTmp.setFlow(2);
			docAccessTmp.setOprrec(2);
			docAccessTmp.setRoleaccess(2);
			docAccessTmp.setUserdefine(2);
			docAccessTmp.setVersion(2);
			docAccessTmp.setRelation(2);
		}
		// 返回docAccess
		return docAccessTmp;
	}

	/**
	 * 左侧按钮控制
	 * 
	 * 是否开启 项目文件夹中文档操作权限控制
	 * 
	 * @param actionId 按钮ID
	 * @param type 文件夹类型
	 * @param paContented 原显示标志
	 * @return 显示标志
	 */
	public static int getLeftMenuDisplayFlag(String actionId, String type,
			int paContented)
	{
		// Only a flag of 0 can change. For example, with projectFolderAccess 1, type "project" and
		// actionId "21", the result is 1; actionId "23" leaves it at 0.
		int displayFlag = paContented;

		if (displayFlag == 0 && projectFolderAccess == 1
				&& "project".equals(type))
		{
			if ("20".equals(actionId) || "21".equals(actionId)
					|| "22".equals(actionId) || "24".equals(actionId)
					|| "25".equals(actionId))
			{
				displayFlag = 1;// 设置可操作
			}
		}
		else if (displayFlag == 0 && "template".equals(type))
		{
			// 模板文件夹
			if ("20".equals(actionId) || "21".equals(actionId)
					|| "22".equals(actionId) || "24".equals(actionId)
					|| "25".equals(actionId))
			{
				// In a template folder the listed buttons get 2 instead of the 1 used for project
				// folders.
				displayFlag = 2;
			}
		}
		// 返回displayFlag
		return displayFlag;
	}
}
