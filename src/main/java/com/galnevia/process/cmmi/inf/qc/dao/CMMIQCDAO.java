/*
 * Builds and runs SQL against the QC database that maps projects to database names, and against a
 * project's own bug database. Seven bug columns, Key1Name to Key7Name, drive the queries.
 * getAllCond loads the list items of each column into cond1 to cond7. The query methods filter a
 * column by a Key parameter, group by the column named in GroupBy, and bound detection or closing
 * dates with Date1 and Date2. The helpers return an empty string for a null value, so only the
 * conditions given are appended after a WHERE that already holds a predicate. The project name,
 * Key values and dates pass through escapeQuote before they go into the SQL.
 */
package com.galnevia.process.cmmi.inf.qc.dao;

import com.galnevia.process.cmmi.inf.CMMIIFDBManager;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * CMMIQCDAO 处理QC相关的信息
 */
public class CMMIQCDAO {
	 /* 查询条件1 */
	 public ArrayList cond1 = new ArrayList();
	 
	 /* 查询条件2 */	 
	 public ArrayList cond2 = new ArrayList();
	 
	 /* 查询条件3 */	
	 public ArrayList cond3 = new ArrayList();
	 
	 /* 查询条件4 */	
	 public ArrayList cond4 = new ArrayList();
	 
	 /* 查询条件5 */	
	 public ArrayList cond5 = new ArrayList();
	 
	 /* 查询条件6 */	
	 public ArrayList cond6 = new ArrayList();
	  
	 /* 查询条件7 */	
	 public ArrayList cond7 = new ArrayList();
	  
	 /* 查询条件名称1 */
	 public String Key1Name = "BG_SEVERITY";
	 
	 /* 查询条件名称2 */
	 public String Key2Name = "BG_USER_05";
	 
	 /* 查询条件名称3 */
	 public String Key3Name = "BG_USER_01";
	  
	 /* 查询条件名称4 */
	 public String Key4Name = "BG_USER_02";
	  
	 /* 查询条件名称5 */
	 public String Key5Name = "BG_USER_03";
	  
	 /* 查询条件名称6 */
	 public String Key6Name = "BG_USER_04";
	  
	 /* 查询条件名称7 */
	 public String Key7Name = "BG_STATUS";
	 
	 /**
	  * 转义SQL字符串常量中的单引号
	  * @param value 值
	  * @return 转义后的值(null 原样返回)
	  */
	 private String escapeQuote(String value) {
	   // Doubling each single quote keeps a value inside one SQL string literal, so it's becomes
	   // it''s.
	   return value == null ? null : value.replace("'", "''");
	 }
	 
	 /**
	  * QC数据库名称
	  * @param dbm
	  * @param project 工程名
	  * @return QC数据库名称
	  */
   public String getProjectDBName(CMMIIFDBManager  dbm, String project) {
    	StringBuffer sqlbuffer = new StringBuffer();
    	
    	String strDbName = "";
    	
    	sqlbuffer.append("SELECT db_name");
        sqlbuffer.append(" FROM projects");
        sqlbuffer.append(" WHERE project_name=" + "'" + escapeQuote(project) + "'");
        
        Vector v;
        
        try {
        	v = dbm.executeQueryVector3(sqlbuffer.toString());
         for (Iterator it = v.iterator(); it.hasNext(); ) {
        	 Hashtable ht = (Hashtable)it.next();
        	 // Rows are read under the upper-case key DB_NAME. If several rows match, the last one
        	 // wins, and with none the empty string is returned, which CMMIQC reads as no QC
        	 // database.
        	 strDbName = ht.get("DB_NAME").toString();
         }
        } catch (Exception e) {
        	// Errors are printed rather than thrown, so a failed lookup looks to the caller the
        	// same as a project with no row.
        	e.printStackTrace();
        }
 	 
     	return strDbName;
    }
	 
	 /**
	   * 取得所有关键字
	   * @param dbm QC数据库管理
	   */
	  public void getAllCond (CMMIIFQCDBManager dbm) throws Exception {
	  	  // This order is what ties Key1Name to cond1 through Key7Name to cond7. Each call appends
	  	  // only to its own list, so calling this again on the same object adds duplicates.
	  	  getCond(dbm, Key1Name);
	  	  getCond(dbm, Key2Name);
	  	  getCond(dbm, Key3Name);
	  	  getCond(dbm, Key4Name);
	  	  getCond(dbm, Key5Name);
	  	  getCond(dbm, Key6Name);
	  	  getCond(dbm, Key7Name); 
	  }
	  
