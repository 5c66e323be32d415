/*
 * Installs a vocation component on a background thread over one database connection. It sets the
 * shared installing flag and user id first, because every step below runs only while that flag is
 * still true. It clears this id's old log rows, then runs five ConfigFactory steps in a fixed
 * order: entity, report, version, navigation and dependent objects. It then copies files through
 * FileConfig, records the source paths and copies the lib jars. Each failed step throws, which
 * skips the rest and marks the record as failed. The finally block always resets the shared flags
 * and closes the connection.
 */
package com.galnevia.process.system.vocation.service;

import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.GlobalVariable;
import com.galnevia.process.system.vocation.factory.ConfigFactory;
import com.galnevia.process.system.vocation.factory.FilePathFactory;
import com.galnevia.process.system.vocation.factory.LogManage;
import com.galnevia.process.system.vocation.factory.LogManageFactory;
import com.galnevia.process.system.vocation.inf.IFilePath;
import com.galnevia.process.system.vocation.util.copyfile.FileManage;
import com.galnevia.process.system.vocation.util.copyfile.FileVO;
import com.galnevia.process.system.vocation.vo.VocationVO;

import java.io.File;
import java.sql.SQLException;

public class InstallVocation implements Runnable {
	private DBManager dbm = new DBManager();
	private VocationVO vo = null;
	private String id = null;
	private String srcFilePath = null;
	private String userID = null;
	LogManage vclog = null;

	public InstallVocation(VocationVO vo, String id, String srcFilePath, String userID) {
		this.vo = vo;
		this.id = id;
		this.srcFilePath = srcFilePath;
		this.userID = userID;
	}

