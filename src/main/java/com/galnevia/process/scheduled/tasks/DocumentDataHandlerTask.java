/*
 * Removes orphaned attachment data: rows in the per-type file info and relation tables whose
 * owners no longer exist, the files on disk those rows point to, and two temporary document
 * directories. For each TYPE found in fileinfo_table it first drops files with no relation row at
 * all, then runs owner-specific passes. Each pass reads the file paths before deleting rows, so
 * the paths can still be found, and then removes those files. A running count of removed files is
 * threaded through every step and used only in log lines.
 */
package com.galnevia.process.scheduled.tasks;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.EntityUtils;
import com.galnevia.business.utils.FileUtils;
import com.galnevia.process.document.attachments.FileInfoTools;
import com.galnevia.process.schedule.beans.ScheduleTask;
import com.galnevia.process.schedule.beans.TaskResponse;
import com.galnevia.process.schedule.exception.TaskProcessException;
import com.galnevia.process.workitem.config.WorkitemConfiguration;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * 负责清理文件垃圾数据的任务类
 */
public class DocumentDataHandlerTask implements ScheduleTask {

	private ILogger log = LoggerManager.getInstance().create(
			DocumentDataHandlerTask.class.getName());

	/**
	 * 文档删除处理
	 */
	public TaskResponse process(DBManager dbMgr) throws TaskProcessException {
		// Exceptions are logged and not rethrown, so the method returns null either way; an
		// exception during the row cleanup also skips the two directory deletions after it.
		try {
			log.info("定时清理附件垃圾数据开始[DocumentDataHandler] start");
			System.out.println("定时清理附件垃圾数据开始[DocumentDataHandler] start");
			// 在fileinfo_table，fileinfoRel_table中存在无效数据
			deleteFileData(dbMgr);
			// 删除缓存目录
			FileUtils.deleteDirectory(
					(FileInfoTools.getSystemFilePath() + "/documentTemp")
							.replaceAll("\\\\", "/"));
			// Backslashes in the configured system path are turned into forward slashes before
			// each temp directory is removed.
			FileUtils.deleteDirectory(
					(FileInfoTools.getSystemFilePath() + "/documentZipTemp")
							.replaceAll("\\\\", "/"));
			log.info("定时清理附件垃圾数据完成[DocumentDataHandler] end");
			System.out.println("定时清理附件垃圾数据完成[DocumentDataHandler] end");
		} catch (Exception e) {
			e.printStackTrace();
			log.error(e.getMessage());
		}
		return null;
	}

	private void deleteFileData(DBManager dbMgr) throws SQLException, Exception {
		String filesql = "select * from fileinfo_table";
		Vector fileTypes = dbMgr.executeQueryVector3(filesql);
		// Starts at 1 so the first removed file is logged as number 1; each step returns the
		// updated value for the next.
		int count = 1;
		// A null or empty result ends the cleanup before any table or file is touched.
		if (fileTypes == null || fileTypes.size() == 0) {
			return;
		}
		for (int i = 0; i < fileTypes.size(); i++) {
			// Row keys are read in upper case throughout this class, such as TYPE and FILEPATH; a
			// type other than "1", "2" or "4" gets only the general orphan pass.
			String type = ((Hashtable) fileTypes.get(i)).get("TYPE").toString();
			// 删除文件配置表中fileinfo_table垃圾附件数据
			count = deleteDirtyFile(dbMgr, type, count);
			// 2.删除互动消息中的垃圾附件
			if ("2".equals(type)) {
				count = deleteInteractFile(dbMgr, type, count);
				// 4.删除流程中的垃圾附件
			} else if ("4".equals(type)) {
				count = deleteWorkflowFile(dbMgr, type, count);
				// 1.删除项目中的垃圾附件
			} else if ("1".equals(type)) {
				// a.项目
				count = deleteProjectFile(dbMgr, type, count);
				// b.合同
				count = deleteContractFile(dbMgr, type, count);
				// c.实体
				count = deleteEntityFile(dbMgr, type, count);
			}
		}
	}