	  /**
	   * 取得一个关键字
	   * @param dbm QC数据库管理
	   * @param keyName 查询条件名称
	   */
	  private void getCond(CMMIIFQCDBManager dbm, String keyName) throws Exception {
	  	  StringBuffer strb = new StringBuffer();
	  	  
	  	  // Selects the children of the root list item that system_field gives for this BUG
	  	  // column. The al_absolute_path order becomes the order of the Keyword elements in
	  	  // getParam.
	  	  strb.append("select AL_DESCRIPTION,AL_ITEM_ID from all_lists where al_father_id = (select sf_root_id from system_field where sf_table_name='BUG' and sf_column_name='" + keyName + "') order by al_absolute_path"); 
	  	  
	  	  Vector v;
	    
	  	  try {
	  	  	v = dbm.executeQueryVector3(strb.toString());
	      for (Iterator it = v.iterator(); it.hasNext(); ) {
	        Hashtable ht = (Hashtable)it.next();
	        // Joined as "description,id". CMMIQC later splits at the last comma to get both parts
	        // back.
	        String str = ht.get("AL_DESCRIPTION").toString() + "," + ht.get("AL_ITEM_ID").toString();
	     	
	        if (keyName.equals(Key1Name)) {
	  		     cond1.add(str);
	  		    } else if (keyName.equals(Key2Name)) {
	  		     cond2.add(str);
	  		    } else if (keyName.equals(Key3Name)) {
	  		     cond3.add(str);
	  		    } else if (keyName.equals(Key4Name)) {
	  		     cond4.add(str);
	  		    } else if (keyName.equals(Key5Name)) {
	  		     cond5.add(str);
	  		    } else if (keyName.equals(Key6Name)) {
	  		     cond6.add(str);
	  		    } else if (keyName.equals(Key7Name)) {
	  		     cond7.add(str);
	  		    }
	      }
	     } catch (Exception e) {
	     	 // Only the message is carried into the new exception.
	     	 throw new Exception(e.getMessage());
	     }
	  }
		 
	  /**
	   * 取得滞留数据
	   * @param dbm QC数据库管理
	   * @param params 查询条件
	   * @return 滞留数据
	   */
		public ArrayList getStayData(CMMIIFQCDBManager dbm, HashMap params) throws Exception {
			ArrayList alRlt = new ArrayList();
			String key1 = (String)params.get("Key1");
			String key2 = (String)params.get("Key2");
			String key3 = (String)params.get("Key3");
			String key4 = (String)params.get("Key4");
			String key5 = (String)params.get("Key5");
			String key6 = (String)params.get("Key6");
			String key7 = (String)params.get("Key7");
		 
			String projectName = (String)params.get("productName");
			String beginDate = (String)params.get("Date1");
			String endDate = (String)params.get("Date2");
			String groupby = (String)params.get("GroupBy");
			
			StringBuffer sqlbuffer = new StringBuffer();
			// groupby is passed as null, so the shared tail holds only the Key and date conditions
			// with no GROUP BY, and each of the five selects below returns a single count.
			String sqllast = getSQL(key1, key2, key3, key4, key5, key6, key7, beginDate, endDate, null, dbm);
			
			// convertIsNull builds the end point of each age from bg_closing_date and the
			// convertGetDate expression, and convertDateDiff measures it against
			// bg_detection_date.
			String sqlgetCol = dbm.convertIsNull("bg_closing_date",  dbm.convertGetDate());
			
			// The five ranges are at most 2, over 2 up to 5, over 5 up to 10, over 10 up to 20,
			// and over 20. The bounds are shared, so a difference of exactly 5 counts in the
			// second range and not the third.
			sqlbuffer.append("select count(*) as data from bug where " + dbm.convertDateDiff(sqlgetCol, "bg_detection_date") + "<=2 ");
			sqlbuffer.append(sqllast);
			sqlbuffer.append(" union all ");
			sqlbuffer.append("select count(*) as data from bug where " + dbm.convertDateDiff(sqlgetCol, "bg_detection_date") + ">2 and  " + dbm.convertDateDiff(sqlgetCol, "bg_detection_date") + "<=5 ");
			sqlbuffer.append(sqllast);
			sqlbuffer.append(" union all ");
			sqlbuffer.append("select count(*) as data from bug where  " + dbm.convertDateDiff(sqlgetCol, "bg_detection_date") + ">5 and " + dbm.convertDateDiff(sqlgetCol, "bg_detection_date") + "<=10 ");
			sqlbuffer.append(sqllast);
			sqlbuffer.append(" union all ");
			sqlbuffer.append("select count(*) as data from bug where " + dbm.convertDateDiff(sqlgetCol, "bg_detection_date") + ">10 and " + dbm.convertDateDiff(sqlgetCol, "bg_detection_date") + "<=20 ");
			sqlbuffer.append(sqllast);
			sqlbuffer.append(" union all ");
			sqlbuffer.append("select count(*) as data from bug where " + dbm.convertDateDiff(sqlgetCol, "bg_detection_date") + ">20");
			sqlbuffer.append(sqllast);

			Vector v;
			
			try {
				v = dbm.executeQueryVector3(sqlbuffer.toString());
				// Each select yields one row, so the list gets five Integers from the DATA column
				// in the order the rows come back.
				for (Iterator it = v.iterator(); it.hasNext(); ) {
				 Hashtable ht = (Hashtable)it.next();
			   alRlt.add(new Integer(ht.get("DATA").toString()));
				}
			} catch (Exception e) {
				throw new Exception(e.getMessage());
			}
		 
			return alRlt;
	 }
		
