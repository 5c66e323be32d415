/*
 * Lookup queries behind a budget report. Each method takes a caller-supplied DBManager, builds one
 * SQL string (two in the year methods) and returns its result in the form the page needs: rows
 * under a fixed HashMap key, a quoted object-literal string, an int, a year list or a Vector of
 * fiscal names. Project ids and fiscal years from callers pass through numericLiteral before being
 * appended to SQL, so only a parsed long reaches the query text. The four HashMap methods log the
 * failing SQL and message and rethrow wrapped in a new Exception; the int, List and Vector methods
 * let errors propagate unchanged.
 */
package com.galnevia.report.standard.dao;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.WebUITools;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

/**
 * 查询与资源分配表相关信息SQL
 * 
 */
public class BudgetManagerReportDAO {
  /**
   * Logger named after this class, written to only from catch blocks.
   */
  private ILogger log = LoggerManager.getInstance().create(
      com.galnevia.report.standard.dao.BudgetManagerReportDAO.class
          .getName());


  public HashMap getCostType(DBManager manager) throws Exception {
    HashMap hash = new HashMap();
    StringBuffer sql = new StringBuffer();
    sql
        .append("SELECT COSTID AS ID,NAME FROM CFG_COSTTYPE WHERE LENGTH(TRIM(NAME)) > 0 ORDER BY ID");
    try {
      Vector vector = manager.executeQueryVector3(sql.toString());
      // A null result is replaced by an empty Vector so the "costTypeVO" key always holds a list.
      if (vector == null) {
        vector = new Vector();
      }
      hash.put("costTypeVO", vector);
      return hash;
    } catch (Exception ex) {
      ex.printStackTrace();
      this.log.error("查询资源类型及成本类型SQL:" + sql.toString());
      this.log.error("[message]:" + ex.getMessage());
      throw new Exception(ex);
    }
  }
  /**
   * Uses the same "costTypeVO" key as getCostType, but rows also carry parentid, pointing at the
   * row's parent type, and follow sequencekey order.
   */
  public HashMap getprojectCostType(DBManager manager) throws Exception {
	    HashMap hash = new HashMap();
	    StringBuffer sql = new StringBuffer();
	    sql.append("select financetypeid as id,name as name,parentfinancetypeid as parentid from cfg_financeaccountpara where delflag=0  order by sequencekey");
	    try {
	      Vector vector = manager.executeQueryVector3(sql.toString());
	      if (vector == null) {
	        vector = new Vector();
	      }
	      hash.put("costTypeVO", vector);
	      return hash;
	    } catch (Exception ex) {
	      ex.printStackTrace();
	      this.log.error("查询资源类型及成本类型SQL:" + sql.toString());
	      this.log.error("[message]:" + ex.getMessage());
	      throw new Exception(ex);
	    }
	  }

  public HashMap getresource(DBManager manager) throws Exception {
    HashMap hash = new HashMap();
    StringBuffer sql = new StringBuffer();
    sql
        .append("select resourcetypeid as id, name as name from cfg_resourcetype where delflag=0 order by resourcetypeid");
    try {
      // No null substitution here, so "resourcetypevo" may map to null.
      hash.put("resourcetypevo", manager.executeQueryVector3(sql.toString()));
      return hash;
    } catch (Exception e) {
      e.printStackTrace();
      this.log.error("查询资源类型及成本类型SQL:" + sql.toString());
      this.log.error("[message]:" + e.getMessage());
      throw new Exception(e);
    }
  }

