/*
 * Reads and writes indicator settings kept in obj_indicator_cfg, joined with obj_indicator_info
 * and obj_indicator_sort. Each public method first turns a text type such as "pf", "pj" or "phase"
 * into object-type codes and builds the SQL by appending strings. getIndicatorsConfig can call
 * getTypeList to choose a category, then falls back to the default category -1 when the chosen one
 * has no rows. UpdateIndicator and setDefaultValue collect their statements in a list and hand the
 * list to DBManager.executeBatch.
 */
package com.galnevia.process.system.indicator.dao;

import com.galnevia.business.indicator.IndicatorService;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.GlobalVariable;
import com.galnevia.process.system.indicator.vo.IndicatorsVO;
import com.galnevia.process.system.indicator.vo.IndicatorsValuesVO;
import com.galnevia.workflow.util.VPObjectUtil;
import com.galnevia.workflow.vo.VPNameList;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class IndicatorsConfigDAO {
	/**
	 * Shared by all instances; the class keeps no other state.
	 */
	private static ILogger log = LoggerManager
			.getInstance().create(IndicatorsConfigDAO.class.getName());

	public IndicatorsConfigDAO() {
	}

	/**
	 * 查询指示器配置信息
	 */
	public Vector getIndicatorsConfig(DBManager dbm, String type, int isOBS) throws SQLException, Exception {
		// Receives one IndicatorsVO per configuration row, in sorttype then indextype order.
		Vector vReturn = new Vector();
		// Unknown or null types keep "-1", which is placed into the IN clause. "phase" and "task"
		// expand to several codes, for example "21,22,23,24".
		String objecttype = "-1";
		if (type != null) {
			if (type.equals("pf"))
				objecttype = "0";
			else if (type.equals("pj"))
				objecttype = "1";
			else if (type.equals("subpj"))
				objecttype = "3";
			else if (type.equals("opt"))
				objecttype = "4";
			else if (type.equals("phase"))
				objecttype = "21,22,23,24";
			else if (type.equals("task"))
				objecttype = "31,32";
		}
		// A category of -1 or 1 is replaced by the id of the first entry from getTypeList. If that
		// list is empty, as it is for "phase" and "task", the value passed in is used.
		if (isOBS == -1 || isOBS == 1 ) {
			List list = getTypeList(dbm, type);
			if (list.size() > 0) {
				VPNameList vpnl = null;
				vpnl = (VPNameList) list.get(0);
				isOBS = vpnl.id;
			}
		}
		StringBuffer sbSQL = new StringBuffer();
		sbSQL.append("select distinct a.objecttype,a.category,a.sorttype,a.flag,")
				.append("(select distinct sortname from obj_indicator_sort where sorttype=a.sorttype and objecttype=a.objecttype) sortname,")
				.append("b.description,").append("b.director,")
				.append("b.valname,").append("b.limittype,")
				.append("b.datatype,").append("b.valtype,")
				.append("b.indicatorname,a.upper,a.lower,a.indextype from obj_indicator_cfg a, obj_indicator_info b ")
				.append("where a.objecttype in (").append(objecttype).append(") and b.indicatortype=a.indextype ");
		StringBuffer sbOrder = new StringBuffer();
		// The category filter is kept apart from the shared query text so the query can be run
		// again with a different category.
		sbOrder.append("and a.category=").append(isOBS).append(" order by a.sorttype,a.indextype");
		Vector v = dbm.executeQueryVector3(sbSQL.toString()+sbOrder.toString());
		// 无该类别的配置时使用默认配置（category=-1）
		if (v.size() == 0) {
			// Rerun the same query with category -1 when the requested category has no rows.
			sbOrder = new StringBuffer();
			sbOrder.append("and a.category=").append(-1).append(" order by a.sorttype,a.indextype");
			v = dbm.executeQueryVector3(sbSQL.toString()+sbOrder.toString());
		}
		if (v != null) {
			for (int i = 0; i < v.size(); i++) {
				Hashtable hRet = (Hashtable) v.get(i);
				IndicatorsVO icVO = new IndicatorsVO();
				icVO.setObjecttype(hRet.get("OBJECTTYPE").toString());
				icVO.setCategory(hRet.get("CATEGORY").toString());
				icVO.setSortname(hRet.get("SORTNAME").toString());
				icVO.setDescription(hRet.get("DESCRIPTION").toString());
				icVO.setIndicatorname(hRet.get("INDICATORNAME").toString());
				icVO.setUpper(Double
						.parseDouble(hRet.get("UPPER").toString()));
				icVO.setLower(Double
						.parseDouble(hRet.get("LOWER").toString()));
				// A non-empty value name gets a trailing colon, so "Cost" is stored as "Cost:". An
				// empty name stays empty.
				String temp_s = hRet.get("VALNAME").toString();
				if((temp_s != null) && (!temp_s.equals("")))				
					temp_s = temp_s + ":";
				icVO.setValname(temp_s);
				icVO.setSorttype(Integer.parseInt(hRet.get("SORTTYPE")
						.toString()));
				icVO.setIndextype(Integer.parseInt(hRet.get("INDEXTYPE")
						.toString()));
				icVO.setRadiocheck(Integer.parseInt(hRet.get("FLAG")
						.toString()));
				icVO.setDirector(Integer.parseInt(hRet.get("DIRECTOR")
						.toString()));
				icVO.limittype = Integer.parseInt(hRet.get("LIMITTYPE")
						.toString());
				icVO.datatype = Integer
						.parseInt(hRet.get("DATATYPE").toString());
				// Turns the numeric unit code into its display suffix. Codes 0, 1 and 2 map to
				// "%", "天" and "个"; 4 and any other code give an empty string.
				switch (Integer.parseInt(hRet.get("VALTYPE").toString())) {
				case 0:
					icVO.valtype = "%";
					break;
				case 1:
					icVO.valtype = "天";
					break;
				case 2:
					icVO.valtype = "个";
					break;
				case 4:
					icVO.valtype = "";
					break;
				default:
					icVO.valtype = "";
				}
				vReturn.add(icVO);
			}
		}
		return vReturn;
	}

	/**
	 * Lists the categories for a text type, using VPObjectUtil.getObjectTypeList on one
	 * object-type code.
	 */
	public List getTypeList(DBManager dbm, String type) {
		VPObjectUtil objUtil = new VPObjectUtil();
		// Here "subpj" uses code 1, the same as "pj". An unknown type stays "-1", and
		// Integer.parseInt turns it into -1.
		String objectType = "-1";
		if (type != null) {
			if (type.equals("pf"))
				objectType = "0";
			else if (type.equals("pj"))
				objectType = "1";
			else if (type.equals("subpj"))
				objectType = "1";
			else if (type.equals("opt"))
				objectType = "4";
		}
		// 获取所有OBS
		List objList = new ArrayList();
		// "phase" and "task" never reach the lookup and get an empty list.
		if ("phase".equals(type) || "task".equals(type)) {
			objList = new ArrayList();
		} else {
			objList = objUtil.getObjectTypeList(dbm, Integer.parseInt(objectType));	
		}
		return objList;
	}

	/**
	 * 获得指示器分组类型列表
	 * 
	 */
	public List getGroupType(DBManager dbm, String type) throws SQLException, Exception {
		String objecttype = "-1";
		if (type != null) {
			if (type.equals("pf"))
				objecttype = "0";
			else if (type.equals("pj"))
				objecttype = "1";
			else if (type.equals("subpj"))
				objecttype = "3";
			else if (type.equals("opt"))
				objecttype = "4";
			else if (type.equals("phase"))
				objecttype = "21,22,23,24";
			else if (type.equals("task"))
				objecttype = "31,32";
		}
		// Returns one row per distinct sort group found for the object types, ordered by sorttype.
		StringBuffer sbSQL = new StringBuffer();
		sbSQL.append("select distinct ")
			 .append("(select distinct sortname from obj_indicator_sort where sorttype=a.sorttype and objecttype=a.objecttype) sortname,objecttype,sorttype ")
			 .append("from obj_indicator_cfg a ")
			 .append("where a.objecttype in (").append(objecttype).append(") ")
			 .append("order by sorttype");		
		Vector v = dbm.executeQueryVector3(sbSQL.toString());
		List vReturn = new ArrayList();
		if (v != null) {
			for (int i = 0; i < v.size(); i++) {
				Hashtable hRet = (Hashtable) v.get(i);
				// Groups named 成本 are dropped unless the cost module is present. Groups named 回款
				// are dropped unless the contract module is present.
				if (!GlobalVariable.hasCostModule() && hRet.get("SORTNAME").toString().equals("成本")) {
					continue;
				}
				if (!GlobalVariable.hasContractModule() && hRet.get("SORTNAME").toString().equals("回款")) {
					continue;
				}
				vReturn.add(hRet);
			}
		}
		return vReturn;
	}

	/**
	 * Replaces saved settings. Every category and object-type pair in valueList is cleared, then
	 * one row is inserted per value object.
	 */
	public void UpdateIndicator(DBManager dbm, Vector valueList,String userID) throws SQLException, Exception {
		List list = new ArrayList();
		// All deletes are queued before any insert. Because of this, when two value objects share
		// a category and object type, the later delete cannot remove a row inserted for the
		// earlier one.
		if (valueList.size() > 0) {
			for (int i = 0; i < valueList.size(); i++) {
				IndicatorsValuesVO ivv = (IndicatorsValuesVO) valueList.get(i);
				StringBuffer sbSQL = new StringBuffer();
				sbSQL.append("delete from obj_indicator_cfg where category=").append(ivv.getCategory())
					 .append(" and objecttype=").append(ivv.getObjecttype());
				list.add(sbSQL.toString());
			}
		}
		new IndicatorService(dbm);
		
		// Each insert stamps the row with the database sysdate and the numeric user id.
		if (valueList.size() > 0) {
			for (int i = 0; i < valueList.size(); i++) {
				IndicatorsValuesVO ivv = (IndicatorsValuesVO) valueList.get(i);
				StringBuffer sbSQL = new StringBuffer();
				sbSQL.append("insert into obj_indicator_cfg (")
					 .append("objecttype,category,sorttype,indextype,flag,upper,lower,")
					 .append("modifydate,modifyperson) values (")
					 .append(ivv.getObjecttype()).append(",")
					 .append(ivv.getCategory()).append(",")
					 .append(ivv.getSorttype()).append(",")
					 .append(ivv.getIndextype()).append(",")
					 .append(ivv.getRadiochoose()).append(",")
					 .append(ivv.getValueUpper()).append(",")
					 .append(ivv.getValueLower()).append(",")
					 .append("sysdate,")
					 .append(toNumericLiteral(userID)).append(")");
				list.add(sbSQL.toString());
			}
		}
		// The deletes and inserts run as one batch, in the order they were added.
		dbm.executeBatch(list);
	}

	// 恢复为默认配置（category=-1）中的上下限值
	public void setDefaultValue(DBManager dbm, Vector valueList,String userID) throws Exception {		
		// Resets upper and lower limits for each value object to the ones in the default category
		// -1.
		List list = new ArrayList();
		for (int i = 0; i < valueList.size(); i++) {
			IndicatorsValuesVO ivv = (IndicatorsValuesVO) valueList.get(i);
			StringBuffer sbSQL = new StringBuffer();
			// Each limit is read by a scalar subquery matching objecttype, sorttype and indextype
			// in category -1. If no default row matches, SQL sets that limit to null.
			sbSQL.append("update obj_indicator_cfg set upper=(select upper from obj_indicator_cfg ")
			     .append(" where category=-1 ").append(" and objecttype in(").append(ivv.getObjecttype()).append(") and sorttype=").append(ivv.getSorttype()).append(" and indextype=").append(ivv.getIndextype()).append("),")
				 .append("lower=(select lower from obj_indicator_cfg ")
				 .append(" where category=-1 ").append(" and objecttype in(").append(ivv.getObjecttype()).append(") and sorttype=").append(ivv.getSorttype()).append(" and indextype=").append(ivv.getIndextype()).append("),")
				 .append("modifydate=sysdate,modifyperson=").append(toNumericLiteral(userID)).append(" where category=").append(ivv.getCategory()).append(" and objecttype in(").append(ivv.getObjecttype()).append(") and sorttype=").append(ivv.getSorttype()).append(" and indextype=").append(ivv.getIndextype());				 
			list.add(sbSQL.toString());
		}
		dbm.executeBatch(list);
	}

	/**
	 * Turns a user id into a SQL number literal. Null becomes the literal null.
	 */
	private static String toNumericLiteral(String value) {
		if (value == null) {
			return "null";
		}
		// Surrounding spaces are trimmed; " 42 " yields "42". Text that is not a valid long throws
		// NumberFormatException before any statement is run.
		return String.valueOf(Long.parseLong(value.trim()));
	}
}