	/**
	 * Walks every entity id from WorkitemConfiguration and picks the column that entityinstanceid
	 * is matched against: "id" when isSimpleObject, isWorkitemObject or isFinObject holds,
	 * "taskid" for isWBSObject and "phaseid" for isPhaseObject; ids matching none are skipped. A
	 * null or empty list returns the count unchanged.
	 */
	private int deleteEntityFile(DBManager dbMgr, String type, int count)
			throws SQLException, Exception {
		int result = count;
		List entityIdList = new WorkitemConfiguration()
				.getWorkitemList();
		if (entityIdList == null || entityIdList.size() == 0) {
			return result;
		}
		for (int i = 0; i < entityIdList.size(); i++) {
			// Each entry goes through toString and Integer.valueOf, so a non-numeric entry throws
			// NumberFormatException and ends the whole cleanup run in process.
			int entityId = Integer.valueOf(entityIdList.get(i).toString());
			if (EntityUtils.isSimpleObject(entityId)||EntityUtils.isWorkitemObject(entityId)||EntityUtils.isFinObject(entityId)) {// 普通实体
				result = deleteEntityDirtyFile(dbMgr, entityId, "id", type, result);
			}else if (EntityUtils.isWBSObject(entityId)){//任务对象
				result = deleteEntityDirtyFile(dbMgr, entityId, "taskid", type, result);
			}else if(EntityUtils.isPhaseObject(entityId)){//阶段对象
				result = deleteEntityDirtyFile(dbMgr, entityId, "phaseid", type, result);
			}
		}
		return result;
	}
	
	/**
	 * Removes attachments tied to instances of one entity that no longer exist in its table, where
	 * tableName comes from EntityUtils and entityField names the key column in it. For example,
	 * for a WBS entity a relation row with entityinstanceid 15 is orphaned when no row of that
	 * table has taskid 15, and its info row, relation row and file are all removed.
	 */
	private int deleteEntityDirtyFile(DBManager dbMgr,int entityId,String entityField, String type, int count) throws SQLException,
			Exception {
		/*********************************************************
		 * 1.所有的实体（除附件数据类型的实体以外）根据实体下的实例表删除（特定文件类型实体的已下载的附件关系）
		 * 2.fileinfo_table 附件数据表中存在实体，实体类型下却已经不存在关联实例，则删除其实体附件
		 * 3.fileinforel_table 附件关联关系表中，实体类型下却已经不存在关联实例，则删除其实体附件关系
		 **********************************************************/		
		Map entityMap = new HashMap();
		String tableName = EntityUtils.getTableName(entityId);
		// A null, blank or literal "null" table name leaves nothing to check against, so the
		// entity is skipped with the count unchanged.
		if (tableName == null || "null".equals(tableName)
				|| tableName.trim().length() == 0) {
			return count;
		}
		// 1.查询出需要删除的附件信息
		// a.实体类型关联实体实例下却已经不存在关联实例
		Vector files = dbMgr
				.executeQueryVector3("select d.fileid,d.filepath from "
						+ FileInfoTools.getFileInfoTable(type, dbMgr)
						+ " d"
						+ " where exists (select fileid from ( select fileid from "
						+ FileInfoTools.getFileInfoRelTable(type, dbMgr)
						+ " a where a.entityid=" + entityId + " and " + " not exists (select 1 from "+tableName+" b where a.entityinstanceid=b."+entityField+"))c"
						+ " where d.fileid=c.fileid)");
		// 2.删除附件表垃圾数据
		String deleteFileSql = "delete from "
				+ FileInfoTools.getFileInfoTable(type, dbMgr)
				+ "  where fileid in (select fileid from ( select fileid from "
				+ FileInfoTools.getFileInfoRelTable(type, dbMgr)
				+ " a where a.entityid=" + entityId + " and "+ " not exists (select 1 from "+tableName+" b where a.entityinstanceid=b."+entityField+"))c"
				+ " )";
		// 3.删除关联表垃圾数据
		String deleteRelSql = "delete from "
				+ FileInfoTools.getFileInfoRelTable(type, dbMgr)
				+ " a where a.entityid=" + entityId + " and "+ " a.entityinstanceid not in (select b."+entityField+" from "+tableName+" b )";	
		// The info delete must run first because its subquery finds orphans through the relation
		// rows; deleting the relations first would leave those info rows with nothing to match.
		// Files go last, from the paths already read.
		dbMgr.delete(deleteFileSql);
		dbMgr.delete(deleteRelSql);
		// 4。删除文件
		count = this.deleteFile(files, count);
		return count;
	}

