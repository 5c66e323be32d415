/*
 * Migrates legacy document data in one background run. It opens a single connection, resolves the
 * owner user and confirms that legacy document types and statuses have same-named counterparts. It
 * then checks the relation and WBS attachment fields before any data moves. The connection, a
 * FileInfoTools instance and one DocMigrateTools instance are passed to the migrators in a fixed
 * order, and DOC_FILEINFO is rebuilt last. The first exception stops the remaining steps and is
 * logged, and the connection is closed whether or not the run succeeds.
 */
package com.galnevia.process.system.tools.dao;

import com.galnevia.business.configmanager.Environment;
import com.galnevia.business.configmanager.SystemConfigException;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.parameter.DictionaryPara;
import com.galnevia.parameter.ParaInfo;
import com.galnevia.parameter.ParameterManager;
import com.galnevia.process.document.attachments.FileInfoTools;
import com.galnevia.process.system.tools.docMigrate.DocMigrateTools;
import com.galnevia.process.system.tools.docMigrate.MigrateContractFile;
import com.galnevia.process.system.tools.docMigrate.MigrateObjectsFile;
import com.galnevia.process.system.tools.docMigrate.MigrateProjectDocFile;
import com.galnevia.process.system.tools.docMigrate.MigrateProjectGroupDocFile;
import com.galnevia.process.system.tools.docMigrate.MigratePublicFile;
import com.galnevia.process.system.tools.docMigrate.MigrateWorkflowFile;

import java.sql.SQLException;
import java.util.List;

public class DocMigrateDAO implements Runnable {
	private ILogger log = LoggerManager.getInstance().create(DocMigrateDAO.class.getName());
	private String text = null;
	private FileInfoTools tools = null;
	public DocMigrateDAO(String text) {
		this.text = text;
	}

