/*
 * Runs a paged report query and renders the page as a JavaScript object literal for a grid store.
 * getExtReportList fetches one page through executeQueryVector4 and the full row count through a
 * count(*) wrapper, returning both in a map under recordCount and extReportList. getExtReportJson
 * reads that map and writes each row's values under the column ids from RCNInfo.getReportCol.
 */
package com.galnevia.report.tools;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.WebUITools;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.commons.collections.MapUtils;

public class StdExtReportDAO {
    private static ILogger log = LoggerManager.getInstance().create(
            StdExtReportDAO.class.getName());



    /**
     * 辅助方法
     * 功能：构造标准任务扩展报表查询列表
     */
    public Map getExtReportList(DBManager dbm,String sql,int start,int limit) throws Exception {
        // A null or empty query logs an error and returns null; getExtReportJson then fails on the
        // null map and returns its failure object.
        if (sql == null || "".equals(sql)) {
            log
                    .error("SQLException occur on StdExtReportDAO.getExtReportList()! Error message is: sql语句为空");
            return null;
        }
        Map result=new HashMap<String,Vector>();
        // The count covers the whole query, not just the start/limit page.
        String totalsql="select count(*) from ("+sql+")";
        try {
      Vector tskResultVt = dbm.executeQueryVector4(sql, start,limit);
      int recordCount=dbm.executeQueryInt(totalsql);
            // If the page query gives null the map stays empty, so getExtReportJson writes
            // totalProperty:null and an empty root.
            if (tskResultVt != null) {
                List resultVt = new ArrayList();
                for (int i = 0; i < tskResultVt.size(); i++) {
                    Hashtable table = (Hashtable) tskResultVt.get(i);
                    resultVt.add(table);
                }
                result.put("recordCount",new Integer(recordCount));
                result.put("extReportList",resultVt);
            }
        } catch (SQLException e) {
            e.printStackTrace();
            log
                    .error("SQLException occur on StdExtReportDAO.getExtReportList()! Error message is:"+e.getMessage()+"! Sql:" + sql);
            // Both handlers log and then rethrow the same exception to the caller.
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            log
                    .error("Exception occur on StdReportDAO.getExtReportList()! Error message is:"+e.getMessage()+"!");
            throw e;
        }

        return result;
    }


	/**
	 * 辅助方法
	 * 功能：执行报表查询，并转化成JSON返回
	 */
	public String getExtReportJson(DBManager dbm, String  sql, String RCType,int start,int limit) {
	    StringBuffer json = new StringBuffer();
        // Called outside the try, so a column config failure escapes as IllegalStateException
        // instead of producing the failure object.
        String[][] col = RCNInfo.getReportCol(RCType);
		try {
		    Map extResult=getExtReportList(dbm,sql,start,limit);
            List tskResultVt = (List)extResult.get("extReportList");
            Integer recordCount =(Integer)extResult.get("recordCount");
            json.append("{totalProperty:"+recordCount+", successProperty:true");
            json.append(" ,root:[");
            if (tskResultVt != null && tskResultVt.size() > 0) {
				for (int i = 0; i < tskResultVt.size(); i++) {
				    Map table = (Map) tskResultVt.get(i);
					json.append("{");
					for (int j = 0; j < col[0].length; j++) {
                        // Values are looked up by the upper-cased column id; an absent or null
                        // value becomes an empty string.
                        String value = MapUtils.getString(table, col[0][j].toUpperCase(),"");
                        // Backslashes become U+FE68 before escapeJs, and the escaped value is
                        // wrapped in single quotes.
                        json.append(col[0][j] + ":'"+WebUITools.escapeJs(value.replace("\\","\ufe68"))+"'");
                        if (j != col[0].length - 1) {
                            
							json.append(",");
						}
					}
					json.append("}");
                    if (i != tskResultVt.size() - 1) {
                        
						json.append(",");
					}
				}
			}
            json.append("]}");

		} catch (Exception e) {
			e.printStackTrace();
			
			// Any failure while building rows yields this fixed object with successProperty:false
			// and an empty root.
			return "{totalProperty:0,successProperty:false, root:[]}";
		}
		return json.toString();
	}
}
