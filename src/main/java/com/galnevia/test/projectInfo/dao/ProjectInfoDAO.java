/*
 * Builds SQL text by concatenation for the ProjectInfoTmp table and runs it through the DBManager
 * each method receives, so the DAO keeps no connection state. String fields go through escape
 * inside single quotes, while projectID is appended unquoted. SQLExceptions are logged and
 * rethrown as plain Exception carrying only their message.
 */
package com.galnevia.test.projectInfo.dao;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.test.projectInfo.vo.ProjectInfo;

import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class ProjectInfoDAO
{

	private static ILogger log = LoggerManager.getInstance().create(ProjectInfoDAO.class.getName());

	public ProjectInfoDAO()
	{
	}

	// doubles single quotes so values cannot break out of SQL string literals
	private static String escape(Object value)
	{
		// String.valueOf turns a null field into the word null, which is stored as text rather
		// than SQL NULL; for example, it's becomes it''s.
		return String.valueOf(value).replace("'", "''");
	}

	public int insert(DBManager dbm, ProjectInfo pi) throws Exception
	{

		StringBuffer sql = new StringBuffer();

		sql.append("insert into ProjectInfoTmp (projectID,projectCode,projectName,startDate,endDate) ");
		sql.append("values (" + pi.getProjectID());
		sql.append(",'" + escape(pi.getProjectCode()));
		sql.append("','" + escape(pi.getProjectName()));
		sql.append("','" + escape(pi.getStartDate()));
		sql.append("','" + escape(pi.getEndDate()));
		sql.append("')");

		int ret = -1;

		try
		{
			ret = dbm.insert(sql.toString());
		}
		catch (SQLException ex)
		{
			log.error(ex.getMessage());
			throw new Exception(ex.getMessage());
		}

		return ret;
	}

	public ProjectInfo query(DBManager dbm, int projectID) throws Exception
	{

		ProjectInfo pi = new ProjectInfo();
		StringBuffer sql = new StringBuffer();

		sql.append("select projectID,projectCode,projectName,startDate,endDate from ProjectInfoTmp ");
		sql.append("where projectID=" + projectID);

		Vector v = null;

		try
		{
			// Rows arrive as Hashtables keyed by upper-case column names, and only the first row
			// is read; with no row, the ProjectInfo is returned with its fields unset.
			v = dbm.executeQueryVector3(sql.toString());
			Iterator iter = v.iterator();
			Hashtable h = null;

			if (iter.hasNext())
			{
				h = (Hashtable) iter.next();
				pi.setProjectID(Integer.parseInt(h.get("PROJECTID").toString()));
				pi.setProjectCode(h.get("PROJECTCODE").toString());
				pi.setProjectName(h.get("PROJECTNAME").toString());
				pi.setStartDate(h.get("STARTDATE").toString());
				pi.setEndDate(h.get("ENDDATE").toString());
			}
		}
		catch (SQLException e)
		{
			log.error(e.getMessage());
			throw new Exception(e.getMessage());
		}
		catch (Exception e)
		{
			// Other failures, such as a null column making toString throw or a non-numeric
			// PROJECTID, yield null, which the service reports as a failed query.
			e.printStackTrace();
			log.error(e.getMessage());
			return null;
		}

		return pi;

	}

	public int update(DBManager dbm, ProjectInfo pi) throws Exception
	{

		StringBuffer sql = new StringBuffer();

		sql.append("update ProjectInfoTmp set ");
		// projectID is set to its own value and also used in the where clause, so the key never
		// changes and only rows already holding that id are touched.
		sql.append("projectID=" + pi.getProjectID());
		sql.append(",projectCode='" + escape(pi.getProjectCode()));
		sql.append("',projectName='" + escape(pi.getProjectName()));
		sql.append("',startDate='" + escape(pi.getStartDate()));
		sql.append("',endDate='" + escape(pi.getEndDate()));
		sql.append("' where projectID=" + pi.getProjectID());

		int ret = -1;

		try
		{
			ret = dbm.update(sql.toString());
		}
		catch (SQLException ex)
		{
			log.error(ex.getMessage());
			throw new Exception(ex.getMessage());
		}

		return ret;
	}

}
