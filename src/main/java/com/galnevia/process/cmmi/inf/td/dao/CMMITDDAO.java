/*
 * Builds and runs SQL over the bug, all_lists and system_field tables for seven bug fields,
 * Key1Name to Key7Name. getAllCond fills the public cond1 to cond7 lists with each field's
 * selectable values as "description,itemId"; the query methods receive item ids back as Key1 to
 * Key7 and turn each into a filter comparing the bug field with that item's description. getSQL
 * joins the key filters, the detection date range and an optional GROUP BY into one fragment
 * starting with " AND", so callers append it after their own WHERE condition.
 */
package com.galnevia.process.cmmi.inf.td.dao;

import com.galnevia.process.cmmi.inf.CMMIIFDBManager;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class CMMITDDAO {
	/**
	 * Each holds one "description,itemId" string per list item of the matching KeyN field, in
	 * al_absolute_path order; getCond appends and nothing here clears them.
	 */
	public ArrayList cond1 = new ArrayList();
	public ArrayList cond2 = new ArrayList();
	public ArrayList cond3 = new ArrayList();
	public ArrayList cond4 = new ArrayList();
	public ArrayList cond5 = new ArrayList();
	public ArrayList cond6 = new ArrayList();
	public ArrayList cond7 = new ArrayList();
	
	//配置实际条件
	public String Key1Name ="BG_SEVERITY";
	public String Key2Name ="BG_USER_05";
	public String Key3Name ="BG_USER_01";
	public String Key4Name ="BG_USER_02";
	public String Key5Name ="BG_USER_03";
	public String Key6Name ="BG_USER_04";
	public String Key7Name ="BG_STATUS";

	
 /**
  * Doubles single quotes in the name and returns db_name of the matching project; with several
  * rows the last wins, and with none or after a printed exception the result is empty.
  */
 public  String getProjectDBName(CMMIIFDBManager dbm, String productName)
 {
	    StringBuffer sql = new StringBuffer();
	    String dBName= "";
	    // 转义单引号,防止SQL注入
	    sql.append("SELECT db_name FROM projects WHERE project_name='" + String.valueOf(productName).replace("'", "''") + "'");
	    try{
	      Vector v =dbm.executeQueryVector3(sql.toString());

	      for(Iterator keys = v.iterator(); keys.hasNext();){
	        Hashtable h = (Hashtable) keys.next();
	    	dBName= h.get("DB_NAME").toString();
	      }
	    }catch(Exception e) {
	   		e.printStackTrace();
	    }
	    return dBName;
  }
 

	//获得所有条件
	public void getAllCond(CMMIIFTDDBManager dbm) throws Exception{
			// Each call appends to its condN list, so calling getAllCond twice on one instance
			// lists every value twice.
			this.getCond(dbm, this.Key1Name);
			this.getCond(dbm, this.Key2Name);
			this.getCond(dbm, this.Key3Name);
			this.getCond(dbm, this.Key4Name);
			this.getCond(dbm, this.Key5Name);
			this.getCond(dbm, this.Key6Name);
			this.getCond(dbm, this.Key7Name);
	}
	
	//根据字段名称获得条件,并分类
	private void getCond(CMMIIFTDDBManager dbm, String Key) throws Exception{
		StringBuffer sql = new StringBuffer();
		sql.append("select AL_DESCRIPTION,AL_ITEM_ID from all_lists where al_father_id = (select sf_root_id from system_field where sf_table_name='BUG' and sf_column_name='"+Key+"') order by al_absolute_path");
		try{
			Vector v = dbm.executeQueryVector3(sql.toString());
			for(Iterator keys = v.iterator(); keys.hasNext();){
				Hashtable m = (Hashtable) keys.next();
				String c = m.get("AL_DESCRIPTION").toString();
				c += ","+m.get("AL_ITEM_ID").toString();
				// A row goes to the list whose field name equals Key; a Key matching none of the
				// seven names drops its rows.
				if(Key.equals(this.Key1Name)){
					this.cond1.add(c);
				}else if (Key.equals(this.Key2Name)){
					this.cond2.add(c);
				}else if (Key.equals(this.Key3Name)){
					this.cond3.add(c);
				}else if (Key.equals(this.Key4Name)){
					this.cond4.add(c);					
				}else if (Key.equals(this.Key5Name)){
					this.cond5.add(c);					
				}else if (Key.equals(this.Key6Name)){
					this.cond6.add(c);					
				}else if (Key.equals(this.Key7Name)){
					this.cond7.add(c);					
				}
			}
		}catch(Exception ex){
			// Only the message is kept, so callers see a plain Exception instead of the original
			// error type.
			throw new Exception(ex.getMessage());
		}
	}
	
	

	/**
	 * Counts bugs in five age buckets: up to 2, above 2 to 5, above 5 to 10, above 10 to 20 and
	 * above 20, where the age is dbm.convertDateDiff of the closing date, or the current date
	 * while it is null, and the detection date. The same ungrouped filter fragment follows each of
	 * the five SELECTs joined by UNION ALL, and each row's DATA becomes one Integer.
	 */
	public ArrayList getStayData(CMMIIFTDDBManager dbm,HashMap parameters) throws Exception{

		ArrayList re1 = new ArrayList();
		//1、获得条件
		String key1 = (String)parameters.get("Key1");
		String key2 = (String)parameters.get("Key2");
		String key3 = (String)parameters.get("Key3");
		String key4 = (String)parameters.get("Key4");
		String key5 = (String)parameters.get("Key5");
		String key6 = (String)parameters.get("Key6");
		String key7 = (String)parameters.get("Key7");

		String projectName = (String)parameters.get("productName");

		String startDate = (String)parameters.get("Date1");
		String endDate = (String)parameters.get("Date2");
		String group = (String)parameters.get("GroupBy");

		//动态SQL语句
		StringBuffer dsql = new StringBuffer();
		dsql.append(getSQL(key1,key2,key3,key4,key5,key6,key7,startDate,endDate,null,dbm));
		String dt = dbm.convertDateDiff(dbm.convertIsNull("bg_closing_date",dbm.convertGetDate()), "bg_detection_date");
		StringBuffer sql = new StringBuffer();
		sql.append("select count(*) as data from bug where "+dt+"<=2 ");
		sql.append(dsql);
		sql.append(" union all ");
		sql.append("select count(*) as data from bug where "+dt+">2 and  "+dt+"<=5 ");
		sql.append(dsql);
		sql.append(" union all ");
		sql.append("select count(*) as data from bug where  "+dt+">5 and "+dt+"<=10 ");
		sql.append(dsql);
		sql.append(" union all ");
		sql.append("select count(*) as data from bug where "+dt+">10 and "+dt+"<=20 ");
		sql.append(dsql);
		sql.append(" union all ");
		sql.append("select count(*) as data from bug where "+dt+">20");
		sql.append(dsql);
		try{

	      Vector v = dbm.executeQueryVector3(sql.toString());
		  for(Iterator keys = v.iterator(); keys.hasNext();){
		    Hashtable h = (Hashtable) keys.next();
		    Integer data = new Integer(h.get("DATA").toString());
		    re1.add(data);
	      }

		}catch(Exception ex){
			throw new Exception(ex.getMessage());
		}

		return re1;

	}

	/**
	 * Counts bugs per value of the GroupBy field, where GroupBy such as "Key3" selects the field
	 * by the digits after its third character. The result starts as one zero per list item from
	 * getGroupList, so items without bugs still show; each row's ID is looked up there and its
	 * count stored at position-1. If "High" is the second item and 7 bugs carry it, index 1
	 * becomes 7.
	 */
	public ArrayList getQCData(CMMIIFTDDBManager dbm,HashMap parameters) throws Exception{
		ArrayList re = new ArrayList();
		//1、获得条件

		String key1 = (String)parameters.get("Key1");
		String key2 = (String)parameters.get("Key2");
		String key3 = (String)parameters.get("Key3");
		String key4 = (String)parameters.get("Key4");
		String key5 = (String)parameters.get("Key5");
		String key6 = (String)parameters.get("Key6");
		String key7 = (String)parameters.get("Key7");

		String projectName = (String)parameters.get("productName");

		String startDate = (String)parameters.get("Date1");
		String endDate = (String)parameters.get("Date2");
		String group = (String)parameters.get("GroupBy");

		HashMap gl = this.getGroupList(dbm,group);
		//初始化
		for(int i=0; i<gl.size(); i++){
			re.add(new Integer(0));
		}

		StringBuffer sql = new StringBuffer();
		sql.append("SELECT "+getSQLCol(group)+" count(*) as data FROM bug ");
		sql.append("WHERE 1=1 ");
		sql.append(getSQL(key1,key2,key3,key4,key5,key6,key7,startDate,endDate,group,dbm));

		try{
			Vector v = dbm.executeQueryVector3(sql.toString());
			for(Iterator keys = v.iterator(); keys.hasNext();){
				Hashtable h = (Hashtable) keys.next();
				Integer data = new Integer(h.get("DATA").toString());

				// Values that are not items of the list have no position and are left out.
				Integer selected = (Integer)gl.get(h.get("ID").toString());

				if(selected!=null){
					// Removing then inserting at the same index replaces the zero while keeping
					// the list length equal to the item count.
					re.remove(selected.intValue()-1);
					re.add(selected.intValue()-1, data);
				}
			}
		}catch(Exception ex){
          throw new Exception(ex.getMessage());
		}

		return re;
	}

	/**
	 * Returns two counts joined by UNION ALL, bugs detected between Date1 and Date2, then bugs
	 * closed in that range; no key filters apply. A failing query is printed with its SQL and the
	 * list is returned as far as it was filled.
	 */
	public ArrayList getOpenClose(CMMIIFTDDBManager dbm, HashMap parameters){
		ArrayList re = new ArrayList();
		//动态SQL语句
		String date1 = (String)parameters.get("Date1");
		String date2 = (String)parameters.get("Date2");
		String sql1 = "";
		String sql2 = "";
		String sql="";

		//1、检测日期
		sql1 = "SELECT COUNT(*) as data FROM bug WHERE 1=1 "+getSQLDate1(date1,dbm)+getSQLDate2(date2,dbm);
		//2、关闭日期
		sql2 = "SELECT COUNT(*) as data FROM bug WHERE 1=1 "+getSQLDate12(date1,dbm)+getSQLDate22(date2,dbm);
		sql = sql1+" union all "+sql2;

		try{
			Vector v = dbm.executeQueryVector3(sql.toString());
			for(Iterator keys = v.iterator(); keys.hasNext();){
			  Hashtable h = (Hashtable) keys.next();
	          Integer data = new Integer(h.get("DATA").toString());
	          re.add(data);
			}
		}catch(Exception ex){
			ex.printStackTrace();
			System.out.println("sql: = "+sql);
		}

		return re;

	}

	//取条件过滤的SQL语句
	private String getSQL(String key1,String key2, String key3, String key4, String key5, String key6, String key7, String startDate, String endDate, String group, CMMIIFTDDBManager dbm){
		StringBuffer result = new StringBuffer();
		result.append(getSQLKey(this.Key1Name,key1));
		result.append(getSQLKey(this.Key2Name,key2));
		result.append(getSQLKey(this.Key3Name,key3));
		result.append(getSQLKey(this.Key4Name,key4));
		result.append(getSQLKey(this.Key5Name,key5));
		result.append(getSQLKey(this.Key6Name,key6));
		result.append(getSQLKey(this.Key7Name,key7));
		result.append(getSQLDate1(startDate,dbm));
		result.append(getSQLDate2(endDate,dbm));
		result.append(getSQLGroupby(group));
		return result.toString();
	}
	//处理关键字,结果返回" AND bug.字段=(SELECT al_description FROM all_lists WHERE al_item_id = '条目ID') "
	private String getSQLKey(String key, String col){
		// col is an AL_ITEM_ID from the "description,itemId" entries, while the bug column holds
		// the description text, hence the subquery; Key3Name with item "12" gives AND
		// bug.BG_USER_01=(SELECT ... WHERE al_item_id = '12').
		String s="";
		if (col!=null){
			// 转义单引号,防止SQL注入
			s =" AND bug." +key +"=(SELECT al_description FROM all_lists"+
	  		" WHERE al_item_id = '"+col.replace("'", "''")+"') ";
		}
		return s;
	}
	//处理检测日期,开始日期,返回" AND bug.bg_detection_date>=开始日期 00:00:00"
	private String getSQLDate1(String date1,CMMIIFTDDBManager dbm){
		// The time suffixes make the range inclusive from midnight of Date1 through 23:59:59 of
		// Date2, so equal dates cover one whole day; quotes are doubled before dbm.convertDate
		// builds the literal.
		String s="";
		if (date1 != null){
			s =" AND bug.bg_detection_date>="+dbm.convertDate(date1.replace("'", "''") + " 00:00:00");
		}
		return s;
	}
	//处理检测日期,结束日期,返回" AND bug.bg_detection_date<=结束日期 23:59:59"
	private String getSQLDate2(String date2,CMMIIFTDDBManager dbm){
		String s="";
		if (date2 != null){
			s =" AND bug.bg_detection_date<="+dbm.convertDate(date2.replace("'", "''") + " 23:59:59");
		}
		return s;
	}
	//处理关闭日期,开始日期,返回" AND bug.bg_closing_date>=开始日期 00:00:00"
	private String getSQLDate12(String date1,CMMIIFTDDBManager dbm){
		// Same bounds as getSQLDate1 and getSQLDate2, applied to bg_closing_date for the closed
		// count in getOpenClose.
		String s="";
		if (date1 != null){
			s =" AND bug.bg_closing_date>="+dbm.convertDate(date1.replace("'", "''") + " 00:00:00");
		}
		return s;
	}
	//处理关闭日期,结束日期,返回" AND bug.bg_closing_date<=结束日期 23:59:59"
	private String getSQLDate22(String date2,CMMIIFTDDBManager dbm){
		String s="";
		if (date2 != null){
			s =" AND bug.bg_closing_date<="+dbm.convertDate(date2.replace("'", "''") + " 23:59:59");
		}
		return s;
	}
	//处理GROUP,结果返回" GROUP BY 条件字段名"
	private String getSQLGroupby(String groupby){
		// substring(3) drops the first three characters, so "Key5" selects BG_USER_03; a
		// non-numeric tail throws NumberFormatException.
		String s="";
		if (groupby !=null){
			s=" GROUP BY ";
			switch(Integer.parseInt(groupby.substring(3))){
			case 1:s += this.Key1Name; break;
			case 2:s += this.Key2Name; break;
			case 3:s += this.Key3Name; break;
			case 4:s += this.Key4Name; break;
			case 5:s += this.Key5Name; break;
			case 6:s += this.Key6Name; break;
			case 7:s += this.Key7Name; break;
		 }
		}
		return s;
	}
	
//	处理分组字段,结果返回"条件字段名 as ID,"
	private String getSQLCol(String groupby){
		// Aliasing the grouped column as ID lets getQCData read each row's group value under one
		// name; the trailing comma joins it to count(*).
		String s="";
		if (groupby !=null){
			switch(Integer.parseInt(groupby.substring(3))){
			case 1:s += this.Key1Name; break;
			case 2:s += this.Key2Name; break;
			case 3:s += this.Key3Name; break;
			case 4:s += this.Key4Name; break;
			case 5:s += this.Key5Name; break;
			case 6:s += this.Key6Name; break;
			case 7:s += this.Key7Name; break;
			}
			s += " as ID,";
		}
		return s;
	}
	
	
	//处理关键字的条目
	private HashMap  getGroupList(CMMIIFTDDBManager dbm, String group){
		// Maps each list item's al_description, the value bug columns hold and getQCData reads as
		// ID, to its 1-based position in al_absolute_path order; items sharing a description keep
		// the later position. A null group runs no query and gives an empty map, and database
		// errors become a RuntimeException.
		HashMap groupList  = new HashMap();
		StringBuffer sql=new StringBuffer();
		sql.append("select al_item_id, al_description from all_lists where al_father_id=(select sf_root_id from system_field where sf_column_name='");
		        if(group!=null){			
		 			switch(Integer.parseInt(group.substring(3))){
		 			case 1:sql.append(this.Key1Name);break;
		 			case 2:sql.append(this.Key2Name);break;
		 			case 3:sql.append(this.Key3Name);break;
		 			case 4:sql.append(this.Key4Name);break;
		 			case 5:sql.append(this.Key5Name);break;
		 			case 6:sql.append(this.Key6Name);break;
		 			case 7:sql.append(this.Key7Name);break;
		 			}
		 		sql.append("') ORDER BY al_absolute_path");
		 		ResultSet rs = null;
		 		try
		 		{
		 			rs = dbm.read(sql.toString());
		 	        int i=1;
		 	        while(rs.next()){
		 	        	groupList.put(rs.getString(2), new Integer(i));
		 	        	i++;
		 	        }
		 	        rs.close();
		 		}
		 		catch(Exception e){
		 			throw new RuntimeException(e);
		 		}
		 		finally{
		 			if(rs!=null){
		 				try{ rs.close(); }catch(Exception ce){}
		 			}
		 		}

	        }
		
		return groupList;
	}

}
