/*
 * Reads and rewrites the filter fields stored for a report in RPT_FILTERFIELD, and the pick-list
 * entries a filterable field offers. Caller values go into SQL text through escapeSql for quoted
 * literals and toNumeric for unquoted ids, and are then run through the shared DBManager.
 * saveRptFilter queues a delete of the report's rows, then one insert per field, and sends them
 * all in a single executeBatch call. Both getRptFilter overloads read rows ordered by SEQUENCE and
 * attach the entity field description, looked up by the entity id that RptConfigDAO.getRptData
 * returns for the report. The search variant also builds an extra SQL condition for each field.
 */
package com.galnevia.process.system.report.dao;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.EntityUtils;
import com.galnevia.process.system.report.vo.RptEntityFieldVO;
import com.galnevia.process.system.report.vo.RptFieldListVO;
import com.galnevia.process.system.report.vo.RptFilterFieldVO;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

public class RptFilterDAO
{
	private static ILogger log = LoggerManager.getInstance().create(RptFilterDAO.class.getName());

	/**
	 * Supplied by the caller and used for every query; each RptConfigDAO created below is given
	 * the same instance.
	 */
	private DBManager dbm;
	
	public RptFilterDAO(DBManager dbm)
	{
		this.dbm = dbm;
	}
	
	// Doubles single quotes so a value can be placed inside a quoted SQL literal
	private static String escapeSql(String value)
	{
		return value == null ? null : value.replace("'", "''");
	}
	
	// Normalises a numeric identifier so it can be placed unquoted in SQL
	private static String toNumeric(String value)
	{
		// Long.parseLong accepts only a whole number, so " 42 " becomes "42" while text such as "4
		// x" throws NumberFormatException; null is passed on and concatenates as the text null.
		return value == null ? null : String.valueOf(Long.parseLong(value.trim()));
	}
	
	public List<RptFieldListVO> getListVal(String entityid, String fldName)
	throws Exception
	{
		List list = new ArrayList();
		try
		{
			// Each row of the stored list query becomes one RptFieldListVO; a row without a
			// listname or listid value makes toString throw, which is logged and rethrown.
			Vector v = this.getListVO(entityid, fldName);
			for(int i=0;i<v.size();i++)
			{
				list.add(generateRptFieldAListVO((Hashtable)v.get(i)));
			}
		}catch(Exception e){
			log.error("[message]:"+e.getMessage());
			throw e;
		}
		return list;
	}
	
	private RptFieldListVO generateRptFieldAListVO(Hashtable aData)
	{
		RptFieldListVO aListVO = new RptFieldListVO();
		aListVO.setText(aData.get("listname").toString());
		aListVO.setValue(aData.get("listid").toString());
		
		return aListVO;
	}
	
	private Vector getListVO(String entityid, String fldName)
	throws Exception
	{
		// Two-step lookup: the LISTSQL column holds a query of its own, which is run next; a null,
		// empty or literal "null" result means the field has no list and an empty Vector is
		// returned.
		String sql = this.dbm.executeQueryString("SELECT LISTSQL FROM REPORT_ENTITY_FIELD_LIST WHERE ENTITYID = "+toNumeric(entityid)+" AND FLDNAME = '"+escapeSql(fldName)+"'");
		
		if(sql != null&&!"null".equals(sql)&&sql.length()>0)
		{
			return this.dbm.executeQueryVector3LowerCase(sql);
		}
		else
		{
			return new Vector();
		}
		
	}
	
	public String saveRptFilter(String rptId, String entityId, String[] fldName, String[] value, String[] showJson, String[] isParam, String[] sequence)
	throws Exception
	{
		String flag = "false";
		List list = new ArrayList();
		
		// The delete goes first into the same list, so executeBatch runs it before the inserts and
		// the report's filters are replaced, not appended; with fldName null the batch holds only
		// the delete and clears them all.
		del2Filter(rptId, list);
		
		try {
			if(fldName != null)
			{
				// There is no column list, so the values must follow the table's column order:
				// report id, field name, value, show JSON, param flag, sequence, entity id.
				String sql0 = "INSERT INTO RPT_FILTERFIELD VALUES("+toNumeric(rptId);
				// The parallel arrays are read at the same index, so each must be at least as long
				// as fldName.
				for(int i=0;i<fldName.length;i++)
				{
					StringBuffer sql = new StringBuffer();
					sql.append(sql0);
					sql.append(",'");
					sql.append(escapeSql(fldName[i]));
					sql.append("','");
					sql.append(escapeSql(value[i]));
					sql.append("','");
					sql.append(escapeSql(showJson[i]));
					sql.append("',");
					sql.append(toNumeric(isParam[i]));
					sql.append(",");
					sql.append(toNumeric(sequence[i]));
					sql.append(",");
					sql.append(toNumeric(entityId));
					sql.append(")");
					
					list.add(sql.toString());
				}
			}
			
			this.dbm.executeBatch(list);
			// An exception is logged and rethrown, so the method only ever returns "true".
			flag = "true";
		} catch (Exception e) {
			log.error("[message]:"+e.getMessage());
			throw e;
		}
		
		return flag;
	}
	
	private void del2Filter(String rptId, List list)
	throws Exception
	{
		String sql = "DELETE FROM RPT_FILTERFIELD WHERE RPTID = "+toNumeric(rptId);
		
		list.add(sql);
	}
	
