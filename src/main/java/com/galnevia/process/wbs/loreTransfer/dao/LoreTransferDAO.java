/*
 * Reads, writes and deletes project transfer records kept in pj_transfer (current data) and
 * pj_transfer_his (saved project versions). Both readers build the same eight-column SELECT, pick
 * the table and version from versionType, run it through the caller's DBManager and map each row
 * into a LoreTransferVO. Writes touch only pj_transfer: addTransferInfo inserts or updates
 * depending on the record's ID, and deleteTransferInfo batches one delete per ID. Each public
 * method logs a failure together with its SQL and rethrows it as a plain Exception carrying only
 * the message.
 */
package com.galnevia.process.wbs.loreTransfer.dao;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.process.wbs.loreTransfer.vo.LoreTransferVO;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * 知识周转管理dao
 */
public class LoreTransferDAO
{
	private static ILogger log = LoggerManager.getInstance().create(LoreTransferDAO.class.getName());
	/**
	 * Holds the delete statements that deleteTransferInfo passes to executeBatch; it belongs to
	 * this DAO instance, and the service creates a new instance per request.
	 */
	private List sqlBatch = new ArrayList();
	private DateUtil dateUtil = new DateUtil();

	/**
	 * 取得项目转移信息列表
	 */
	public List getTransferList(DBManager dbm, int projectID, int versionType) throws Exception
	{
		// Rows are added in transferID order; an empty result gives an empty list, never null.
		List translist = new ArrayList();
		Vector vResult;
		StringBuffer sbSQL = new StringBuffer(); // 查询转移信息的SQL；

		try
		{
			sbSQL.append("SELECT transferid, transfername,transfercontent, receivecorp,");
			sbSQL.append("transferway, transferdate,description, projectid");
			// 查询项目转移基本信息列表
			switch (versionType)
			{
				// Case 0 keeps only rows of the lowest projectVer saved for the project: with
				// versions 1, 2 and 3 on file, it returns the version-1 rows.
				case 0:
					sbSQL.append(" FROM pj_transfer_his where projectID=" + projectID);
					sbSQL.append(" and projectVer=(select min(projectVer) from pj_transfer_his where projectID=" + projectID + ")");
					break;
				// Case 1 selects the highest projectVer below the highest, so versions 1, 2 and 3
				// give 2. With a single saved version the inner max is NULL, the comparison is
				// never true, and the list comes back empty.
				case 1:
					sbSQL.append(" FROM pj_transfer_his where projectID=" + projectID);
					sbSQL.append(" and projectVer=(select max(projectVer) from pj_transfer_his his where projectID=" + projectID);
					sbSQL
							.append(" and his.projectVer<(select max(projectVer) from pj_transfer_his where projectID="
									+ projectID + "))");
					break;
				// Case 2 selects the newest saved version, which is 3 in the same example.
				case 2:
					sbSQL.append(" FROM pj_transfer_his where projectID=" + projectID);
					sbSQL.append(" and projectVer=(select max(projectVer) from pj_transfer_his where projectID=" + projectID + ")");
					break;
				// Case 3 reads the current table with no version filter.
				case 3:
					sbSQL.append(" FROM pj_transfer where projectID=" + projectID);
					break;
				default:
			}

			// Appended after the switch, so every case is sorted by ID.
			sbSQL.append(" order by transferID");
			// Each row is a Hashtable looked up below by upper-case column names; a missing column
			// yields null, so toString throws and the whole read ends in the catch below.
			vResult = dbm.executeQueryVector3(sbSQL.toString());
			for (Iterator iter = vResult.iterator(); iter.hasNext();)
			{
				Hashtable record = (Hashtable) iter.next();
				LoreTransferVO transfer = new LoreTransferVO();
				// IDs are parsed from their string form, so a non-numeric value raises
				// NumberFormatException and the read fails.
				transfer.setTransferID(Integer.parseInt(record.get("transferID".toUpperCase()).toString()));
				transfer.setProjectID(Integer.parseInt(record.get("projectID".toUpperCase()).toString()));
				transfer.setTransferName(record.get("transferName".toUpperCase()).toString());
				transfer.setTransferContent(record.get("transferContent".toUpperCase()).toString());
				transfer.setReceiveCorp(record.get("receiveCorp".toUpperCase()).toString());
				transfer.setTransferWay(record.get("transferWay".toUpperCase()).toString());
				// transferDate keeps the string form of whatever the query returned; it is not
				// parsed into a date.
				transfer.setTransferDate(record.get("transferDate".toUpperCase()).toString());
				transfer.setDescription(record.get("description".toUpperCase()).toString());
				translist.add(transfer);
			}
		}
		catch (SQLException e)
		{
			e.printStackTrace();
			log.error("getTransferList() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + sbSQL);
			// The SQLException is rethrown as a plain Exception with only its message, so callers
			// see the same type as for parse errors.
			throw new Exception(e.getMessage());
		}
		catch (Exception e)
		{
			e.printStackTrace();
			log.error("getTransferList() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + sbSQL);
			throw new Exception(e.getMessage());
		}
		return translist;
	}

	/**
	 * 取得项目转移信息
	 */
	public LoreTransferVO getTransferInfo(DBManager dbm, int transferID, int versionType) throws Exception
	{
		LoreTransferVO transfer = new LoreTransferVO();
		Vector vResult;
		StringBuffer sbSQL = new StringBuffer(); // 查询转移信息的SQL；

		try
		{
			sbSQL.append("SELECT transferid, transfername,transfercontent, receivecorp,");
			sbSQL.append("transferway, transferdate,description, projectid");
			// 查询项目转移基本信息
			switch (versionType)
			{
				// Cases 0 to 2 read the history table at the version of the project that
				// getTransferList reads for the same case.
				case 0:
					// The subquery is correlated through alias h, so the version bound is computed
					// for the project that owns the requested transfer.
					sbSQL.append(" FROM pj_transfer_his h where transferID=" + transferID);
					sbSQL.append(" and projectVer=(select min(projectVer) from pj_transfer_his where projectID=h.projectID)");
					break;
				case 1:
					sbSQL.append(" FROM pj_transfer_his h where transferID=" + transferID);
					// As in getTransferList, a project with only one saved version makes the inner
					// max NULL, and no row is found.
					sbSQL.append(" and projectVer=(select max(projectVer) from pj_transfer_his where projectID=h.projectID");
					sbSQL.append(" and projectVer<(select max(projectVer) from pj_transfer_his where projectID=h.projectID))");
					break;
				case 2:
					sbSQL.append(" FROM pj_transfer_his h where transferID=" + transferID);
					sbSQL.append(" and projectVer=(select max(projectVer) from pj_transfer_his where projectID=h.projectID)");
					break;
				case 3:
					// Case 3 reads the current record directly by its ID.
					sbSQL.append(" FROM pj_transfer where transferID=" + transferID);
					break;
				default:
			}

			vResult = dbm.executeQueryVector3(sbSQL.toString());
			// With no rows the result is an empty object whose transferID is 0.
			for (Iterator iter = vResult.iterator(); iter.hasNext();)
			{
				Hashtable record = (Hashtable) iter.next();

				// Each row overwrites every field, so if several rows match, the last row's values
				// are returned.
				transfer.setTransferID(Integer.parseInt(record.get("transferID".toUpperCase()).toString()));
				transfer.setProjectID(Integer.parseInt(record.get("projectID".toUpperCase()).toString()));
				transfer.setTransferName(record.get("transferName".toUpperCase()).toString());
				transfer.setTransferContent(record.get("transferContent".toUpperCase()).toString());
				transfer.setReceiveCorp(record.get("receiveCorp".toUpperCase()).toString());
				transfer.setTransferWay(record.get("transferWay".toUpperCase()).toString());
				transfer.setTransferDate(record.get("transferDate".toUpperCase()).toString());
				transfer.setDescription(record.get("description".toUpperCase()).toString());
			}
		}
		catch (SQLException e)
		{
			e.printStackTrace();
			log.error("getTransferInfo() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + sbSQL);
			throw new Exception(e.getMessage());
		}
		catch (Exception e)
		{
			e.printStackTrace();
			log.error("getTransferInfo() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + sbSQL);
			throw new Exception(e.getMessage());
		}
		return transfer;
	}

	/**
	 * 添加项目转移信息
	 */
	public void addTransferInfo(DBManager dbm, LoreTransferVO transfer) throws Exception
	{
		StringBuffer sbSQL = new StringBuffer(); // 增加准备的SQL；
		try
		{

			// 新规转移信息需要分配transferID
			if (transfer.getTransferID() == 0)
			{
				// A transferID of 0 marks a record not yet stored. It is inserted with a fresh ID
				// drawn from UIDGenerator under the key transferID, and the object's own ID stays
				// 0 because the new value is not written back.
				sbSQL.append("INSERT INTO pj_transfer (transferid, transfername, transfercontent, receivecorp,");
				sbSQL.append("transferway, transferdate, description, projectid) ");
				sbSQL.append(" values (");
				sbSQL.append(new UIDGenerator().getNewID(dbm, "transferID") + ",");
				// Every text value passes through quote before it is wrapped in single quotes, so
				// a value such as it's is written as 'it''s'.
				sbSQL.append("'" + quote(transfer.getTransferName()) + "',");
				sbSQL.append("'" + quote(transfer.getTransferContent()) + "',");
				sbSQL.append("'" + quote(transfer.getReceiveCorp()) + "',");
				sbSQL.append("'" + quote(transfer.getTransferWay()) + "',");
				sbSQL.append("'" + quote(transfer.getTransferDate()) + "',");
				sbSQL.append("'" + quote(transfer.getDescription()) + "',");
				// projectID is numeric and is appended bare, without quotes.
				sbSQL.append(transfer.getProjectID());
				sbSQL.append(")");
				dbm.insert(sbSQL.toString());
			}
			else
			{
				// A non-zero ID updates that row in place. projectID is not in the SET list, so an
				// update never moves a record to another project.
				sbSQL.append("update pj_transfer ");
				sbSQL.append("set transferName='" + quote(transfer.getTransferName()) + "',");
				sbSQL.append("transferContent='" + quote(transfer.getTransferContent()) + "',");
				sbSQL.append("receiveCorp='" + quote(transfer.getReceiveCorp()) + "',");
				sbSQL.append("transferWay='" + quote(transfer.getTransferWay()) + "',");
				sbSQL.append("transferDate='" + quote(transfer.getTransferDate()) + "',");
				sbSQL.append("description='" + quote(transfer.getDescription()) + "'");
				sbSQL.append(" where transferID=" + transfer.getTransferID());
				dbm.update(sbSQL.toString());
			}
		}
		catch (SQLException e)
		{
			e.printStackTrace();
			log.error("addTransferInfo() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + sbSQL);
			throw new Exception(e.getMessage());
		}
		catch (Exception e)
		{
			e.printStackTrace();
			log.error("addTransferInfo() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + sbSQL);
			throw new Exception(e.getMessage());
		}
	}

	/**
	 * 刪除项目转移信息
	 */
	public void deleteTransferInfo(DBManager dbm, List transferID) throws Exception
	{
		StringBuffer sbSQL = new StringBuffer(); // 删除

		try
		{
			// Each element may be an Integer or a string with spaces around it; it is stringified,
			// trimmed and parsed, so " 42 " deletes ID 42. A non-numeric element throws before
			// executeBatch runs, so no delete from this call is sent.
			for (int i = 0; i < transferID.size(); i++)
			{
				int id = Integer.parseInt(String.valueOf(transferID.get(i)).trim());
				sqlBatch.add("delete from pj_transfer where transferID=" + id);
			}
			// All of this call's deletes go to the database in a single executeBatch call after
			// the loop.
			dbm.executeBatch(sqlBatch);
		}
		catch (SQLException e)
		{
			e.printStackTrace();
			log.error("deleteTransferInfo() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + sbSQL);
			throw new Exception(e.getMessage());
		}
		catch (Exception e)
		{
			e.printStackTrace();
			log.error("deleteTransferInfo() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + sbSQL);
			throw new Exception(e.getMessage());
		}
	}

	/**
	 * 转义SQL字符串字面量中的单引号
	 */
	private static String quote(String value)
	{
		// Doubling a single quote is how SQL writes a quote inside a literal: it's becomes it''s.
		// A null value is returned as null.
		return value == null ? null : value.replace("'", "''");
	}
}