	/**
	 * Handles files that have an info row but no relation row of any kind. Their paths are read
	 * first, then one batch removes the remark rows, the info rows and the matching relation rows,
	 * and the files are deleted from disk.
	 */
	private int deleteDirtyFile(DBManager dbMgr, String type, int count)
			throws SQLException, Exception {
		List sqls = new ArrayList();
		Vector files = dbMgr
				.executeQueryVector3("select filepath from "
						+ FileInfoTools.getFileInfoTable(type, dbMgr)
						+ " c where exists "
						+ " (SELECT FILEID FROM "
						+ FileInfoTools.getFileInfoTable(type, dbMgr)
						+ " A WHERE NOT EXISTS (SELECT 1 FROM "
						+ FileInfoTools.getFileInfoRelTable(type, dbMgr)
						+ " B WHERE A.FILEID=B.FILEID)"
						+ " and a.fileid=c.fileid)");
		String deleteInfoSql = "delete from "
				+ FileInfoTools.getFileInfoTable(type, dbMgr)
				+ " where fileid in "
				+ " (SELECT FILEID FROM (select * from "
				+ FileInfoTools.getFileInfoTable(type, dbMgr)
				+ ") A WHERE NOT EXISTS (SELECT 1 FROM (select * from "
				+ FileInfoTools.getFileInfoRelTable(type, dbMgr)
				+ ") B WHERE A.FILEID=B.FILEID)" + " )";
		// Remark rows are cleaned only for type "1".
		if ("1".equals(type)) {
			sqls
					.add("delete from "
							+ FileInfoTools.getFileInfoRemarkTable(type, dbMgr)
							+ "  where fileid in "
							+ " (SELECT FILEID FROM (select * from "
							+ FileInfoTools.getFileInfoTable(type, dbMgr)
							+ ") A WHERE NOT EXISTS (SELECT 1 FROM (select * from "
							+ FileInfoTools.getFileInfoRelTable(type, dbMgr)
							+ ") B WHERE A.FILEID=B.FILEID)" + " )");
		}
		sqls.add(deleteInfoSql);
		sqls
				.add("delete from "
						+ FileInfoTools.getFileInfoRelTable(type, dbMgr)
						+ "  where fileid in "
						+ " (SELECT FILEID FROM (select * from "
						+ FileInfoTools.getFileInfoTable(type, dbMgr)
						+ ") A WHERE NOT EXISTS (SELECT 1 FROM (select * from "
						+ FileInfoTools.getFileInfoRelTable(type, dbMgr)
						+ ") B WHERE A.FILEID=B.FILEID)" + " )");
		// The statements run in list order, so the remark delete runs before the info delete
		// removes the rows it finds its files through.
		dbMgr.executeBatch(sqls);
		count = this.deleteFile(files, count);
		return count;
	}

