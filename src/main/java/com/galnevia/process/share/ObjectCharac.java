/*
 * Reads and writes object characteristic values in the obj_charac table, and builds SQL search
 * fragments from them. Form parameters named charac_<type>_<id> are parsed into TeamCharacVO
 * objects. addCharac writes that list back by replacing every row for one object and module inside
 * one transaction. getSearchCharacSql turns user criteria into extra "and ... in (...)"
 * conditions, one for each criterion that has a value. Text values placed into SQL pass through
 * escapeSql.
 */
package com.galnevia.process.share;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.process.resource.vo.TeamCharacVO;
import com.galnevia.process.share.dao.CharacDAO;
import com.galnevia.web.action.UserInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * 对象特性(obj_charac表)
 * 
 */
public class ObjectCharac {

	/** 写入log */
	private static ILogger log = LoggerManager.getInstance().create(
			ObjectCharac.class.getName());

	/**
	 * 取得对应对象特性
	 * 
	 * @param modulename
	 *            对象名(工作计划、工作包、任务、用户等)
	 * @param objectid
	 *            对象ID
	 * @param dbm
	 *            数据库操作
	 * @return ArrayList<TeamCharacVO>
	 */
	public static ArrayList getObjCharac(String modulename, int objectid,
			DBManager dbm) {
		// Delegates with a null dictionary map, so the result is whatever CharacDAO.getTrait
		// returns for a null map.
		return getObjCharac(modulename, objectid, dbm, null);
	}

	/**
	 * 取得对应对象特性
	 * 
	 * @param modulename
	 *            对象名(工作计划、工作包、任务、用户等)
	 * @param objectid
	 *            对象ID
	 * @param dbm
	 *            数据库操作
	 * @return ArrayList<TeamCharacVO>
	 */
	public static ArrayList getObjCharac(String modulename, int objectid,
			DBManager dbm, Map dictionaryMap) {

		ArrayList obj_charac = null;

		String tablename = "obj_charac";

		// The clause ends with "characid=" and no value. It is handed to CharacDAO.getTrait
		// together with the module name and object id rather than run as it stands.
		String keyvalue = "where objectid=" + objectid + " and modulename='"
				+ escapeSql(modulename) + "' and characid=";

		try {
			obj_charac = new CharacDAO().getTrait(dbm, modulename, objectid,
					tablename, keyvalue, dictionaryMap);
		} catch (Exception e) {
			// Errors are logged at info level and swallowed. The caller then gets null instead of
			// a list.
			log.info(e.toString());
		}

		return obj_charac;
	}

	/**
	 * 取得对应对象特性
	 * 
	 * @param modulename
	 *            对象名(工作计划、工作包、任务、用户等)
	 * @param objectid
	 *            对象ID
	 * @param dbm
	 *            数据库操作
	 * @param characFilter
	 *            设置特性过滤条件，结尾无“,”
	 * @return ArrayList<TeamCharacVO>
	 */
	public static ArrayList getObjCharac(String modulename, int objectid,
			DBManager dbm, Map dictionaryMap, String characFilter) {

		ArrayList obj_charac = null;
		String tablename = "obj_charac";
		String keyvalue = "where objectid=" + objectid + " and modulename='"
				+ escapeSql(modulename) + "' and characid=";

		try {
			// This overload differs only by passing characFilter through to the DAO. Its
			// documentation says that filter must not end with a comma.
			obj_charac = new CharacDAO().getTrait(dbm, modulename, objectid,
					tablename, keyvalue, dictionaryMap, characFilter);
		} catch (Exception e) {
			log.info(e.toString());
		}

		return obj_charac;
	}