	public LinkedList<RptFilterFieldVO> getRptFilter(String rptid)
	throws Exception
	{
		LinkedList<RptFilterFieldVO> list = new LinkedList();
		try
		{
			String sql = "SELECT * FROM RPT_FILTERFIELD WHERE RPTID = "+toNumeric(rptid)+" ORDER BY SEQUENCE";
			// One RptConfigDAO serves all rows of the loop.
			RptConfigDAO rptConfigdao = new RptConfigDAO(this.dbm);
			Vector v = this.dbm.executeQueryVector3(sql);
			for(int i=0;i<v.size();i++)
			{
				list.add(getRptFilterFieldVO((Hashtable)v.get(i), rptConfigdao));
			}
		}catch(Exception e){
			log.error("[message]:"+e.getMessage());
			throw e;
		}
		
		return list;
	}
	
	private RptFilterFieldVO getRptFilterFieldVO(Hashtable h, RptConfigDAO rptConfigdao)
	throws Exception
	{
		RptFilterFieldVO aVO = new RptFilterFieldVO();
		
		aVO.setRptid(Integer.parseInt(h.get("RPTID").toString()));
		aVO.setIsParam(Integer.parseInt(h.get("ISPARAM").toString()));
		aVO.setValue(h.get("VALUE").toString());
		aVO.setShowJson(h.get("SHOWJSON").toString());
		// Resolves the report's entity id through getRptData, then reads the field row here with
		// this class's own query rather than through RptConfigDAO.
		aVO.setFieldVO(getRptEntityFieldNOSQL(rptConfigdao.getRptData(h.get("RPTID").toString()), h.get("FLDNAME").toString()));
		
		return aVO;
	}

	private RptEntityFieldVO getRptEntityFieldNOSQL(int entityid, String fldName)
	throws Exception
	{
		RptEntityFieldVO aVO = new RptEntityFieldVO();
		
		StringBuffer sql = new StringBuffer();
		
		sql.append("SELECT * FROM REPORT_ENTITY_FIELD WHERE ENTITYID = ");
		sql.append(entityid);
		sql.append(" AND FLDNAME = '");
		sql.append(escapeSql(fldName));
		sql.append("'");
		
		Hashtable hash = this.dbm.executeQueryHashtable(sql.toString());

		aVO = generateRptEntityFieldVONOSQL(hash);
		
		return aVO;
	}

	private RptEntityFieldVO generateRptEntityFieldVONOSQL(Hashtable h)
	throws Exception
	{
		RptEntityFieldVO aVO = new RptEntityFieldVO();
		
		aVO.setRptid(getInt2Hashtable(h, "RPTID"));
		aVO.setEntityid(Integer.parseInt(h.get("ENTITYID").toString()));
		aVO.setFldname(h.get("FLDNAME").toString());
		aVO.setDisplayname(getStr2Hashtable(h, "DISPLAYNAME"));
		aVO.setFldtype(getInt2Hashtable(h, "FLDTYPE"));
		
		return aVO;
	}
	
	private String getStr2Hashtable(Hashtable h, String string)
	throws Exception
	{
		String s = string.toUpperCase();
		// The key is upper-cased before the lookup; an absent value yields an empty string.
		return h.get(s)==null?"":h.get(s).toString();
	}
	
	private int getInt2Hashtable(Hashtable h, String string)
	throws Exception
	{
		String i = string.toUpperCase();
		// A missing or empty value counts as 0, so "" gives 0 and "3" gives 3; non-numeric text
		// throws NumberFormatException.
		return Integer.parseInt(h.get(i)!=null&&h.get(i).toString().length()>0?h.get(i).toString():"0");
	}
	
	public LinkedList<RptFilterFieldVO> getRptFilter(int rptid, int userid, boolean isSearch)
	throws Exception
	{
		LinkedList<RptFilterFieldVO> list = new LinkedList<RptFilterFieldVO>();
		try
		{
			String sql = "SELECT * FROM RPT_FILTERFIELD WHERE RPTID = "+rptid+" ORDER BY SEQUENCE";
			RptConfigDAO rptConfigdao = new RptConfigDAO(this.dbm);
			Vector v = this.dbm.executeQueryVector3(sql);
			for(int i=0;i<v.size();i++)
			{
				list.add(getRptFilterFieldVO((Hashtable)v.get(i), rptConfigdao, userid, isSearch));
			}
		}catch(Exception e){
			log.error("[message]:"+e.getMessage());
			throw e;
		}
		
		return list;
	}
	
	private RptFilterFieldVO getRptFilterFieldVO(Hashtable h, RptConfigDAO dao, int userId, boolean isSearch)
	throws Exception
	{
		RptFilterFieldVO aVO = new RptFilterFieldVO();
		
		aVO.setRptid(Integer.parseInt(h.get("RPTID").toString()));
		aVO.setIsParam(Integer.parseInt(h.get("ISPARAM").toString()));
		aVO.setValue(h.get("VALUE").toString());
		aVO.setShowJson(h.get("SHOWJSON").toString());
		// Unlike the single-argument overload, the field description comes from
		// RptConfigDAO.getRptEntityField.
		aVO.setFieldVO(dao.getRptEntityField(dao.getRptData(h.get("RPTID").toString()), h.get("FLDNAME").toString()));
		if(isSearch)
		{
			// The two parts returned by EntityUtils are joined with a space and prefixed with "
			// and ", so the result can be appended to an existing WHERE clause.
			String[] sql = EntityUtils.getSearchConditionSQL(this.dbm, userId, aVO.getFieldVO().getFldname(), String.valueOf(aVO.getFieldVO().getFldtype()), aVO.getValue());
			aVO.setSql(" and "+ sql[0] + " " + sql[1]);
		}
		return aVO;
	}
}