  /**
   * 取得测试数据
   * @param dbm QC数据库管理
   * @param params 查询条件
   * @return 各分组的测试数据
   */
	public ArrayList getQCData(CMMIIFQCDBManager dbm, HashMap params) throws Exception {
		ArrayList alRlt = new ArrayList();
		String key1 = (String)params.get("Key1");
		String key2 = (String)params.get("Key2");
		String key3 = (String)params.get("Key3");
		String key4 = (String)params.get("Key4");
		String key5 = (String)params.get("Key5");
		String key6 = (String)params.get("Key6");
		String key7 = (String)params.get("Key7");
	 
		String projectName = (String)params.get("productName");
		String beginDate = (String)params.get("Date1");
		String endDate = (String)params.get("Date2");
		String groupby = (String)params.get("GroupBy");
		
		// Maps each list item's description to its position, counted from 1. The map's size fixes
		// the length of the result: one slot per item.
		HashMap groupList = getGroupList(dbm, groupby);
		
		// Starting every slot at zero keeps items that have no bugs in the result instead of
		// leaving gaps.
		for (int i = 0; i < groupList.size(); i ++) {
		 alRlt.add(new Integer(0));
		}
		
		StringBuffer sqlbuffer = new StringBuffer();
		// getSQLCol and getSQLGroupby resolve the same GroupBy to the same column, so the ID
		// selected is the column grouped on. GroupBy must be given: without it no ID column is
		// selected, and the lookup below fails on the missing ID and is rethrown.
		sqlbuffer.append("SELECT " + getSQLCol(groupby));
		sqlbuffer.append(" count(*) as data FROM bug ");
		sqlbuffer.append("WHERE 1=1 ");
		sqlbuffer.append(getSQL(key1, key2, key3, key4, key5, key6, key7, beginDate, endDate, groupby, dbm));

		Vector v;
		
		try {
			v = dbm.executeQueryVector3(sqlbuffer.toString());
			for (Iterator it = v.iterator(); it.hasNext(); ) {
		    Hashtable ht = (Hashtable)it.next();
		    Integer intdata = new Integer(ht.get("DATA").toString());
		    // The bug column holds the item description, so ID is looked up by description. With
		    // items Low, Medium and High the map is Low 1, Medium 2, High 3, and a row with ID
		    // High and DATA 4 turns [0, 0, 0] into [0, 0, 4]. Descriptions not in the map are
		    // skipped.
		    Integer intid = (Integer)groupList.get(ht.get("ID").toString());
		    if (intid != null) {
		     // Removing and then adding at the same index replaces the zero in place, so the list
		     // length stays equal to the number of items.
		     alRlt.remove(intid.intValue() - 1);
		     alRlt.add(intid.intValue() - 1, intdata);
		    }
			}
		} catch (Exception e) {
			throw new Exception(e.getMessage());
		}
	 
		return alRlt;
 }
   