	/**
	 * 提取页面的CAHRAC参数
	 * 
	 * @param request
	 * @param userInfo
	 * @return TeamCharacVO的List
	 */
	public static List getCharacListFromRequest(HttpServletRequest request,
			UserInfo userInfo) {
		Enumeration enumeration = request.getParameterNames();
		List characList = new ArrayList();
		while (enumeration.hasMoreElements()) {
			String parName = (String) enumeration.nextElement();

			// Only parameters whose first underscore part is "charac" are used, and their third
			// part must be a number. For example, charac_I_12 with value "5" gives characID 12,
			// type "I" and intValue 5. Any type letter not handled below yields an object with
			// only its id, type and modifying user set.
			String[] nameParts = parName.split("_");
			if (nameParts[0].equals("charac")) {
				TeamCharacVO teamCharacVO = new TeamCharacVO();
				teamCharacVO.setCharacID(Integer.parseInt(nameParts[2]));
				teamCharacVO.setModifyPerson(Integer.parseInt(userInfo
						.getUserID()));

				teamCharacVO.setType(nameParts[1]);
				if (nameParts[1].equals("S") || nameParts[1].equals("T")) {
					teamCharacVO.setStringValue(request.getParameter(parName));
				}

				else if (nameParts[1].equals("I")) {
					if (request.getParameter(parName) == null
							|| request.getParameter(parName).equals("")) {
						// A missing or empty integer field is stored as 0. That is also the value
						// getSearchCharacSql treats as "no criterion".
						teamCharacVO.setIntValue(0);
					} else {
						teamCharacVO.setIntValue(Integer.parseInt(request
								.getParameter(parName)));
					}
				} else if (nameParts[1].equals("D")) {

					teamCharacVO.setDateTimeValue(request.getParameter(parName));
				} else if (nameParts[1].equals("L")) {
					// Every selected value is joined with "_". For example, a multi-select posting
					// 3 and 7 gives "3_7"; a single value is kept as it is.
					String columnValue = "";
					String parameterValues[] = request.getParameterValues(
							parName);
					for (int i = 0; i < parameterValues.length; i++) {
						if (columnValue.equals("")) {
							columnValue = parameterValues[i];
						} else {
							columnValue += "_" + parameterValues[i];
						}
					}
					teamCharacVO.setCharacValueID(columnValue);
				} else if (nameParts[1].equals("C")) {
					String columnValue = "";
					String parameterValues[] = request.getParameterValues(
							parName);
					for (int i = 0; i < parameterValues.length; i++) {
						if (columnValue.equals("")) {
							columnValue = parameterValues[i];
						} else {
							columnValue += "_" + parameterValues[i];
						}
					}
					teamCharacVO.setCharacValueID(columnValue);
				}
				// Each matching parameter adds exactly one object, in the order the request
				// enumerates its parameter names.
				characList.add(teamCharacVO);
			}
		}
		return characList;
	}

	/**
	 * 更新特性表
	 * 
	 * @param modulename
	 *            模块名称
	 * @param objectId
	 *            模块ID
	 * @param charactList
	 *            需要写入的特性表数据
	 * @throws Exception
	 */
	public static void addCharac(String modulename, long objectId,
			List charactList, DBManager dbm) throws Exception {
		Date now = Calendar.getInstance().getTime();
		// A null list fails before anything is changed. An empty list deletes every existing row
		// for the object and inserts none.
		if (charactList == null) {
			throw new Exception("特性列表为空");
		}

		// Auto-commit is switched off so that the delete and all the inserts commit together at
		// the end. The stored rows are then either the full new set or unchanged.
		dbm.setAutoCommit(false);
		// 删除原有特性数据
		String delSql = "delete obj_charac where objectid=" + objectId
				+ " and modulename='" + escapeSql(modulename) + "'";
		dbm.delete(delSql);

		for (int i = 0; i < charactList.size(); i++) {
			TeamCharacVO teamCharacVO = (TeamCharacVO) charactList.get(i);
			StringBuffer sqlBuffer = new StringBuffer();
			String timeConverted = null;
			// getDateTimeValue must not be null here. When it is empty, timeConverted stays null
			// and is appended unquoted, so the column receives SQL NULL.
			if (!teamCharacVO.getDateTimeValue().equals("")) {
				timeConverted = DateUtil.convertDate(escapeSql(teamCharacVO
						.getDateTimeValue()))
						+ "";
			}
			// The converted date and the current time are appended without quotes, because
			// DateUtil.convertDate produces the value text as it must appear in the statement. All
			// other values are quoted, and their text is escaped.
			sqlBuffer.append(
					"insert into obj_charac(modulename,objectid,characid,stringvalue,")
					.append(
							"intvalue,datetimevalue,characvalueid,modifydate,modifyperson,remark) ")
					.append("values('" + escapeSql(modulename) + "','").append(objectId)
					.append("','").append(teamCharacVO.getCharacID()).append(
							"','").append(escapeSql(teamCharacVO.getStringValue()))
					.append("','").append(teamCharacVO.getIntValue()).append(
							"',").append(timeConverted).append(",'").append(
									escapeSql(teamCharacVO.getCharacValueID())).append("',").append(
											DateUtil.convertDate(now)).append(",'").append(
													teamCharacVO.getModifyPerson()).append("','").append(
															escapeSql(teamCharacVO.getRemark()))
															.append("')");
			try {
				dbm.insert(sqlBuffer.toString());
			} catch (Exception e) {
				log.error(e.getMessage());
				throw new Exception(e.getMessage());
			}
		}
		// Reached only after every insert has succeeded. Auto-commit is then restored for later
		// users of the same DBManager.
		dbm.commit();
		dbm.setAutoCommit(true);
	}