	public void run() {
		try {
			this.dbm.newConnection();

			// This must be set before the step checks below, since each step is skipped when the
			// flag is false.
			GlobalVariable.vocationComponentInstalling = true;
			GlobalVariable.vocationComponentUserid = this.userID;

			this.vclog = LogManageFactory.getLogManage(this.id, this.dbm);
			IFilePath path = FilePathFactory.insertFilePath();

			// Deletes any earlier log rows for this id, so the log holds only this run; the
			// LogManage created above writes new rows after this.
			this.dbm.delete("delete from vocation_log where id=" + this.id);
			this.vclog.writeLog("[INFO]开始安装行业组件：" + this.vo.getVocationInfoVO().getDisplayname() + "-------------------------->");

			ConfigFactory factory = new ConfigFactory(this.vo, this.dbm, this.id);

			this.vclog.writeLog("[INFO]配置行业组件信息开始---------------->");

			// 配置实体信息
			boolean entityConfigOk = false;
			boolean reportConfigOk = false;
			boolean versionConfigOk = false;
			boolean naviConfigOk = false;
			boolean fileConfigOk = false;
			boolean dependentConfigOk = false;

			// Each failing step throws, so the remaining steps never run and control jumps to the
			// catch block.
			if (GlobalVariable.vocationComponentInstalling) {
				entityConfigOk = factory.doVocationConfig("doEntityConfig").doConfig();
				if (!entityConfigOk) {
					throw new Exception("配置行业组件实体信息失败！");
				}
			}
			// 配置报表信息
			if (GlobalVariable.vocationComponentInstalling) {
				reportConfigOk = factory.doVocationConfig("doReportConfig").doConfig();
				if (!reportConfigOk) {
					throw new Exception("配置行业组件报表信息失败！");
				}
			}
			// 配置版本信息
			if (GlobalVariable.vocationComponentInstalling) {
				versionConfigOk = factory.doVocationConfig("doVersionConfig").doConfig();
				if (!versionConfigOk) {
					throw new Exception("配置行业组件所依赖的版本信息失败！");
				}
			}
			// 配置导航信息
			if (GlobalVariable.vocationComponentInstalling) {
				naviConfigOk = factory.doVocationConfig("doNaviConfig").doConfig();
				if (!naviConfigOk) {
					throw new Exception("配置行业组件导航信息失败！");
				}
			}
			// 配置依赖预定义实体的信息
			if (GlobalVariable.vocationComponentInstalling) {
				dependentConfigOk = factory.doVocationConfig("doDependentObjects").doConfig();
				if (!dependentConfigOk) {
					throw new Exception("配置行业组件依赖的预定义实体信息失败！");
				}
			}

			this.vclog.writeLog("[INFO]配置行业组件信息结束---------------->");

			// 复制文件到相应目录下
			if (GlobalVariable.vocationComponentInstalling) {
				fileConfigOk = new FileConfig(this.vo, this.dbm, this.srcFilePath, this.id).doFileConfig();
				if (!fileConfigOk) {
					throw new Exception("复制文件到相应目录下失败！");
				}
			}
			// These two paths and each copied jar are recorded against the id whether or not any
			// step was skipped.
			path.insertFilePath(this.dbm, this.id, this.srcFilePath);
			path.insertFilePath(this.dbm, this.id, this.srcFilePath + ".jar");

			if (!copyLib()) {
				throw new Exception("复制lib文件到相应目录下失败！");
			}

			// A step that fails has already thrown, so a false flag here means that step was
			// skipped because the shared installing flag was cleared while this run was going.
			if (entityConfigOk && reportConfigOk && versionConfigOk && naviConfigOk && fileConfigOk && dependentConfigOk) {
				updateVocationInfo(true);
				this.vclog.writeLog("[INFO]安装成功-------------------------->");
			} else {
				updateVocationInfo(false);
				this.vclog.writeLog("[ERROR]安装失败-------------------------->");
				this.vclog.writeLog("[INFO]行业组件安装失败，进行卸载后才能重新安装。\n如果手动合并了struts-config-vocation.xml文件，请在卸载后检查此文件是否正确。");
			}
		} catch (Exception e) {
			// Every failure ends here, including the step exceptions above; the record is set to
			// installStat 2.
			e.printStackTrace();
			if (this.vclog != null) {
				this.vclog.writeLog("安装失败-------------------------->");
				this.vclog.writeLog("[INFO]行业组件安装失败，进行卸载后才能重新安装。<br>如果手动合并了struts-config-vocation.xml文件，请在卸载后检查此文件是否正确。");
			}
			try {
				updateVocationInfo(false);
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
		} finally {
			// Runs in every outcome, so the shared installing state is cleared even after an
			// exception.
			GlobalVariable.vocationComponentInstalling = false;
			GlobalVariable.vocationComponentUserid = "";
			if (this.vclog != null) {
				this.vclog.writeLog("[INFO]安装结束-------------------------->");
			}
			this.dbm.closeConnection();
		}
	}

	/**
	 * On success it stores the package version, with single quotes doubled, and sets installStat
	 * 1. On failure it only sets installStat 2 and leaves the stored version as it was.
	 */
	private void updateVocationInfo(boolean success) throws SQLException {
		if (success) {
			this.dbm.update("update vocation_info set version='" + String.valueOf(this.vo.getVocationInfoVO().getVersion()).replace("'", "''") + "' where id=" + this.id);
			this.dbm.update("update vocation_info_rec set installStat=1 where id=" + this.id);
		} else
			this.dbm.update("update vocation_info_rec set installStat=2 where id=" + this.id);
	}

	/**
	 * Copies every entry in srcFilePath/lib whose name contains ".jar" into the web root's
	 * WEB-INF/lib, overwriting existing files. It stops at the first failed copy and returns
	 * false. A missing lib folder yields true.
	 */
	private boolean copyLib() throws Exception {
		boolean result = true;

		try {
			// Backslashes become slashes, and on Windows a leading slash is dropped, e.g.
			// "/C:/app/" becomes "C:/app/". The root must end with "/" because "WEB-INF/lib/" is
			// appended directly.
			String rootPath = GlobalVariable.realRootPath.replaceAll("\\\\", "/");
			String osType = System.getProperties().getProperty("os.name");
			if ((osType.startsWith("win") || osType.startsWith("Win")) && rootPath.startsWith("/")) {
				rootPath = rootPath.substring(1, rootPath.length());
			}

			boolean overlay = true;
			File[] files = new File(this.srcFilePath + "/lib").listFiles();
			// listFiles returns null when the folder is absent or is not a directory, so this case
			// becomes an empty loop.
			if (files == null) {
				files = new File[0];
			}
			for (int i = 0; i < files.length; i++) {
				String name = files[i].getName();
				// This is a substring match, so "a.jar.bak" is copied as well.
				if (name.contains(".jar")) {
					FileVO fileVO = new FileVO();
					fileVO.srcPath = (this.srcFilePath + "/lib/" + name);

					String destPath = rootPath + "WEB-INF/lib/" + name;
					fileVO.desPath = destPath;
					fileVO.overlay = overlay;
					fileVO.isFile = true;
					fileVO.dbm = this.dbm;
					fileVO.id = this.id;

					if (!FileManage.copy(fileVO)) {
						result = false;
						break;
					}
					// Only jars that copied successfully get their destination path recorded.
					FilePathFactory.insertFilePath().insertFilePath(this.dbm, this.id, destPath);
				}
			}
		} catch (Exception e) {
			throw e;
		}
		return result;
	}
}