 /**
  * 开单关单
  * @return 开单数和关单数
  */
 public ArrayList getOpenClose(CMMIIFQCDBManager dbm, HashMap params) {
 	 ArrayList alRlt = new ArrayList();
		
		// Only the two dates are used. The first count bounds bg_detection_date and the second
		// bounds bg_closing_date, each over whole days.
		String beginDate = (String)params.get("Date1");
		String endDate = (String)params.get("Date2");
		
  String key1 = "";
	 String key2 = "";
	 String key3 = "";
  		
		StringBuffer sqlbuffer1 = new StringBuffer();
		StringBuffer sqlbuffer2 = new StringBuffer();
		
		sqlbuffer1.append("SELECT COUNT(*) as data FROM bug WHERE 1=1 ");
		sqlbuffer1.append(getSQLDate1(beginDate, dbm));
		sqlbuffer1.append(getSQLDate2(endDate, dbm));
				
  sqlbuffer2.append("SELECT COUNT(*) as data FROM bug WHERE 1=1 ");
  sqlbuffer2.append(getSQLDate12(beginDate, dbm));
  sqlbuffer2.append(getSQLDate22(endDate, dbm));
			
		// In the union, the count by detection date comes first and the count by closing date
		// second.
		sqlbuffer1.append(" union all ");
  sqlbuffer1.append(sqlbuffer2);
			
  String sql = sqlbuffer1.toString();
		
		Vector v;
		
   try {
    v = dbm.executeQueryVector3(sql.toString());
    for (Iterator it = v.iterator(); it.hasNext(); ) {
    	Hashtable ht = (Hashtable)it.next();
   	 alRlt.add(new Integer(ht.get("DATA").toString()));
    }
   } catch (Exception e) {
   	// Errors are printed along with the SQL instead of thrown, so the caller can get an empty or
   	// partly filled list.
   	e.printStackTrace();
   	System.out.println("sql: = " + sql);
   }
   
   return alRlt;
  }
		
 /**
  * 组合SQL
  * @return SQL
  */
  private String getSQL(String key1, String key2, String key3, String key4, 
   String key5, String key6, String key7, String beginDate, String endDate, String groupby, CMMIIFQCDBManager dbm) {
   // Each helper returns either an empty string or a clause that starts with AND, so any mix of
   // them can follow an existing predicate. The optional GROUP BY is appended last.
   StringBuffer sqlbuffer = new StringBuffer();
   sqlbuffer.append(getSQLKey(Key1Name, key1));
   sqlbuffer.append(getSQLKey(Key2Name, key2));
   sqlbuffer.append(getSQLKey(Key3Name, key3));
   sqlbuffer.append(getSQLKey(Key4Name, key4));
   sqlbuffer.append(getSQLKey(Key5Name, key5));
   sqlbuffer.append(getSQLKey(Key6Name, key6));
   sqlbuffer.append(getSQLKey(Key7Name, key7));
   sqlbuffer.append(getSQLDate1(beginDate, dbm));
   sqlbuffer.append(getSQLDate2(endDate, dbm));
   sqlbuffer.append(getSQLGroupby(groupby));
   
   return sqlbuffer.toString();
  }
		
  /**
   * 条件
   * @return 条件
   */
  private String getSQLKey(String key, String value) {
   String strSQL = "";
   if (value != null) {
	  	// The value is an all_lists item id, the same value that getParam sets as a Keyword id.
	  	// The subquery turns it back into the description that the bug column stores.
	  	strSQL = " AND bug." + key + "=(SELECT al_description FROM all_lists" +
	  	 " WHERE al_item_id = '" + escapeQuote(value) + "') ";
  }
   return strSQL;
	}
	 	  
  /**
   * 条件
   * @return 发现日期
   */
  private String getSQLDate1(String dt, CMMIIFQCDBManager dbm) {
   String strSQL = "";
   if (dt != null) {
    // Appending 00:00:00 here and 23:59:59 in getSQLDate2 makes both dates inclusive whole days,
    // so equal Date1 and Date2 select one full day.
    strSQL = " AND bug.bg_detection_date>=" + dbm.convertDate(escapeQuote(dt) + " 00:00:00");
   }
   
   return strSQL;
		}
 
  /**
   * 条件
   * @return 发现日期
   */
  private String getSQLDate2(String dt, CMMIIFQCDBManager dbm) {
   String strSQL = "";
   if (dt != null) {
    strSQL = " AND bug.bg_detection_date<=" + dbm.convertDate(escapeQuote(dt) + " 23:59:59");
   }

   return strSQL;
	}
  
  /**
   * 条件
   * @return 结案日期
   */
  private String getSQLDate12(String dt, CMMIIFQCDBManager dbm) {
   String strSQL = "";
   if (dt != null) {
    // Same day bounds as getSQLDate1 and getSQLDate2, but on bg_closing_date, for the second count
    // in getOpenClose.
    strSQL = " AND bug.bg_closing_date>=" + dbm.convertDate(escapeQuote(dt) + " 00:00:00");
   }
 
   return strSQL;
	}
 
