/*
 * Builds SQL where-fragments and id lists for document list views, and tests single field values
 * against stored filter conditions. getSearchByFilterWhereSql picks a fragment set by view code
 * and writes it into the caller's Hashtable, keyed by column or by "docIDCondition". For shared,
 * collected and concerned views it stores an id list from shareToMe or colOrConSQL. Those methods
 * and the filter lookup query through the shared dbm, so they need the DBManager constructor. The
 * check methods read a condiText split on underscores, with the condition type as its first field.
 */
package com.galnevia.process.document.util;

import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.EntityRelationMappingUtil;
import com.galnevia.business.utils.EntityUtils;
import com.galnevia.process.document.docstore.dao.ContainerAccesserDAO;
import com.galnevia.process.org.dao.UserDAO;
import com.galnevia.process.system.workitem.beans.EntityFilterUtils;
import com.galnevia.process.system.workitem.vo.EntityFilter;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

/**
 * 文档视图
 * 
 * 
 */
public class DocumentViewFilter {

	/**
	 * Shared database handle for every query here; the no-argument constructor leaves it null.
	 */
	private DBManager dbm = null;

	public DocumentViewFilter(DBManager dbm) {
		this.dbm = dbm;
	}
	
	public DocumentViewFilter() {
		super();
	}

	/**
	 * Fills w for views 410 to 415 and, for any other code, parses view as a filter id and merges
	 * the parsed conditions into docmap. Every exception, including a non-numeric view, is printed
	 * and swallowed, so w or docmap may be left partly filled.
	 */
	public void getSearchByFilterWhereSql(Hashtable<String, String> w, Map docmap,
			String view, int userid, int ObjectID, String searchinFolder,
			String scontent2) {
		try {
			if ("410".equals(view)) { // 全部文件
				setAllFilter(w, userid, ObjectID, searchinFolder, scontent2);
			} else if ("411".equals(view)) { // 所有未处理的文件
				// View 411 writes only this OBJSTAT entry and skips setAllFilter, so it excludes
				// FLAG = 1 states instead of FLAG = 2 ones.
				w
						.put(
								"OBJSTAT",
								" NOT IN (SELECT STATID FROM WORKPROCESS_STAT WHERE OBJECTID = "
										+ ObjectID + " AND FLAG = 1)");
			} else if ("412".equals(view)) { // 我创建的文件
				setAllFilter(w, userid, ObjectID, searchinFolder, scontent2);
				// Runs after setAllFilter, so the creator test is added to the OBJSTAT exclusion
				// rather than replacing it.
				w.put("A.CREATOR", " = " + userid);
			} else if ("413".equals(view)) { // 共享给我的文档
				setAllFilter(w, userid, ObjectID, searchinFolder, scontent2);
				// The value stored under docIDCondition is a bare comma list of ids such as
				// "-1,5,9", not a full SQL condition.
				w.put("docIDCondition",shareToMe(userid));
			} else if ("414".equals(view)) { // 我收藏的文档
				setAllFilter(w, userid, ObjectID, searchinFolder, scontent2);
				w.put("docIDCondition",colOrConSQL(userid,"doc_collection"));
			} else if ("415".equals(view)) { // 我关注的文档
				setAllFilter(w, userid, ObjectID, searchinFolder, scontent2);
				w.put("docIDCondition",colOrConSQL(userid,"doc_concern"));
			} else { // 视图
				// A null filter leaves docmap untouched; SearchDocConditionParser resolves the
				// filter's conditions for this user.
				EntityFilter filter = EntityFilterUtils.getFilter(dbm, Integer
						.parseInt(view), ObjectID);

				if (filter != null) {
					Map<String, String> map = EntityUtils.parseFilterCondition(
							dbm, userid, filter, new SearchDocConditionParser(
									dbm, userid));
					docmap.putAll(map);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void setAllFilter(Hashtable<String, String> w, int userid, int ObjectID,String searchinFolder,String scontent2){
		// Puts a single OBJSTAT entry that excludes the states flagged 2 for ObjectID; it replaces
		// any earlier OBJSTAT value in w.
		w.put("OBJSTAT",
				" NOT IN (SELECT STATID FROM WORKPROCESS_STAT WHERE OBJECTID = "
						+ ObjectID + " AND FLAG = 2)");
	}
	
	/**
	 * 获取共享给某人的文档id
	 * 
	 **/
	public String shareToMe(int userid) {
	    // Seeding with -1 keeps the list non-empty, so it can go inside IN (...) even when nothing
	    // is shared; documents 5 and 9 give "-1,5,9".
	    StringBuffer docIds=new StringBuffer("-1");
	    StringBuffer selectSQL = new StringBuffer();
		// Matches access rows of three kinds: type 0 granted to the user directly, type 1 granted
		// to a group (object type 40) the user belongs to, and type 2 granted to one of the user's
		// departments. Rows with roleid 1 are left out.
		selectSQL.append("select distinct (da.id)");
		selectSQL.append(" from doc_access da");
		selectSQL.append(" where ((da.accesstype = 0 and da.userid = ");
		selectSQL.append(userid);
		selectSQL.append(") or (da.accesstype = 1 and");
		selectSQL
				.append(" da.userid in (select ug.groupid");
		selectSQL.append(" from filemgr_group ug");
		selectSQL
				.append(" where ug.groupid in (select distinct (gu.groupid)");
		selectSQL.append(" from filemgr_group_user gu");
		selectSQL.append(" where gu.objecttype = 40");
		selectSQL.append(" and gu.userid = ");
		selectSQL.append(userid);
		selectSQL.append("))) or (da.accesstype = 2 and da.userid in (");
		// The department id string from ContainerAccesserDAO is spliced into the IN list exactly
		// as returned.
		selectSQL.append(new ContainerAccesserDAO().getUserDptIds(dbm, String
				.valueOf(userid)));
		selectSQL.append("))) and da.roleid <> 1");
		try {
			// On a query failure the error is printed and the list built so far, at least "-1", is
			// returned.
			Vector vt =  dbm.executeQueryVector3(selectSQL.toString());
			 for(int i=0;i<vt.size();i++){
				    	Hashtable ht=(Hashtable)vt.get(i);
				    	// Result keys are read in upper case, and rows with a null or empty ID are
				    	// skipped.
				    	if(ht.get("ID")!=null&&ht.get("ID").toString().length()!=0){
				    		String id=ht.get("ID").toString();
				    		docIds.append(","+id);
				    		
				    	}
				    	
				    }
		} catch (Exception e) {
		  e.printStackTrace();
		}
		return docIds.toString();
	}
	
	/**
	 * 获取收藏和关注的文档Id
	 * @param userid
	 * @param dbTable 表名
	 * @return
	 */
	public String colOrConSQL(int userid, String dbTable){
		StringBuffer docIds=new StringBuffer("-1");
		// dbTable and userid are concatenated into the SQL; user 4 with rows for documents 3 and 3
		// returns "-1,3" because of distinct.
		String sql = "select distinct(docid) from " + dbTable
				+ " where userid = " + userid;
		try {
			Vector vt= dbm.executeQueryVector3(sql);
			for(int i=0;i<vt.size();i++){
				  Hashtable ht=(Hashtable)vt.get(i);
				  if(ht.get("DOCID")!=null&&ht.get("DOCID").toString().length()!=0){
					  docIds.append(",").append(ht.get("DOCID").toString());
				  }
			 }
		} catch (Exception e) {
			e.printStackTrace();
		}
		return docIds.toString();
	}

	/**
	 * 根据关系映射条件生成SQL语句
	 * 
	 */
	public String getRelationCondition(HashMap map, DBManager dbm)
			throws Exception {
		// All four map keys must be present, since each value is dereferenced with toString.
		String relaID = map.get("relationID").toString();
		String instanceID = map.get("mainEntityInstanseID").toString();
		String condition = "";
		int objectID = Integer.parseInt(map.get("objectID").toString());
		String isMainEntity = map.get("isMainEntity").toString();

		// 关系ID不为空的时候，先通过关系id求出关系信息
		if (relaID != null && relaID.trim().length() != 0) {
			Vector relaVector = EntityRelationMappingUtil.getRelationInfo(dbm,
					relaID);
			if (relaVector != null && relaVector.size() != 0) {
				// Relation type "1" builds its condition from the relation's property field; any
				// other type delegates to getMainEntityRelationIDSql.
				if ("1".equals(((Hashtable) relaVector.get(0)).get(
						"relationType".toUpperCase()).toString())) {
					// 获取主实体和目标实体的关系SQL字段
					UserDAO userDAO = new UserDAO(dbm);
					String fieldName = userDAO.getRalationPropertyName(relaID,
							dbm);
					if (fieldName != null && fieldName.trim().length() != 0) {
						// isMainEntity "0" marks the current entity as the main side of the
						// relation.
						if ("0".equals(isMainEntity)) {// 是主实体
							condition = " and "
									+ EntityRelationMappingUtil
											.getRelationEntitySQL(dbm, relaID,
													instanceID,
													String.valueOf(objectID),
													fieldName);
						} else { // 是目标实体
							try {
								// This probe only checks that the column exists in doc_field; if
								// the query throws, it is rethrown with a message asking whether
								// the entity's new properties were republished.
								dbm.executeQueryString("select " + fieldName
										+ " from doc_field");
							} catch (Exception se) {
								throw new Exception("确认实体新特性是否已经重新发布");
							}
							// With fieldName "f_rel" and instanceID 12 the result is " and
							// f_rel=12".
							condition = " and " + fieldName.trim() + "="
									+ instanceID;
						}
					}
				} else {
					condition = " and "
							+ EntityRelationMappingUtil
									.getMainEntityRelationIDSql(dbm, relaID,
											instanceID, objectID + "",
											isMainEntity);
				}
			}
		}
		// Empty when the relation id is blank, no relation info is found, or the property field
		// name is empty.
		return condition;
	}

	/** ************** 条件判断开始 ************************** */

	/**
	 * 数值类型的条件是否满足
	 * 
	 * @return
	 */
	public boolean checkNumber(String fieldName, String condiType,
			String condiText, double formValue) {
		// Appending "_Temp" guarantees an extra element, so a four-field condiText still yields
		// strcontent[4]. For example "7_1_10_1_20" splits to 7, 1, 10, 1, 20, Temp.
		String temp = condiText + "_Temp";
		String[] strcontent = temp.split("_");
		// A non-numeric first field makes parseInt return null, and unboxing it into int throws
		// NullPointerException.
		int ctype = parseInt(strcontent[0]);
		int dtype = parseInt(strcontent[1], -1);

		String sql = strcontent[2];
		StringBuffer paramValues = null;
		if (dtype == 2) {

			// Dynamic values (type 2) keep only the text after the first dot, so "doc.10" becomes
			// "10".
			sql = sql.substring(sql.indexOf(".") + 1);
			paramValues = new StringBuffer(sql);
		}
		int dtype2 = parseInt(strcontent[3], -1);

		String sql2 = strcontent[4];
		if (dtype2 == 2) {
			sql2 = sql2.substring(sql2.indexOf(".") + 1);
			if (paramValues == null) {
				new StringBuffer(sql2);
			} else {
				paramValues.append("," + sql2);
			}
		}

		// Types 1 to 6 compare formValue with the first value using >, >=, <, <=, == and !=. Type
		// 7 is an inclusive range: with bounds 10 and 20, a formValue of 15 passes. A non-numeric
		// bound throws NumberFormatException.
		if (ctype == 1) {
			if (formValue > Double.valueOf(sql)) {
				return true;
			}

		} else if (ctype == 2) {
			if (formValue >= Double.valueOf(sql)) {
				return true;
			}
		} else if (ctype == 3) {
			if (formValue < Double.valueOf(sql)) {
				return true;
			}

		} else if (ctype == 4) {
			if (formValue <= Double.valueOf(sql)) {
				return true;
			}
		} else if (ctype == 5) {
			if (formValue == Double.valueOf(sql)) {
				return true;
			}

		} else if (ctype == 6) {
			if (formValue != Double.valueOf(sql)) {
				return true;
			}
		} else if (ctype == 7) {
			// 之间
			double sql1 = Double.valueOf(sql);
			double sql3 = Double.valueOf(sql2);
			if (formValue >= sql1 && formValue <= sql3) {
				return true;
			}

		} else {
			// 未知的条件类型视为满足
			return true;
		}
		return false;
	}
	
	/**
	 * 字符串数值类型判断
	 * @return
	 */
	public boolean checkString(String fieldName,String condiType,String condiText,String docValue){
	    	// Only fields 0 to 2 are read; "1_1_abc" asks whether docValue contains "abc".
	    	String temp = condiText + "_Temp";
		String[] strcontent = temp.split("_");
		int ctype = parseInt(strcontent[0]);
		int dtype = parseInt(strcontent[1],-1);
		String sql = strcontent[2];
		String escapeStr = "";
		if(dtype == 1 && sql.contains("VPTOKENUnderLine")){
		    // For dtype 1, each VPTOKENUnderLine in the compared value becomes an underscore.
		    sql = sql.replaceAll("VPTOKENUnderLine", "_");
		    escapeStr = " escape '\\'";
		}
		// The first element of getStrValue is the value to compare with.
		String paramValue = getStrValue(dtype, sql)[0];
		// Types 1 to 5 mean contains, starts with, ends with, equals and not equals. Types 6 and 7
		// test for an empty or non-empty docValue, and docValue must not be null.
		if (ctype == 1) {
			//包含
			if (docValue.indexOf(paramValue)>=0) {
				return true;
			}
		} else if (ctype == 2) {
			//开头为
			if(docValue.startsWith(paramValue)){
			    return true;
			}
		} else if (ctype == 3) {
			//结尾为
			if(docValue.endsWith(paramValue)){
			    return true;
			}
		} else if (ctype == 4) {
		    if(docValue.equals(paramValue)){
			return true;
		    }
		} else if (ctype == 5) {
		    if(!docValue.equals(paramValue)){
			return true;
		    }
		} else if (ctype == 6) { 
			//为空
		    if(docValue.equals("")){
			return true;
		    }
		}
		else if (ctype == 7) {
			//不为空
		    if(!docValue.equals("")){
			return true;
		    }
		}
		else {
			// 未知的条件类型视为满足
			return true;
		}
		return false;
	}

	/**
	 * 将字符串转换为整型
	 * 
	 * @param sint
	 * @param self 转换失败时的返回值
	 * @return
	 */
	private Integer parseInt(String sint, Integer self) {
		try {
			// Returns self instead of throwing when sint is null or not a valid integer.
			return Integer.parseInt(sint);
		} catch (Exception ex) {
			return self;
		}
	}

	/**
	 * 将字符串转换为Integer
	 * @param sint
	 * @return
	 */
	protected Integer parseInt(String sint) {
		// Returns null on failure, so callers assigning the result to int throw
		// NullPointerException.
		return parseInt(sint, null);
	}

	/**
	 * 返回文本数据的值
	 * 
	 * @param type
	 *            2=动态数据，其他为静态值
	 * @param paramvalue
	 * @return 第一元素是值
	 */
	private String[] getStrValue(int type, String paramvalue) {
		if (type == 2) { // 动态数据
			// With no dot, indexOf gives -1 and the whole string is kept.
			paramvalue = paramvalue.substring(paramvalue.indexOf(".") + 1);
			return new String[] { paramvalue, paramvalue };
		} else {
			return new String[] { paramvalue, "" };
		}

	}

	/**
	 * 下拉选择框单选和多选条件
	 * 
	 * @return
	 * @throws SQLException
	 * @throws Exception
	 */
	public boolean checkSelMultUser(String fieldName, String condiType,
			String condiText, String formValue, String userid)
			throws SQLException, Exception {

		String temp = condiText + "_Temp";
		String[] strcontent = temp.split("_");
		// 条件类型
		int ctype = parseInt(strcontent[0]);
		String vals = formValue;
		if (vals != null && vals.length() > 0) {
			// The ",-," prefix puts every real match past index 0, so the indexOf > 0 tests below
			// work. A value is found only when a comma follows it: "5,8," becomes ",-,5,8," and
			// ",8," is found at index 4.
			vals = ",-," + vals;
		} else {
			vals = "";
		}
		// 包含其中任一值
		if (ctype == 1) {
			String usersql = strcontent[2];
			// Field 1 equal to "2" with value "1" means the current user, so userid is looked up
			// instead of the listed ids.
			if (strcontent[1].equals("2") && usersql.equals("1")) { // 当前用户
				usersql = userid;
				if (vals.indexOf("," + usersql + ",") > 0) {
					return true;
				}
			} else {
				String usersArray[] = usersql.split(",");
				for (int i = 0; i < usersArray.length; i++) {
					if (vals.indexOf("," + usersArray[i] + ",") > 0) {
						return true;
					}
				}
			}

		} else if (ctype == 2) { // 包含全部值

			String usersql = strcontent[2];
			// Every listed id must appear; the first missing one returns false. The current-user
			// case is tested as in type 1.
			if (!strcontent[1].equals("2") || !usersql.equals("1")) {
				String usersArray[] = usersql.split(",");
				for (int i = 0; i < usersArray.length; i++) {
					if (vals.indexOf("," + usersArray[i] + ",") < 0) {
						return false;
					}
				}
				return true;
			} else {
				usersql = userid;
				if (vals.indexOf("," + usersql + ",") > 0) {
					return true;
				}
			}
		} else if (ctype == 3) { // 为空

			// Holds only when formValue was null or empty, because vals stays "" only then.
			if (vals.equals("")) {
				return true;
			}
		} else if (ctype == 4) { // 不为空
			if (!vals.equals("")) {
				return true;
			}

		} else {
			// 未知的条件类型视为满足
			return true;
		}
		return false;

	}

	/** **************** 条件判断结束 ************************** */
}