	/**
	 * Applies the same pattern to relation rows with entity id 9, which count as orphaned when
	 * entityinstanceid matches no contractid in fin_cbs_baseinfo. Paths are read before the
	 * deletes, and the info delete runs before the relation delete that its subquery depends on.
	 */
	private int deleteContractFile(DBManager dbMgr, String type, int count)
			throws SQLException, Exception {
		Vector files = dbMgr
				.executeQueryVector3("select d.fileid,d.filepath from "
						+ FileInfoTools.getFileInfoTable(type, dbMgr)
						+ " d"
						+ " where exists (select fileid from ( select fileid from "
						+ FileInfoTools.getFileInfoRelTable(type, dbMgr)
						+ " a where a.entityid=9 and "
						+ " not exists (select 1 from fin_cbs_baseinfo b where a.entityinstanceid=b.contractid))c"
						+ " where d.fileid=c.fileid)");
		String deleteInfoSql = "delete from "
				+ FileInfoTools.getFileInfoTable(type, dbMgr)
				+ "  where fileid in (select fileid from ( select fileid from "
				+ FileInfoTools.getFileInfoRelTable(type, dbMgr)
				+ " a where a.entityid=9 and "
				+ " not exists (select 1 from fin_cbs_baseinfo b where a.entityinstanceid=b.contractid))c"
				+ " )";
		String deleteRelSql = "delete from "
				+ FileInfoTools.getFileInfoRelTable(type, dbMgr)
				+ " a where a.entityid=9 and "
				+ " a.entityinstanceid not in (select b.contractid from fin_cbs_baseinfo b )";
		dbMgr.delete(deleteInfoSql);
		dbMgr.delete(deleteRelSql);
		count = this.deleteFile(files, count);
		return count;
	}

	/**
	 * Covers relation rows with entity id 1 or 0, orphaned when entityinstanceid matches no
	 * projectid in pj_baseinfo, in the same read, info, relation, files order.
	 */
	private int deleteProjectFile(DBManager dbMgr, String type, int count)
			throws SQLException, Exception {
		Vector files = dbMgr
				.executeQueryVector3("select d.fileid,d.filepath from "
						+ FileInfoTools.getFileInfoTable(type, dbMgr)
						+ " d"
						+ " where exists (select fileid from ( select fileid from "
						+ FileInfoTools.getFileInfoRelTable(type, dbMgr)
						+ " a where (a.entityid=1 or a.entityid=0) and "
						+ " not exists (select 1 from pj_baseinfo b where a.entityinstanceid=b.projectid))c"
						+ " where d.fileid=c.fileid)");
		String deleteInfoSql = "delete from "
				+ FileInfoTools.getFileInfoTable(type, dbMgr)
				+ "  where fileid in (select fileid from ( select fileid from "
				+ FileInfoTools.getFileInfoRelTable(type, dbMgr)
				+ " a where (a.entityid=1 or a.entityid=0) and "
				+ " not exists (select 1 from pj_baseinfo b where a.entityinstanceid=b.projectid))c"
				+ " )";
		String deleteRelSql = "delete from "
				+ FileInfoTools.getFileInfoRelTable(type, dbMgr)
				+ " a where (a.entityid=1 or a.entityid=0) and "
				+ " a.entityinstanceid not in (select b.projectid from pj_baseinfo b )";
		dbMgr.delete(deleteInfoSql);
		dbMgr.delete(deleteRelSql);
		count = this.deleteFile(files, count);
		return count;
	}

