/*
 * Uninstalls a vocation component on a background thread. It works from a list of Hashtable rows
 * whose FILENAME value holds a recorded path. It deletes the component's entity, then sorts each
 * path by substring: tranconfig files, struts files, the uninstall spreadsheet, WEB-INF/lib jars,
 * or other files, which are deleted at once. It then removes merged tranconfig and struts entries,
 * calls VocationDAO.unInstallVocation, deletes the uninstall folder and finally the jars. Each
 * stage runs only while the shared installing flag stays true. The finally block always sets
 * installStat 2 for this id, resets the shared flags and closes the connection.
 */
package com.galnevia.process.system.vocation.service;

import com.galnevia.business.accessctl.EntityComponentManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.GlobalVariable;
import com.galnevia.process.system.vocation.dao.InsertSQLDAO;
import com.galnevia.process.system.vocation.dao.VocationDAO;
import com.galnevia.process.system.vocation.inf.impl.SQLImplFromEXCEL;
import com.galnevia.process.system.vocation.util.StrutsXMLReader;
import com.galnevia.process.system.vocation.util.StrutsXMLWriter;
import com.galnevia.process.system.vocation.util.TranconfigXMLReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class UnInstallVocation implements Runnable {
	private DBManager dbm = new DBManager();
	private String id = null;
	private List list = null;
	private String userid = null;
	/**
	 * Normalised the same way as the install root; the constructor then strips the leading slash
	 * on Windows.
	 */
	private String projectPath = GlobalVariable.realRootPath.replaceAll("\\\\", "/");

	public UnInstallVocation(String id, List list, String userid) {
		this.id = id;
		this.list = list;
		this.userid = userid;
		String osType = System.getProperties().getProperty("os.name");
		if ((osType.startsWith("win") || osType.startsWith("Win")) && this.projectPath.startsWith("/"))
			this.projectPath = this.projectPath.substring(1, this.projectPath.length());
	}

	public void run() {
		try {
			System.out.println("开始卸载------------------------>");
			GlobalVariable.vocationComponentInstalling = true;
			GlobalVariable.vocationComponentUserid = this.userid;
			dbm.newConnection();

			if (GlobalVariable.vocationComponentInstalling) {
				EntityComponentManager com = new EntityComponentManager();
				com.delEntity(this.dbm, Integer.parseInt(this.id));
			}

			List tranconfigNames = new ArrayList();
			List strutsPaths = new ArrayList();
			List jarPaths = new ArrayList();
			List tranconfigPaths = new ArrayList();
			String uninstallPath = "";
			for (int i = 0; i < this.list.size(); i++) {
				// The key is looked up in upper case, as "FILENAME"; blank values are skipped.
				String filename = ((Hashtable) this.list.get(i)).get("filename".toUpperCase()).toString();
				if ((filename == null) || (filename.trim().length() == 0)) {
					continue;
				}
				File file = new File(filename);
				// The order of these checks decides the category, so a path holding both
				// "tranconfig-" and "uninstall" counts as tranconfig. Tranconfig paths are kept
				// only if the file exists.
				if (filename.contains("tranconfig-")) {
					if (file.exists()) {
						String name = "";
						if (filename.indexOf("/") != -1) {
							// Takes the text after the last "/", e.g.
							// "/w/WEB-INF/tranconfig-a.xml" gives "tranconfig-a.xml". A path with
							// no "/" adds an empty name.
							name = filename.substring(filename.lastIndexOf("/")).replaceAll("/", "");
						}

						tranconfigNames.add(name);
						tranconfigPaths.add(filename);
					}
				} else if (filename.contains("struts-"))
					strutsPaths.add(filename);
				else if (filename.contains("uninstall")) {
					if (file.exists()) {
						// Runs the spreadsheet's SQL first and deletes the file only if the SQL
						// succeeded. The path is kept either way, so its folder is removed later.
						boolean readSQL = readSQL(filename, this.dbm);
						File file1 = new File(filename);
						if (GlobalVariable.vocationComponentInstalling && readSQL) {
							deleteFile(file1);
						}
						uninstallPath = filename;
					}
				} else if ((filename.contains("WEB-INF/lib")) || (filename.contains("web-inf/lib"))) {
					jarPaths.add(filename);
				} else if (file.exists()) {
					File file1 = new File(filename);
					if (GlobalVariable.vocationComponentInstalling) {
						deleteFile(file1);
					}
				}

			}

			if (GlobalVariable.vocationComponentInstalling) {
				changeTranConfig(tranconfigPaths, tranconfigNames);
			}
			if (GlobalVariable.vocationComponentInstalling) {
				changeStrutsConfig(strutsPaths);
			}
			if (GlobalVariable.vocationComponentInstalling) {
				new VocationDAO().unInstallVocation(this.dbm, this.id);
			}

			if (GlobalVariable.vocationComponentInstalling) {
				deleteUninstall(uninstallPath);
			}

			if (GlobalVariable.vocationComponentInstalling) {
				deleteJar(jarPaths);
			}
			System.out.println("卸载完成------------------------>");
		} catch (Exception e) {
			e.printStackTrace();

			System.out.println("卸载出错------------------------>");
		} finally {
			GlobalVariable.vocationComponentInstalling = false;
			GlobalVariable.vocationComponentUserid = "";
			try {
				// Written in every outcome, success included, so the record always ends with
				// installStat 2.
				dbm.update("update vocation_info_rec set installStat=2 where id=" + this.id);
			} catch (SQLException e) {
				e.printStackTrace();
			}
			dbm.closeConnection();
		}
	}

	/**
	 * Deletes the folder holding the uninstall spreadsheet: "/x/pkg/uninstall.xls" gives lastPart
	 * "/uninstall.xls", and the split leaves "/x/pkg". Any exception, such as a path with no "/",
	 * is swallowed.
	 */
	private void deleteUninstall(String path) {
		try {
			if ((path == null) || (path.trim().length() == 0)) {
				return;
			}

			String lastPart = path.substring(path.lastIndexOf("/"));
			if ((lastPart == null) || (lastPart.trim().length() == 0)) {
				return;
			}

			String[] parts = path.split(lastPart);
			if ((parts == null) || (parts.length == 0)) {
				return;
			}

			File file = new File(parts[0]);
			if (file.exists())
				deleteFile(file);
		} catch (Exception localException) {
		}
	}

	/**
	 * Deletes each listed path that exists and ignores the result of delete.
	 */
	private void deleteJar(List list) {
		if ((list == null) || (list.size() == 0)) {
			return;
		}

		for (int i = 0; i < list.size(); i++) {
			if (new File(list.get(i).toString()).exists())
				new File(list.get(i).toString()).delete();
		}
	}

	/**
	 * Gathers form-bean and action entries from the existing struts files into sets, which drops
	 * duplicates. It has StrutsXMLWriter update the merged struts-config-vocation.xml. The struts
	 * files are deleted only when that update reports true.
	 */
	private void changeStrutsConfig(List list) throws Exception {
		Set set = new HashSet();
		Set set1 = new HashSet();
		for (int i = 0; i < list.size(); i++) {
			StrutsXMLReader reader = new StrutsXMLReader();
			if (new File(list.get(i).toString()).exists()) {
				Map map = reader.getStrutsCfgData(list);
				List formbeanList = (List) map.get("formbeanList");
				List actionList = (List) map.get("actionList");
				for (int i1 = 0; i1 < formbeanList.size(); i1++) {
					set.add(formbeanList.get(i1));
				}

				for (int i1 = 0; i1 < actionList.size(); i1++) {
					set1.add(actionList.get(i1));
				}
			}

		}

		boolean isUpdate = new StrutsXMLWriter(this.dbm, this.id).updateStrutsXML(this.projectPath + "WEB-INF/struts-config-vocation.xml", set, set1);
		if ((isUpdate) && (list != null))
			for (int i = 0; i < list.size(); i++) {
				File file = new File(list.get(i).toString());
				if (file.exists())
					file.delete();
			}
	}

	/**
	 * With no tranconfig names it does nothing. Otherwise it removes the named entries from
	 * tranconfig-vocation.xml and deletes the source files only if that succeeded.
	 */
	private void changeTranConfig(List list, List list1) throws Exception {
		if ((list1 == null) || (list1.size() == 0)) {
			return;
		}

		boolean isUpdate = new TranconfigXMLReader(this.projectPath + "WEB-INF/tranconfig-vocation.xml", new ArrayList(), this.dbm, this.id).deleteTranconfigXML(list1);

		if (isUpdate)
			if (list != null)
				for (int i = 0; i < list.size(); i++) {
					File file = new File(list.get(i).toString());
					if (file.exists())
						file.delete();
				}
	}

	/**
	 * Picks the POI workbook type from the text after the last ".": HSSF for ".xls", XSSF for
	 * ".xlsx". Any other suffix passes an empty list to InsertSQL. Any exception returns false,
	 * and the stream is closed in finally.
	 */
	private boolean readSQL(String path, DBManager dbm) {
		boolean success = false;
		List sqlList = new ArrayList();

		FileInputStream fs = null;
		SQLImplFromEXCEL sQLImplFromEXCEL = new SQLImplFromEXCEL();
		try {
			File file = new File(path);
			String suffix = path.substring(path.lastIndexOf("."));
			fs = new FileInputStream(file);

			if (".xls".equals(suffix)) {
				sqlList.addAll(sQLImplFromEXCEL.getSQLList(new HSSFWorkbook(fs)));
			} else if (".xlsx".equals(suffix)) {
				sqlList.addAll(sQLImplFromEXCEL.getSQLList(new XSSFWorkbook(fs)));
			}

			InsertSQLDAO ins = new InsertSQLDAO();
			success = ins.InsertSQL(dbm, sqlList);
		} catch (Exception ex) {
			ex.printStackTrace();
			ex.getMessage();
		} finally {
			if (fs != null)
				try {
					fs.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		return success;
	}

	/**
	 * Deletes files directly. For a directory it empties the children first, because a directory
	 * can be deleted only once it is empty, and then deletes the directory at the last line.
	 */
	private void deleteFile(File file) {
		if (file.exists())
			if (file.isFile())
				file.delete();
			else if (file.isDirectory()) {
				File[] files = file.listFiles();
				for (int i = 0; i < files.length; i++)
					deleteFile(files[i]);
			}
		file.delete();
	}
}