	@Override
	public void run() {
		DBManager dbm = new DBManager();
		tools = new FileInfoTools();
		try {
			// The connection must be open before DocMigrateTools is built, because its constructor
			// already queries through dbm.
			dbm.newConnection();
			// 迁移文档所用到的方法
			DocMigrateTools docTools = new DocMigrateTools(dbm);
			// 产生id的方法
			new UIDGenerator();
			log.info("migrateFileStart：开始执行文档移植程序，此程序会将V5.1之前版本的文档数据迁移到V5.1中");
			System.out.println("migrateFileStart：开始执行文档移植程序，此程序会将V5.1之前版本的文档数据迁移到V5.1中");
			// 获取配置中迁移后文档的所有者用户ID-必须配置，否则不迁移
			String docMigrateUserId = this.getUserID(dbm);
			// 迁移前检查现在系统中是否配置了文档类别和文档状态
			checkSystemConfig(dbm);
			// 需迁移的实体
			String[] entityIdS = {"0", "22", "9"};
			// Each call throws unless the 1:N relation from that entity to documents has a column
			// in doc_field, and it caches the column name in DocMigrateTools' static fields.
			for (int i = 0; i < entityIdS.length; i++) {
				docTools.getRelDocFieldName(dbm, entityIdS[i]);
			}
			docTools.getWBSCtsFileFieldName(dbm);
			MigratePublicFile mpf  =  new MigratePublicFile(dbm, tools, log, docMigrateUserId, docTools);
			mpf.migratePublicFile();
			MigrateProjectDocFile mpdf = new MigrateProjectDocFile(dbm, tools, log, docMigrateUserId, docTools);
			mpdf.migrateProjectDocFile();
			MigrateProjectGroupDocFile mpgdf = new MigrateProjectGroupDocFile(dbm, tools, log, docMigrateUserId, docTools);
			mpgdf.migrateProjectGroupDocFile();
			MigrateContractFile mcf = new MigrateContractFile(dbm, tools, log, docMigrateUserId, docTools);
			mcf.migrateContractFile();
			MigrateObjectsFile mof = new MigrateObjectsFile(dbm, tools, log, docTools);
			mof.migrateObjectsFile(4);
			mof.migrateObjectsFile(8);
			mof.migrateObjectsFile(2);
			MigrateWorkflowFile mwf = new MigrateWorkflowFile(dbm, tools, log);
			mwf.migrateWorkflowFile();
			// Runs after every migrator because it rebuilds DOC_FILEINFO from the
			// FILEINFO_REL_DOCUMENT and FILEINFO_VERSION rows they produced.
			migrateDoc_Fileinfo(dbm);
			log.info("migrateFileEnd：执行文档移植程序结束，此程序会将V5.1之前版本的文档数据迁移到V5.1中");
			System.out.println("migrateFileEnd：执行文档移植程序结束，此程序会将V5.1之前版本的文档数据迁移到V5.1中");
		} catch (Exception e) {
			log.error("执行文档移植程序出错[DocMigrateDAO]", e);
			e.printStackTrace();
			// The finally block still closes the connection after this return.
			return;
		}finally{
			dbm.closeConnection();
		}
	}
	/**
	 * 功能: 给DOC_FILEINFO赋值
	 */
	private void migrateDoc_Fileinfo(DBManager dbm) throws SQLException{
		// Clearing the table first keeps a repeated run from inserting duplicate rows.
		dbm.delete("DELETE FROM DOC_FILEINFO");
		// Subquery D finds each entity instance's latest UPLOADDATE, and M keeps only version rows
		// at that date. An instance with versions uploaded at t1 and a later t2 gets one row built
		// from the t2 version, with FILEINFOID 0, while two versions sharing the latest date would
		// both be inserted.
		String sql = "INSERT INTO DOC_FILEINFO (ITEMID, FILEINFOID, REMARK, FILEVERSION, FILETYPEID, FILESIZE) "
				+ "SELECT M.ENTITYINSTANCEID, 0, REMARK, VERSION, FILETYPE, FILESIZE FROM "
				+ "(SELECT A.ENTITYID, A.ENTITYINSTANCEID, B.* FROM FILEINFO_REL_DOCUMENT A "
				+ "LEFT JOIN FILEINFO_VERSION B ON B.FILEID = A.FILEID) M,"
				+ "(SELECT F2.ENTITYINSTANCEID, MAX(F1.UPLOADDATE) UPLOADDATE FROM FILEINFO_VERSION F1, FILEINFO_REL_DOCUMENT F2 "
				+ "WHERE F2.FILEID = F1.FILEID GROUP BY F2.ENTITYINSTANCEID) D "
				+ "WHERE M.ENTITYINSTANCEID = D.ENTITYINSTANCEID AND M.UPLOADDATE = D.UPLOADDATE";
		dbm.insert(sql);
	}
	/**
	 * A missing DocMigrateUser entry is rethrown as a plain Exception. A blank value or the
	 * literal string "null" skips the lookup and returns "-1"; otherwise the employee code, with
	 * quotes doubled, must match an org_userinfo row or the method throws.
	 */
	private String getUserID(DBManager dbm) throws SQLException, Exception{
		String userID = "";
		String userName = "";
		try {
			userName = Environment.getInstance().getParameter(
					"DocMigrateUser").getValue();
		} catch (SystemConfigException e) {
			e.printStackTrace();
			throw new Exception("请在systemconfig.xml中配置迁移文档后文档的所有者用户正确编号[DocMigrateUser]！");
		}
		userID = "-1";
		if(userName != null && userName.trim().length() != 0 && !"null".equals(userName)){
			userID = dbm.executeQueryString("select userid from org_userinfo where employeecode = '"+userName.replace("'", "''")+"'");
			if(userID == null || userID.trim().length() == 0){
				throw new Exception("请在systemconfig.xml中配置迁移文档后文档的所有者用户正确编号[DocMigrateUser]");
			}
		}
		System.out.println("配置的用户编号为："+userName);
		return userID;
	}
	/**
	 * Each name in the two legacy dictionaries must exist as a non-deleted class or status of
	 * object 41. The first missing name throws, and empty dictionaries pass.
	 */
	private void checkSystemConfig(DBManager dbm) throws SQLException, Exception{
		DictionaryPara param = (DictionaryPara) ParameterManager.getInstance().getPara("DictionaryPara");
		//检查文档类别
		List fileTypeList = param.getValue("CFG_FILE_FileTypeID");
		for(int i=0; i<fileTypeList.size(); i++){
			ParaInfo info = (ParaInfo)fileTypeList.get(i);
			int count = dbm.executeQueryInt("select count(classid) from workprocess where objectid=41 and delflag=0 and classname='"+info.name.replace("'", "''")+"'");
			if(count <= 0){
				throw new Exception("请在文档对象中配置名称为："+info.name+"的文档类别");
			}
		}
		//检查文档状态
		List fileStatusList = param.getValue("CFG_FILE_STATUS");
		for(int i=0; i<fileStatusList.size(); i++){
			ParaInfo info = (ParaInfo)fileStatusList.get(i);
			int count = dbm.executeQueryInt("select count(statid) from workprocess_stat where objectid=41 and delflag=0 and statname='"+info.name.replace("'", "''")+"'");
			if(count <= 0){
				throw new Exception("请在文档对象中配置名称为："+info.name+"的文档状态");
			}
		}
	}
}