	/**
	 * Targets attachments of steps whose workflow in obj_workflow has delflag=1, matching relation
	 * rows through obj_wfstep on both wfid and wfstepid; the workflow and step rows themselves are
	 * not deleted here.
	 */
	private int deleteWorkflowFile(DBManager dbMgr, String type, int count)
			throws Exception {
		// 查询已删除流程的步骤下的附件
		Vector files = dbMgr
				.executeQueryVector3("select e.fileid,e.filepath from "
						+ FileInfoTools.getFileInfoTable(type, dbMgr)
						+ " e where exists (select 1 from ( "
						+ " select fileid from "
						+ FileInfoTools.getFileInfoRelTable(type, dbMgr)
						+ " c where exists (select 1 from ( select wfid,wfstepid from obj_wfstep a where exists"
						+ " (select 1 from obj_workflow b where a.wfid=b.wfid and b.delflag=1))d where c.wfid=d.wfid and c.wfstepid=d.wfstepid))f "
						+ " where e.fileid = f.fileid)");
		String deleteInfoSql = "delete from "
				+ FileInfoTools.getFileInfoTable(type, dbMgr)
				+ "  where fileid in (select fileid from ( "
				+ " select fileid from "
				+ FileInfoTools.getFileInfoRelTable(type, dbMgr)
				+ " c where exists (select 1 from ( select wfid,wfstepid from obj_wfstep a where exists"
				+ " (select 1 from obj_workflow b where a.wfid=b.wfid and b.delflag=1))d where c.wfid=d.wfid and c.wfstepid=d.wfstepid))f "
				+ " )";
		// The delete target has no alias, so the correlated subquery names the relation table in
		// full to compare its wfid and wfstepid.
		String deleteRelSql = "delete from "
				+ FileInfoTools.getFileInfoRelTable(type, dbMgr)
				+ " where exists (select 1 from ( select wfid,wfstepid from obj_wfstep a where exists"
				+ " (select 1 from obj_workflow b where a.wfid=b.wfid and b.delflag=1))d where "+FileInfoTools.getFileInfoRelTable(type, dbMgr)+".wfid=d.wfid and "+FileInfoTools.getFileInfoRelTable(type, dbMgr)+".wfstepid=d.wfstepid)";
		dbMgr.delete(deleteInfoSql);
		dbMgr.delete(deleteRelSql);
		count = this.deleteFile(files, count);

		return count;
	}

	/**
	 * Type "2" relation rows are keyed by msgid instead of entity; a row is orphaned when
	 * msg_interact no longer holds that msgid, and its info and relation rows go before its file.
	 */
	private int deleteInteractFile(DBManager dbMgr, String type, int count)
			throws SQLException, Exception {
		Vector files = dbMgr
				.executeQueryVector3("select c.fileid,c.filepath from "
						+ FileInfoTools.getFileInfoTable(type, dbMgr)
						+ " c where exists (select d.fileid from (select fileid from "
						+ FileInfoTools.getFileInfoRelTable(type, dbMgr)
						+ " a where not exists"
						+ " (select 1 from msg_interact b where a.msgid=b.msgid))d where c.fileid=d.fileid)");
		String deleteInfoSql = "delete from "
				+ FileInfoTools.getFileInfoTable(type, dbMgr)
				+ "  where fileid in (select d.fileid from (select fileid from "
				+ FileInfoTools.getFileInfoRelTable(type, dbMgr)
				+ " a where not exists"
				+ " (select 1 from msg_interact b where a.msgid=b.msgid))d )";
		String deleteRelSql = "delete from "
				+ FileInfoTools.getFileInfoRelTable(type, dbMgr)
				+ " where msgid not in (select f.msgid from msg_interact f )";
		dbMgr.delete(deleteInfoSql);
		dbMgr.delete(deleteRelSql);
		count = this.deleteFile(files, count);
		return count;
	}

	/**
	 * Deletes each listed path from disk and returns the count advanced once for each path that
	 * existed. For example, count 4 with three paths of which two exist logs files 4 and 5 and
	 * returns 6. A null or empty list returns the count unchanged.
	 */
	private int deleteFile(Vector files, int count) {
		if (files != null && files.size() != 0) {
			for (int i = 0; i < files.size(); i++) {
				Hashtable file = (Hashtable) files.get(i);
				// Only FILEPATH is used, even when the query also returned fileid.
				String realFileName = file.get("filepath".toUpperCase())
						.toString();
				if (realFileName == null || realFileName.trim().length() == 0) {
					continue;
				}
				// Backslashes become forward slashes, as for the temp directories.
				File deleteFile = new File(realFileName.replaceAll("\\\\", "/"));
				if (deleteFile.exists()) {
					// The count advances after delete() is called, whatever that call returns.
					deleteFile.delete();
					System.out.println("删除第" + count + "个垃圾文件：" + realFileName);
					log.info("删除第" + count + "个垃圾文件：" + realFileName);
					count++;
				}
			}
		}
		return count;
	}

}