	/**
	 * 附加查询的特性SQL语句
	 * 
	 * @param idName
	 *            主表主键名
	 * @param tableName
	 *            主表名
	 * @param shortName
	 *            模块名
	 * @param characList
	 *            特性查询List
	 * @return sql特性部分SQL
	 */
	public static String getSearchCharacSql(String idName, String tableName,
			String shortName, List characList) {
		// Uses the default table obj_charac and its objectid column as the link to the main
		// table's key.
		return getSearchCharacSql(idName, tableName, "obj_charac", "objectid",
				shortName, characList);
	}

	/**
	 * 附加查询的特性SQL语句（模糊查询）
	 * 
	 * @param tableName
	 *            主表名
	 * @param idName
	 *            主表关联键字段(在3代表cfg_charac.TableIDNames)
	 * @param objCharacTable
	 *            对象特性表(表名obj_charac)
	 * @param objCharacIDName
	 *            字段名(表名obj_charac字段objectid)
	 * @param shortName
	 *            模块名(在3代表cfg_charac.ModuleName)
	 * @param characList
	 *            用户查询的特性列表
	 * @return 特性查询SQL语句
	 */
	public static String getSearchCharacSql(String idName, String tableName,
			String objCharacTable, String objCharacIDName, String shortName,
			List characList) {
		StringBuffer sql = new StringBuffer();
		StringBuffer subSQL = new StringBuffer();

		// The subquery pairs every main-table key with every characteristic whose moduleName
		// contains shortName. It then left joins the stored values, so objects without a stored
		// value still appear, with a null int read as '0'. The subquery is built once and copied
		// in front of each criterion.
		subSQL.append(" and " + idName + " in (select " + idName
				+ " from (")
				.append("select cfg." + idName
						+ ",charaID,stringValue,nvl(intValue,'0') as intValue,datetimeValue,characValueID")
						.append(
								" from (select "
										+ idName
										+ ",charaID from "
										+ tableName
										+ ",cfg_charac")
										.append(" where  moduleName like '%" + escapeSql(shortName) + "%') cfg").append(
												" left join " + objCharacTable
												+ " c").append(
												" on cfg.charaID = c.characID and cfg."
												+ idName + " = c."
												+ objCharacIDName + ")")
												.append(" where 1 = 1");
		if (!characList.isEmpty()) {
			for (int i = 0; i < characList.size(); i++) {
				DateUtil dateUtil = new DateUtil();
				TeamCharacVO teamCharacVO = (TeamCharacVO) characList.get(i);
				// Criteria with no value are skipped. For type I, 0 counts as no value, so
				// searching for 0 is not possible. A list left at its blank option (-32767) has no value.
				if ((teamCharacVO.getType().equals("S") || teamCharacVO
						.getType().equals("T"))
						&& teamCharacVO.getStringValue() != null
						&& !teamCharacVO.getStringValue().equals("")) {
					// Each criterion with a value appends its own "and idName in (...)" block, so
					// a row must satisfy all criteria. An empty list, or one where no criterion
					// has a value, returns an empty string.
					sql.append(subSQL.toString());
					sql.append(" and (charaID = "
							+ teamCharacVO.getCharacID());
					sql.append(" and stringValue like '%"
							+ escapeSql(teamCharacVO.getStringValue().trim()) + "%'))");
				} else if (teamCharacVO.getType().equals("I")
						&& teamCharacVO.getIntValue() != 0) {
					sql.append(subSQL.toString());
					sql.append(" and (charaID = "
							+ teamCharacVO.getCharacID());
					sql.append(" and intValue = "
							+ teamCharacVO.getIntValue() + "))");
				} else if (teamCharacVO.getType().equals("D")
						&& teamCharacVO.getDateTimeValue() != null
						&& !teamCharacVO.getDateTimeValue().equals("")) {
					sql.append(subSQL.toString());
					sql.append(" and (charaID = "
							+ teamCharacVO.getCharacID());
					// Both sides are cut to yyyy-MM-dd, so the comparison matches on the calendar
					// day and ignores the time of day.
					sql
					.append(" and to_date(to_char(datetimeValue,'yyyy-MM-dd'),'yyyy-MM-dd') ")
					.append(
							"=to_date(to_char("
									+ DateUtil.convertDate(escapeSql(teamCharacVO
											.getDateTimeValue()))
											+ ",'yyyy-MM-dd'),'yyyy-MM-dd')))");
				} else if (teamCharacVO.getType().equals("L")
						&& teamCharacVO.getCharacValueID() != null
						&& !teamCharacVO.getCharacValueID().equals("")
						&& !teamCharacVO.getCharacValueID().equals("-32767")) {
					sql.append(subSQL.toString());
					sql.append(" and (charaID = "
							+ teamCharacVO.getCharacID());
					sql.append(" and characValueID = '"
							+ escapeSql(teamCharacVO.getCharacValueID()) + "'))");
				} else if (teamCharacVO.getType().equals("C")
						&& teamCharacVO.getCharacValueID() != null
						&& !teamCharacVO.getCharacValueID().equals("")
						&& !teamCharacVO.getCharacValueID().equals("-32767")) {
					sql.append(subSQL.toString());
					// The criterion is a "_"-joined id list, as built from a multi-select. Each id
					// must appear in the stored list.
					String id[] = escapeSql(teamCharacVO.getCharacValueID()).split("_");
					sql.append(" and (charaID = "
							+ teamCharacVO.getCharacID());
					// The four patterns match the id as the first, a middle, the last or the only
					// element of the stored "_"-joined list. The escape makes "_" literal instead
					// of a wildcard. For example, a search for "3_7" matches a stored "7_3_9",
					// because 7 matches "7\_%" and 3 matches "%\_3\_%", but a stored "73" does not
					// match.
					for (int j = 0; j < id.length; j++) {
						// 检查特性是否相包等
						sql.append(" and (characValueID like '" + id[j]
								+ "\\_%' escape '\\'");
						sql.append(" or characValueID like '%\\_" + id[j]
								+ "\\_%' escape '\\'");
						sql.append(" or characValueID like '%\\_" + id[j]
								+ "' escape '\\'");
						sql.append(" or characValueID = '" + id[j]
								+ "')");
					}
					sql.append("))");
				}
			}
		}
		return sql.toString();
	}

	/** 转义SQL字符串中的单引号 */
	private static String escapeSql(String value) {
		// Doubles each single quote, for example it's becomes it''s, so the value stays inside its
		// SQL string literal. Null is returned as null.
		return value == null ? null : value.replace("'", "''");
	}
}
