/*
 * Reads rows from the PJ_PROCESSWARP_VIEW database view through the given DBManager and turns each
 * into a ProcessWarpVO, reading every row as a Hashtable keyed by upper-case column name.
 */
package com.galnevia.process.wbs.processWarp.dao;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.process.wbs.processWarp.vo.ProcessWarpVO;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

public class ProcessWarpDAO {
    private static ILogger log = LoggerManager.getInstance().create(ProcessWarpDAO.class.getName());
    
    /**
	 * 取项目过程曲折度列表
	 * @param dbm
	 * @param queCondition
	 * @return List
	 * @throws Exception
	 */
    public List searchProcessWarpList(DBManager dbm, String queCondition) throws Exception{
	    List lstResultList = new ArrayList();
	    StringBuffer sbSql = new StringBuffer();
	    try
	    {
	    	sbSql.append("select PROJECTCODE, PROJECTNAME, ")
	    	.append(" (select username from org_userinfo where email=PJ_PROCESSWARP_VIEW.xmjl and rownum=1 ) as xmjl, ")
	    	.append(" YEAR, QUARTER, WRAPMOD from PJ_PROCESSWARP_VIEW ")
	    	.append(queCondition);
	        ProcessWarpVO vo;
	        Iterator iter = dbm.executeQueryVector3(sbSql.toString()).iterator();
	        Hashtable htResult;
	        while(iter.hasNext())
	        {
	           vo = new ProcessWarpVO();
	           htResult = (Hashtable) iter.next();
	           // toString on a missing column value throws NullPointerException, which the generic
	           // catch below rethrows as a plain Exception; the same holds for year and quarter.
	           vo.setProjectCode(htResult.get("projectCode".toUpperCase()).toString());
	           vo.setProjectName(htResult.get("projectName".toUpperCase()).toString());
	           if (htResult.get("xmjl".toUpperCase()) != null){
	        	   vo.setXmjl(htResult.get("xmjl".toUpperCase()).toString());
	           }
	           vo.setYear(htResult.get("year".toUpperCase()).toString());
	           vo.setQuarter(htResult.get("quarter".toUpperCase()).toString());
	           // WRAPMOD is parsed only when present and non-empty, e.g. "1.25" becomes 1.25;
	           // otherwise setWarpMod is not called, and non-numeric text throws
	           // NumberFormatException.
	           if (!(htResult.get("wrapmod".toUpperCase()) == null) && !htResult.get("wrapmod".toUpperCase()).toString().equals("")){
	        	   vo.setWarpMod(Double.parseDouble(htResult.get("wrapmod".toUpperCase()).toString()));	        	   
	           }
	           lstResultList.add(vo);
	        }
	    } catch (SQLException ex)
	    {
			// Both handlers log the message with the SQL, then rethrow a plain Exception carrying
			// only the message, so the original exception type and stack trace are not passed up.
			log.error("searchProcessWarpList() [message]:"+ex.getMessage()+" [String]:"+ex.toString()+" [sql]:"+sbSql);
			throw new Exception(ex.getMessage());
	    } catch (Exception ex)
	    {
			log.error("searchProcessWarpList() [message]:"+ex.getMessage()+" [String]:"+ex.toString()+" [sql]:"+sbSql);
			throw new Exception(ex.getMessage());
	    }
	    return lstResultList;
	}
}
