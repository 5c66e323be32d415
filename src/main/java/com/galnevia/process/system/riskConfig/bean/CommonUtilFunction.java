/*
 * Static helpers for tables that store a tree in a sequencekey string, where each level adds a
 * four-digit segment to the parent's key. newSequenceKey and newSequenceKeyForSpecialHead compute
 * the next child key under a parent. sequenceKeySqlForDelAction closes the gap a deleted node
 * leaves among its siblings, and getLever derives each parent's depth from key length. Paging
 * math, SQL list builders and lenient number parsing sit alongside them. Every query is built by
 * string concatenation from the caller's table, column and strWhere fragments and runs through the
 * DBManager passed in; no connection state is kept here.
 */
package com.galnevia.process.system.riskConfig.bean;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.process.system.costsubject.vo.LeverVO;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class CommonUtilFunction {
	/**
	 * When true, the methods that check it log the SQL they build at info level; nothing here sets
	 * it, so it stays false.
	 */
	private static boolean debugMod=false;
	private static ILogger log = LoggerManager.getInstance().create(CommonUtilFunction.class.getName());
	public CommonUtilFunction() {
	}
	/**
	 * 删除节点后，将其后续兄弟节点（及其子节点）的 sequencekey 序号依次减一
	 */
	public static boolean sequenceKeySqlForDelAction(DBManager dbm,String otherTable,String RowidName,String rowIDValue,String strWhere){
		// Reads the deleted row's own key, which is later split into the parent prefix and its
		// last four-digit segment; for example, key 100000020003 gives prefix 10000002 and segment
		// 3. rowIDValue is appended unquoted.
		StringBuffer sDelSql=new StringBuffer();
		sDelSql.append("select parent"+RowidName+",sequencekey from "+otherTable+" where "+RowidName+"=").append(rowIDValue);
		if (debugMod) log.info("getSequenceKeySqlForDelAction sql:"+sDelSql.toString());
		List sql=new ArrayList();
		try{
			// Result rows come back as Hashtables keyed by upper-case column names, hence the
			// toUpperCase lookups throughout; if no row matches, no updates are built and an empty
			// batch runs.
			Iterator iter=dbm.executeQueryVector3(sDelSql.toString()).iterator();
			if(iter.hasNext()){
				Hashtable ht = (Hashtable) iter.next();
				String sPSeque = ht.get("sequenceKey".toUpperCase()).toString();
				String oldPSeq=sPSeque.substring(0,sPSeque.length()-4);
				String oldSubSeq=sPSeque.substring(sPSeque.length()-4,sPSeque.length());
				int iSeq=Integer.parseInt(oldSubSeq);
				
				// Fetches every row whose key starts with the parent prefix: the parent itself,
				// all siblings and all their descendants. strWhere follows the LIKE clause, so it
				// must start with a connector such as and.
				String sqlChild="select "+RowidName+",sequencekey from "+otherTable +" where  "+" sequencekey like '" + oldPSeq + "%' "+strWhere;
				Vector vec = dbm.executeQueryVector3(sqlChild);
				for (Iterator iter1 = vec.iterator(); iter1.hasNext();) {
					Hashtable ht1 = (Hashtable) iter1.next();
					String oldSeq = ht1.get("sequencekey".toUpperCase()).toString();
					// The parent row has no segment at this level, so it is skipped.
					if (oldSeq.equals(oldPSeq)) {
						continue;
					} else {
						// Reads the segment at the deleted node's level; for a descendant this is
						// its ancestor's segment, so a whole subtree shifts together.
						String sSubSeq=oldSeq.substring(oldPSeq.length(),oldPSeq.length()+4);
						int iCurrSeq=Integer.parseInt(sSubSeq);
						// Only keys after the deleted one shift; the deleted segment itself (equal
						// to iSeq) and earlier siblings stay untouched. Example: with deleted
						// segment 3, row 1000000200051234 becomes 1000000200041234 and keeps its
						// tail.
						if(iCurrSeq>iSeq){
							iCurrSeq=iCurrSeq-1;
							StringBuffer sqlNew=new StringBuffer();
							// Left-pads the decremented segment back to four digits, so the key
							// length and sort order of the level are preserved.
							if(iCurrSeq<10){
								sqlNew.append("update "+otherTable+" set sequencekey=").append("'").append(oldPSeq+"000"+iCurrSeq+oldSeq.substring(oldPSeq.length()+4)).append("'").append(" where "+RowidName+"=").append(ht1.get(RowidName.toUpperCase()).toString());
							}else if(iCurrSeq<100 && iCurrSeq>=10){
								sqlNew.append("update "+otherTable+" set sequencekey=").append("'").append(oldPSeq+"00"+iCurrSeq+oldSeq.substring(oldPSeq.length()+4)).append("'").append(" where "+RowidName+"=").append(ht1.get(RowidName.toUpperCase()).toString());
							}else if(iCurrSeq<1000 && iCurrSeq>=100){
								sqlNew.append("update "+otherTable+" set sequencekey=").append("'").append(oldPSeq+"0"+iCurrSeq+oldSeq.substring(oldPSeq.length()+4)).append("'").append(" where "+RowidName+"=").append(ht1.get(RowidName.toUpperCase()).toString());
							}else{
								sqlNew.append("update "+otherTable+" set sequencekey=").append("'").append(oldPSeq+iCurrSeq+oldSeq.substring(oldPSeq.length()+4)).append("'").append(" where "+RowidName+"=").append(ht1.get(RowidName.toUpperCase()).toString());
							}
							if (debugMod) log.info("getSequenceKeySqlForDelAction sqlNew:"+sqlNew.toString());
							sql.add(sqlNew.toString());
						}
					}
				}
			}
			// All updates run as one batch after the scan; any exception while reading, parsing or
			// executing is logged and reported as false rather than thrown.
			dbm.executeBatch(sql);
			return true;
		}catch (Exception ex){
			log.info("sequenceKeySqlForDelAction Erroe:Exception is:"+ex);
			return false;
		}
		
	}
	/**
	 * 取产生新的sequenceKey 值
	 *根据传递过来的参数进行 SQL 组合 处理产生新的 sequenceKey 值。此方法没有包含 sequencekey like的sql语句。
	 *传参数：strWhere：WHERE取sequencekey之前的条件。
	 */
	public static String newSequenceKey(DBManager dbm,String otherTable,String RowidName,String parentRowID,String strWhere) {	
		StringBuffer sql=new StringBuffer();
		// Takes the largest key among the parent's existing children; strWhere is appended
		// directly after the parent test, so it must begin with a connector such as and, and
		// parentRowID is appended unquoted.
		sql.append("select max(sequenceKey) sequenceKey from "+otherTable+" where parent" + RowidName + "=" + parentRowID+strWhere).append(" order by sequenceKey desc");
		if(debugMod) log.info("newSequenceKey sql:"+sql.toString());
		String sResult = "";
		try {
			Vector vec = null;
			Hashtable ht = null;
			vec = dbm.executeQueryVector3(sql.toString());
			Iterator iter = vec.iterator();
			if (iter.hasNext()) {
				ht = (Hashtable) iter.next();
				// Increments the last four-digit segment of that maximum and pads it back; for
				// example, 10000003 becomes 10000004 and 10000099 becomes 10000100.
				sResult = ht.get("sequenceKey".toUpperCase()).toString();
				int iLen = sResult.length();
				if (iLen > 3) {
					int iNum = Integer.parseInt(sResult.substring(iLen-4));
					iNum = iNum + 1;
					if (iNum < 10) {
						sResult = sResult.substring(0, iLen - 4) + "000" + iNum;
					} else if (iNum < 100 && iNum >= 10) {
						sResult = sResult.substring(0, iLen - 4) + "00" + iNum;
					} else if (iNum < 1000 && iNum >= 100) {
						sResult = sResult.substring(0, iLen - 4) + "0" + iNum;
					} else {
						sResult = sResult.substring(0, iLen - 4) + iNum;
					}
				}
			}
			// An empty result means no child came back: the first child gets the parent's own key
			// plus 0001, or the literal 1000 when the parent row has no key. The parent lookup
			// runs a second time to build the value.
			if (sResult.equals("")) {
				sql=new StringBuffer();
				sql.append("select sequenceKey from "+otherTable+" where " + RowidName +"=" + parentRowID) ;
				String sMaxSequ=dbm.executeQueryString(sql.toString());
				if(debugMod) log.info("newSequenceKey sql:"+sql.toString());
				if (sMaxSequ!=null) {
					sResult = dbm.executeQueryString(sql.toString()) + "0001";
				} else {
					sResult = "1000";
				}
			}
		} catch (SQLException ex) {
			// Any failure is logged together with the SQL and rethrown unchecked, so the caller
			// gets no key at all.
			log.error("newSequenceKey() [message]:" + ex.getMessage()+ " [String]:" + ex.toString() + " [sql]:" + sql);
			throw new RuntimeException(ex);
		} catch (Exception ex) {
			log.error("newSequenceKey() [message]:" + ex.getMessage()+ " [String]:" + ex.toString() + " [sql]:" + sql);
			throw new RuntimeException(ex);
		}
		return String.valueOf(sResult);
	}
	
	 
	/**
	 * 取产生新的sequenceKey 值
	 *根据传递过来的参数进行 SQL 组合 处理产生新的 sequenceKey 值；非根节点时再按 sequencekey like 查询
	 *phaseworkitem 各表中同一父节点下已有的最大值，保证新值不与之重复。
	 *传参数：strWhere：WHERE取sequencekey之前的条件。
	 */
	public static String newSequenceKeyForSpecialHead(DBManager dbm,String otherTable,String RowidName,String parentRowID,String strWhere) {	
		StringBuffer sql=new StringBuffer();
		// Computes a candidate the same way newSequenceKey does; in this step the only difference
		// is the fallback 10000001 when the parent row has no key.
		sql.append("select max(sequenceKey) sequenceKey from "+otherTable+" where parent" + RowidName + "=" + parentRowID+strWhere).append(" order by sequenceKey desc");
		if(debugMod) log.info("newSequenceKey sql:"+sql.toString());
		String sResult = "";
		try {
			Vector vec = null;
			Hashtable ht = null;
			vec = dbm.executeQueryVector3(sql.toString());
			Iterator iter = vec.iterator();
			if (iter.hasNext()) {
				ht = (Hashtable) iter.next();
				sResult = ht.get("sequenceKey".toUpperCase()).toString();
				int iLen = sResult.length();
				if (iLen > 3) {
					int iNum = Integer.parseInt(sResult.substring(iLen-4));
					iNum = iNum + 1;
					if (iNum < 10) {
						sResult = sResult.substring(0, iLen - 4) + "000" + iNum;
					} else if (iNum < 100 && iNum >= 10) {
						sResult = sResult.substring(0, iLen - 4) + "00" + iNum;
					} else if (iNum < 1000 && iNum >= 100) {
						sResult = sResult.substring(0, iLen - 4) + "0" + iNum;
					} else {
						sResult = sResult.substring(0, iLen - 4) + iNum;
					}
				}
			}
			if (sResult.equals("")) {
				sql=new StringBuffer();
				sql.append("select sequenceKey from "+otherTable+" where " + RowidName +"=" + parentRowID) ;
				String sMaxSequ=dbm.executeQueryString(sql.toString());
				if(debugMod) log.info("newSequenceKey sql:"+sql.toString());
				if (sMaxSequ!=null) {
					sResult = dbm.executeQueryString(sql.toString()) + "0001";
				} else {
					sResult = "10000001";
				}
			}
		} catch (SQLException ex) {
			log.error("newSequenceKey() [message]:" + ex.getMessage()+ " [String]:" + ex.toString() + " [sql]:" + sql);
			throw new RuntimeException(ex);
		} catch (Exception ex) {
			log.error("newSequenceKey() [message]:" + ex.getMessage()+ " [String]:" + ex.toString() + " [sql]:" + sql);
			throw new RuntimeException(ex);
		}
		
		// For a parent other than "0", the candidate is checked against sibling keys in the five
		// phaseworkitem tables so that it does not reuse a key already taken there.
		if(!"0".equals(parentRowID)){//不是根节点
			String headStr = sResult.substring(0,sResult.length()-4);
			
			StringBuffer sqlbuffer= new StringBuffer("");
			sqlbuffer.append("SELECT  max(sequencekey) FROM (");
			sqlbuffer.append("(SELECT id,projectid,delflag,sequencekey FROM phaseworkitem_151)");
			sqlbuffer.append("union all(SELECT id,projectid,delflag,sequencekey FROM phaseworkitem_152)");
			sqlbuffer.append("union all(SELECT id,projectid,delflag,sequencekey FROM phaseworkitem_153)");
			sqlbuffer.append("union all(SELECT id,projectid,delflag,sequencekey FROM phaseworkitem_154)");
			sqlbuffer.append("union all (SELECT id,projectid,delflag,sequencekey FROM phaseworkitem_155)");
			// Matches the candidate's prefix plus exactly one more four-digit segment, which means
			// siblings only and not deeper descendants. strWhere applies to the union, so it may
			// reference only id, projectid, delflag and sequencekey.
			sqlbuffer.append(") WHERE  1=1 " + strWhere +" and sequencekey like '"+ headStr + "'||'%'");
			sqlbuffer.append(" and length(sequencekey) = " + (headStr.length() + 4) + "");
			
			Hashtable ht = null;
			String maxSeqKey = null;
			try {
				maxSeqKey = dbm.executeQueryString(sqlbuffer.toString());
			
				// The candidate is kept when those tables have no such sibling or when their
				// maximum differs in length from it.
				if(maxSeqKey == null || "".equals(maxSeqKey) || sResult.length() != maxSeqKey.length()){
					//没有该父节点下的子节点 或者 sequencekey的长度与要生成的节点的父节点下的sequencekey的长度不一致
				}else{
					BigDecimal childMaxSeqKey = new BigDecimal(maxSeqKey);	
					BigDecimal newSeqKey = new BigDecimal(sResult);
					BigDecimal rs = childMaxSeqKey.subtract(newSeqKey);
	
					// When the union maximum is at least the candidate, that maximum's last
					// segment is incremented instead; for example, candidate 10000004 with maximum
					// 10000007 gives 10000008.
					if(rs.intValue()>=0){//该父节点下某个子节点的sequencekey不小于新值，在其基础上加一
						int iLen = maxSeqKey.length();
						if (iLen > 3) {
							int iNum = Integer.parseInt(maxSeqKey.substring(iLen-4));
							iNum = iNum + 1;
							if (iNum < 10) {
								maxSeqKey = maxSeqKey.substring(0, iLen - 4) + "000" + iNum;
							} else if (iNum < 100 && iNum >= 10) {
								maxSeqKey = maxSeqKey.substring(0, iLen - 4) + "00" + iNum;
							} else if (iNum < 1000 && iNum >= 100) {
								maxSeqKey = maxSeqKey.substring(0, iLen - 4) + "0" + iNum;
							} else {
								maxSeqKey = maxSeqKey.substring(0, iLen - 4) + iNum;
							}
						}
						sResult = maxSeqKey;
					}
				}
			} catch (SQLException ex) {
				// Failures of this second lookup are only printed, and the candidate from the
				// first step is returned.
				ex.printStackTrace();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return String.valueOf(sResult);
	}
		
	
	/**
	 * 得到各个节点的级别
	 */
	public static List getLever(DBManager dbManager,String otherTable,String RowidName,String strWhere) throws Exception{
		List leverList=new ArrayList();
		LeverVO lever;
		StringBuffer sql=new StringBuffer();
		// The level is key length divided by four, minus one, truncated, so a 4-character key is
		// level 0 and a 12-character key is level 2. strWhere follows the table name directly and
		// must start with where. distinct applies to the (parent id, level) pair.
		sql.append("select  distinct(parent" + RowidName + ") as id,trunc(to_number(length(sequenceKey)/4-1)) as lever from "+otherTable+strWhere+" order by parent"+RowidName+"");
		Vector rs = new  Vector();
		try {
			rs = dbManager.executeQueryVector3(sql.toString());
			for (Iterator iter = rs.iterator(); iter.hasNext();) {
				Hashtable ht = (Hashtable) iter.next();
				lever = new LeverVO();
				lever.setId(Integer.parseInt(ht.get("ID").toString()));
				lever.setLever(Integer.parseInt(ht.get("lever".toUpperCase()).toString()));
				leverList.add(lever);
			}
		}catch (SQLException ex) {
			log.error("getLever() [message]:" + ex.getMessage()+ " [String]:" + ex.toString() + " [sql]:" + sql.toString());
			// Errors are logged and rethrown as a plain Exception that carries only the message
			// text.
			throw new Exception(ex.getMessage());
		}catch (Exception ex) {
			log.error("getLever() [message]:" + ex.getMessage()+ " [String]:" + ex.toString() + " [sql]:" + sql.toString());
			throw new Exception(ex.getMessage());
		}
		return leverList;
	}
	/**
	 * 取该userid 对员工姓名
	 */
	public static String getPersonName(DBManager dbm,String userid) {
		// A null userid returns an empty string without running a query.
		if(userid==null)return "";
		String sReturnStr = "";
		try {
			StringBuffer sSql=new StringBuffer();
			// Single quotes are doubled so the value stays inside the SQL string literal.
			sSql.append("select UserName from org_userinfo where userid='").append(userid.replace("'", "''")).append("'");
			sReturnStr =dbm.executeQueryString(sSql.toString());
		} catch (Exception ex) {
			log.info("getPersonName Erroe ,error message  is:" + ex);
		}
		// A failed query and an unmatched userid both end as an empty string.
		if (sReturnStr == null) {
			sReturnStr = "";
		}
		return sReturnStr;
	}

	/**
	 * 用于分页时获取总页数
	 *
	 */
	public static int getPageTotal(int iRowCount, int pageSize){
		int pageCount = 0;
		//计算显示的总页数
		if (iRowCount%pageSize == 0) {
			pageCount = iRowCount/pageSize;
		} else {
			pageCount = iRowCount/pageSize + 1;
		}
		return pageCount;
	}
	/**
	 * Joins the values unquoted into a parenthesised list for an IN clause; for example, {"4","7"}
	 * gives (4,7), and an empty array gives ().
	 */
	public static String getDeleteBatchSql(String sRowIDStr[]){
		String sTotleDeleteSql="(";
		for(int i=0;i<sRowIDStr.length;i++){
			if(i==0){
				sTotleDeleteSql=sTotleDeleteSql+sRowIDStr[i];
			}else{
				sTotleDeleteSql=sTotleDeleteSql+","+sRowIDStr[i];
			}
		}
		sTotleDeleteSql=sTotleDeleteSql+")";
		return sTotleDeleteSql;
	}
	/**
	 * Like getDeleteBatchSql, but each value is wrapped in single quotes exactly as given, e.g.
	 * ('a','b').
	 */
	public static String getBatchSqlForString(String sRowIDStr[]){
		String sTotleDeleteSql="(";
		for(int i=0;i<sRowIDStr.length;i++){
			if(i==0){
				sTotleDeleteSql=sTotleDeleteSql+"'"+sRowIDStr[i]+"'";
			}else{
				sTotleDeleteSql=sTotleDeleteSql+",'"+sRowIDStr[i]+"'";
			}
		}
		sTotleDeleteSql=sTotleDeleteSql+")";
		return sTotleDeleteSql;
	}
	/**
	 * Appends node after every element, including the last: {"a","b"} with "," gives "a,b,". A
	 * null array gives an empty string.
	 */
	public static String getSingleStr(String sRowIDStr[],String node){
		if(sRowIDStr==null)return "";
		String sTotleDeleteSql="";
		for(int i=0;i<sRowIDStr.length;i++){
			if(i==0){
				sTotleDeleteSql=sRowIDStr[i]+node;
			}else{
				sTotleDeleteSql=sTotleDeleteSql+sRowIDStr[i]+node;
			}
		}
		return sTotleDeleteSql;
	}
	/**
	 * 取一个表的总行数
	 */
	public static int getRowCountOfTable(DBManager dbm,String sTableName,String strWhere){
		int iResult=0;
		try{
			// strWhere is added after a space, so it must be empty or begin with where; any
			// failure is logged and returns 0, the same value as an empty table.
			iResult = dbm.executeQueryInt("select count(*) from "+sTableName+" "+strWhere);
		}catch(Exception ex){
			log.info("getRowCountOfTable Erroe on ,error message  is:"+ex);
		}
		return iResult;
	}
	
	/**
	 * 取一个表的总行数
	 */
	public static int getRowCountOfTable(DBManager dbm,String sTableName,String countItem,String strWhere){
		int iResult=0;
		try{
			// count(countItem) counts only rows where that expression is not null, unlike
			// count(*); failures likewise give 0.
			iResult = dbm.executeQueryInt("select count(" + countItem + ") from "+sTableName+" "+strWhere);
		}catch(Exception ex){
			log.info("getRowCountOfTable Erroe on ,error message  is:"+ex);
		}
		return iResult;
	}
	
	/*********************************************************************
	 * 转换方法
	 * ********************************************************************/
	public static int parseInt(String str) {
	  int result = 0;
	  // Null or empty input gives 0; any other text goes to Integer.parseInt, which throws
	  // NumberFormatException on non-numeric text, including surrounding whitespace.
	  if (str != null && str.length() > 0) {
	    result = Integer.parseInt(str);
	  }
	  return result;
	}

	public static float parseFloat(String str) {
	  float result = 0f;
	  // Same rule as parseInt: null or empty gives zero, and malformed text throws.
	  if (str != null && str.length() > 0) {
	    result = Float.parseFloat(str);
	  }
	  return result;
	}

	public static double parseDouble(String str) {
	  double result = 0.0;
	  if(str != null && str.length() > 0) {
	    result = Double.parseDouble(str);
	  }
	  return result;
	}

	public static long parseLong(String str) {
	  long result = 0;
	  if (str != null && str.length() > 0) {
	    result = Long.parseLong(str);
	  }
	  return result;
	}

	public static String parseString(String str) {
	  String result = "";
	  // Maps null to an empty string and returns any other value unchanged.
	  if (str != null && str.length() > 0) {
	    result = str;
	  }
	  return result;
	}

	public static void main(String[] args) {
		
	}
	

}