  public HashMap getDeptObj(DBManager manager) throws Exception {
    StringBuffer ret = new StringBuffer();
    HashMap hash = new HashMap();
    StringBuffer sql = new StringBuffer();
    sql
        .append("select departmentid,departmentname from dpt_department where departmentid = 1");
    Hashtable obj = null;
    try {
      obj = manager.executeQueryHashtable(sql.toString());
      // With no row for department 1, returnVal is an empty string; e.g. row (1, R&D) becomes
      // {id:'1',name:'R&D'}, the name escaped because it sits inside single quotes.
      if (obj != null) {
        ret.append("{id:'");
        ret.append(obj.get("DEPARTMENTID") == null ? "1" : obj
            .get("DEPARTMENTID").toString());
        ret.append("',");
        ret.append("name:'");
        ret.append(obj.get("DEPARTMENTNAME") == null ? "" : WebUITools.escapeJs(obj.get(
            "DEPARTMENTNAME").toString()));
        ret.append("'}");
      }
      hash.put("returnVal", ret.toString());
      return hash;
    } catch (Exception e) {
      e.printStackTrace();
      this.log.error("查询顶级部门SQL:" + sql.toString());
      this.log.error("[message]:" + e.getMessage());
      throw new Exception(e);
    }
  }

  public int getrevolution(DBManager manager) throws Exception {
    StringBuffer sql = new StringBuffer();
    int ret = 0;
    // Reads periodyear from cfg_system as an int.
    sql.append("select periodyear from cfg_system ");
    ret = manager.executeQueryInt(sql.toString());
    return ret;
  }

  /**
   * 根据项目startYEAR获得所有年份列表
   */
  public List getyear(DBManager manager, String usid) throws Exception {
    StringBuffer sql1 = new StringBuffer();
    sql1
        .append("select startyear from pj_baseinfo where delflag=0 and projectid=");
    sql1.append(numericLiteral(usid));
    // The project's start year heads the list and is parsed below, so a missing start year makes
    // Integer.parseInt throw.
    String year = manager.executeQueryString(sql1.toString());
    List li = new LinkedList();
    li.add(year);
    StringBuffer sql = new StringBuffer();
    sql.append("select distinct   fiscalyear from cfg_fiscalyearpara where delflag=0");
    Vector v = manager.executeQueryVector3(sql.toString());
    for (int i = 0; i < v.size(); i++) {
      Hashtable sqlstr = new Hashtable();
      sqlstr = (Hashtable) v.get(i);
      String yearlist = sqlstr.get("FISCALYEAR").toString();
      // Only fiscal years strictly after the start year follow it; e.g. start 2019 with fiscal
      // years 2018, 2019, 2020 gives [2019, 2020], in query order since there is no ORDER BY.
      if (Integer.parseInt(year) < Integer.parseInt(yearlist)) {
          li.add(yearlist);
        }
    }
    return li;
  }

  public int projectyear(DBManager manager, String year, String usid)
      throws Exception {
    int result = 0;
    StringBuffer sql = new StringBuffer();
    // Only "0" triggers the start-year lookup; any other year returns 0.
    if (year.equals("0")) {
      sql
          .append("select startyear from pj_baseinfo where delflag=0 and projectid=");
      sql.append(numericLiteral(usid));
      result = manager.executeQueryInt(sql.toString());
    }
    return result;
  }

  public Vector getyearconfig(DBManager manager, String fiscalyear, String usid)
      throws Exception {
    StringBuffer sql = new StringBuffer();
    StringBuffer sql1 = new StringBuffer();
    // "0" means use the project's start year as the fiscal year.
    if (fiscalyear.equals("0")) {
      sql1
          .append("select startyear from pj_baseinfo where delflag=0 and projectid=");
      sql1.append(numericLiteral(usid));
      fiscalyear = manager.executeQueryString(sql1.toString());
    }
    sql
        .append("select fiscalname from cfg_fiscalyearpara where delflag=0 and fiscalyear=");
    sql.append(numericLiteral(fiscalyear));
    sql.append(" order by fiscalyearid ");
    // Returns fiscal period names for that year in fiscalyearid order.
    return manager.executeQueryVector1(sql.toString());
  }

  /**
   * Trims, parses as long and re-renders, so " 007" becomes "7", non-numeric text throws
   * NumberFormatException, and null passes through as null.
   */
  private static String numericLiteral(String value) {
    return value == null ? null : String.valueOf(Long.parseLong(value.trim()));
  }

}
