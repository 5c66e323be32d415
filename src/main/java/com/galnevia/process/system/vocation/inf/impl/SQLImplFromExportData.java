/*
 * Supports installing exported configuration data and reading the database login. readSQL scans
 * path/sql/install for files with a .vp extension and hands each to VocationToolsDAO for import,
 * together with the upgrade flag and old version taken from the VocationVO. readSystemConfigXML
 * locates config/systemconfig.xml relative to the application root and builds the database login
 * as user/password@sid from its jdbc entries. The two methods share no state, and each gets its
 * own log from LogManageFactory.
 */
package com.galnevia.process.system.vocation.inf.impl;

import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.GlobalVariable;
import com.galnevia.process.system.tools.dao.VocationToolsDAO;
import com.galnevia.process.system.vocation.factory.LogManage;
import com.galnevia.process.system.vocation.factory.LogManageFactory;
import com.galnevia.process.system.vocation.inf.SQLInterface;
import com.galnevia.process.system.vocation.vo.VocationVO;

import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;

public class SQLImplFromExportData implements SQLInterface {

	/**
	 * 读取并执行%Project_Name%\sql\install下的导出数据文件(.vp)
	 */
	public boolean readSQL(String path, DBManager ds, String id, VocationVO vo) {
		LogManage vclog = LogManageFactory.getLogManage(id, ds);
		vclog.writeLog("[INFO]开始执行系统导出的配置数据文件[exportdata.vp]");
		boolean b = false;
		try {
			File f = new File(path + "/sql/install");
			// If the folder is missing, listFiles returns null and the sort throws, so the method
			// logs an error and returns false.
			File[] files = f.listFiles();
			Arrays.sort(files);
			for (int i = 0; i < files.length; i++) {
				String fileName = files[i].getName();
				// The extension match ignores case, so a.vp and B.VP are both imported, in sorted
				// name order.
				if (fileName != null && fileName.lastIndexOf(".") >= 0
						&& ".vp".equalsIgnoreCase(fileName.substring(fileName
								.lastIndexOf(".")))) {
					// 升级标志为"1"时表示升级
					boolean isUp = vo.getVocationInfoVO().getUpgrade()
							.equals("1") ? true : false;
					String oldVersion = vo.getVocationInfoVO().getOldVersion(); // 获取原版本号
					new VocationToolsDAO().getImportModuleDataFromFile(ds,
							id, isUp, oldVersion,
							path + "/sql/install/" + fileName);
				}
			}
			// Success is reported even when no .vp file was found, and a failure in any import
			// stops the loop so later files are skipped.
			b = true;
			vclog.writeLog("[INFO]执行系统导出的配置数据文件[exportdata.vp]成功！");
		} catch (Exception e) {
			e.printStackTrace();
			b = false;
			vclog.writeLog("[ERROR]执行系统导出的配置数据文件[exportdata.vp]失败！"
					+ e.getMessage());
		}
		return b;
	}

	/**
	 * 读取系统配置文件获取数据库帐号密码信息
	 * 
	 * @return
	 */
	private String readSystemConfigXML(String id, DBManager ds) {
		LogManage vclog = LogManageFactory.getLogManage(id, ds);
		vclog.writeLog("[INFO]开始读取系统数据库配置信息systemconfig.xml！");

		String result = "";
		String realpath = GlobalVariable.realRootPath;
		// Backslashes become slashes so that Windows-style paths split the same way.
		realpath = realpath.replaceAll("\\\\", "/");
		String temppath = "";
		// Only a root starting with / is trimmed: the leading slash is dropped and the last
		// segment removed. So /opt/app/web/ gives opt/app/ and the file is
		// opt/app/config/systemconfig.xml. Any other root, such as C:/app/web, leaves temppath
		// empty and the file becomes config/systemconfig.xml.
		if (realpath.startsWith("/")) {
			String[] _temppath = realpath.substring(1, realpath.length()).split(
					"/");
			for (int i = 0; i < _temppath.length - 1; i++) {
				temppath += _temppath[i] + "/";
			}
		}
		realpath = temppath + "config/systemconfig.xml"; // system_xml文件在系统中所在的路径。
		String username = "";
		String password = "";
		String siduri = "";
		String uri = null;
		try {
			SAXReader saxreader = new SAXReader();
			// These features turn off external general and parameter entities and external DTD
			// loading for this parse.
			saxreader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			saxreader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			saxreader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			FileInputStream in = new FileInputStream(new File(realpath));
			Document document = saxreader.read(in);
			Element root = document.getRootElement();
			// Each child of the root is read as a property: its name children give the key, and
			// for a matching key the last value child wins.
			for (Iterator i = root.elementIterator(); i.hasNext();) {
				Element element = (Element) i.next();
				for (Iterator name = element.elements("name").iterator(); name
						.hasNext();) {
					Node nameNode = (Node) name.next();
					String str = nameNode.getText();
					if (str.equals("jdbc.username")) {
						for (Iterator value = element.elements("value")
								.iterator(); value.hasNext();) {
							Node valueNode = (Node) value.next();
							username = valueNode.getText();
						}
					}
					if (str.equals("jdbc.password")) {
						for (Iterator value = element.elements("value")
								.iterator(); value.hasNext();) {
							Node valueNode = (Node) value.next();
							password = valueNode.getText();
						}
					}
					if (str.equals("jdbc.url")) {
						for (Iterator value = element.elements("value")
								.iterator(); value.hasNext();) {
							Node valueNode = (Node) value.next();
							uri = valueNode.getText();
							// The SID is the text after the last colon, so
							// jdbc:oracle:thin:@db:1521:ORCL gives ORCL.
							siduri = uri.split(":")[uri.split(":").length - 1];
						}
					}
				}
			}
			// Keys that are absent stay empty, so a file with no matching entries yields /@, and
			// any exception returns an empty string instead.
			result = username + "/" + password + "@" + siduri;
			vclog.writeLog("[INFO]读取系统数据库配置信息systemconfig.xml！成功");
		} catch (Exception e) {
			e.printStackTrace();
			vclog.writeLog("[ERROR]读取系统数据库配置信息systemconfig.xml！失败" + e.getMessage());
		}
		return result;
	}
}
