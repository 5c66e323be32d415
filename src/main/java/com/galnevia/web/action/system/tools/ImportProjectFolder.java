package com.galnevia.web.action.system.tools;

import com.galnevia.business.utils.DBManager;
import com.galnevia.process.system.fileManage.dao.FolderManageDAO;

import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Creates folders for sub-projects that have none yet.
 */
public class ImportProjectFolder {

	private DBManager dbm = null;

	/**
	 * Opens its own connection and closes it in finally. Uses dbm both for the query and for each
	 * folder insert. Only undeleted sub-projects whose ID
	 * is not an objectid in cfg_folde are selected.
	 */
	public void exportList() throws Exception {
		StringBuffer buffer = new StringBuffer();
		String projectID;
		String type;
		
		try {
			dbm = new DBManager();
			dbm.newConnection();
			// 查询尚未建立目录的子项目
			buffer.append("select projectID,projectCode,projectName,type from pj_baseinfo");
			buffer.append(" where delflag=0 and parentprojectid is not null");
			buffer.append(" and projectid not in (select objectid from cfg_folde)");
			
            Vector datas=dbm.executeQueryVector3(buffer.toString());
            for(int i=0;i<datas.size();i++){
            	Hashtable data=(Hashtable)datas.get(i);
            	// Row keys are looked up in upper case. A null column throws NullPointerException,
            	// and a non-numeric type or ID throws NumberFormatException. Either one ends the
            	// loop, and projects already handled keep their folders.
            	projectID=data.get("projectID".toUpperCase()).toString();
            	type=data.get("type".toUpperCase()).toString();
            	
            	FolderManageDAO floderManageDAO= new FolderManageDAO();
            	floderManageDAO.addObjectFloders(dbm, Integer.parseInt(type), Integer.parseInt(projectID), 1);
            }
		} catch (SQLException e) {
			e.printStackTrace();
			throw e;
		}catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			dbm.closeConnection();
		}
	}

}