  /**
   * 条件
   * @return 结案日期
   */
  private String getSQLDate22(String dt, CMMIIFQCDBManager dbm) {
   String strSQL = "";
   if (dt != null) {
    strSQL = " AND bug.bg_closing_date<=" + dbm.convertDate(escapeQuote(dt) + " 23:59:59");
   }

   return strSQL;
	}
  
  /**
   * 取得group by子句
   * @return group by子句
   */
  private String getSQLGroupby(String GroupBy) {
   String strSQL = "";
   
   if (GroupBy !=  null) {
    strSQL = " GROUP BY ";
    // GroupBy is read as three characters followed by a number. For Key3, substring(3) gives 3,
    // which picks Key3Name. A tail that is not a number makes parseInt throw, and a number outside
    // 1 to 7 adds no column.
    int intGroupByCol = Integer.parseInt(GroupBy.substring(3));
    
    switch (intGroupByCol) {
    case 1:
	     strSQL += Key1Name;
	     break;
	    case 2:
	     strSQL += Key2Name;
	     break;
	    case 3:
	     strSQL += Key3Name;
	     break;
	    case 4:
	     strSQL += Key4Name;
	     break;
	    case 5:
	     strSQL += Key5Name;
	     break;
	    case 6:
	     strSQL += Key6Name;
	     break;
	    case 7:
	     strSQL += Key7Name;
	     break;
    }
   }
   
   return strSQL;
	}
 
  /**
   * 取得group by列
   * @return group by列
   */
  private String getSQLCol(String GroupBy) {
   String strSQL = "";
   
   if (GroupBy !=  null) {
    int intGroupByCol = Integer.parseInt(GroupBy.substring(3));
    
    switch (intGroupByCol) {
    case 1:
	     strSQL += Key1Name;
	     break;
	    case 2:
	     strSQL += Key2Name;
	     break;
	    case 3:
	     strSQL += Key3Name;
	     break; 
	    case 4:
	     strSQL += Key4Name;
	     break;
	    case 5:
	     strSQL += Key5Name;
	     break;
	    case 6:
	     strSQL += Key6Name;
	     break;
	    case 7:
	     strSQL += Key7Name;
	     break;
    }
    // The trailing comma lets getQCData append count(*) straight after the ID column.
    strSQL += " as ID,";
   }
   
   return strSQL;
  }
  
  /**
   * 取得分组项目及其位置(从1开始)
   * @return 分组项目描述与位置的对应
   */
  private HashMap getGroupList(CMMIIFQCDBManager dbm, String GroupBy) {
   StringBuffer strb = new StringBuffer();
   HashMap hlist = new HashMap();
   
   strb.append("select al_item_id, al_description from all_lists where al_father_id=(select sf_root_id from system_field where sf_column_name='");
   if (GroupBy !=  null) { 
    int intGroupByCol = Integer.parseInt(GroupBy.substring(3));
    
    switch (intGroupByCol) {
    case 1:
	     strb.append(Key1Name);
	     break;
	    case 2:
	     strb.append(Key2Name);
	     break;
	    case 3:
	     strb.append(Key3Name);
	     break; 
	    case 4:
	     strb.append(Key4Name);
	     break;
	    case 5:
	     strb.append(Key5Name);
	     break;
	    case 6:
	     strb.append(Key6Name);
	     break;
	    case 7:
	     strb.append(Key7Name);
	     break;
	   }
	 } else {
	 	// With no GroupBy the map is returned empty before any query runs, which leaves getQCData
	 	// no slots.
	 	return hlist;
	 }
   strb.append("') ORDER BY al_absolute_path");
    
   ResultSet rs = null;
       
   try {
    rs = dbm.read(strb.toString());
    
    int intNum = 1;
    
    while (rs.next()) {
	     // Column 2 is al_description, and positions count from 1 in al_absolute_path order. If
	     // two items share a description, the later position replaces the earlier one, and that
	     // earlier slot stays zero in getQCData.
	     hlist.put(rs.getString(2), new Integer(intNum));
	     
	     intNum ++;
	    }
	    rs.close();
   } catch (Exception e) {
    // Wrapped as unchecked, so the failure leaves getQCData outside its try block and reaches the
    // caller's catch.
    throw new RuntimeException(e);
   } finally {
    if (rs != null) {
     try { rs.close(); } catch (Exception ce) { }
    }
   }
   return hlist;
  }

}
