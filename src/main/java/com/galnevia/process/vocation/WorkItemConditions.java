/*
 * Builds SQL where-clause fragments for work item lists, reading its inputs from the request's
 * data map. getWorkItemConForRel serves the relation view: it joins the relation condition, the
 * relation-view filter and the plain search condition into an inner clause, and the simple-object
 * outside condition into an outer clause. The filter methods must run before the search methods,
 * because a saved advanced filter merges its parsed entries into the shared searchCondition table
 * and writes outSide4SimpObj or timeStay back into data, which getSearchCondition and
 * getSearchCondition4Outside read afterwards. Simple objects and business objects take separate
 * branches, chosen by EntityUtils.isSimpleObject.
 */
package com.galnevia.process.vocation;

import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.EntityRelationMappingUtil;
import com.galnevia.business.utils.EntityUtils;
import com.galnevia.command.CommandRequest;
import com.galnevia.process.org.bean.DefaultVCComponent;
import com.galnevia.process.org.bean.VCAccessJoinSQL;
import com.galnevia.process.org.bean.VCEntityAccessChecker;
import com.galnevia.process.share.UserFilter;
import com.galnevia.process.system.workitem.SimpleObjectSearchConditionParser;
import com.galnevia.process.system.workitem.WorkItemSearchConditionParser;
import com.galnevia.process.system.workitem.beans.EntityFilterUtils;
import com.galnevia.process.system.workitem.vo.EntityFilter;
import com.galnevia.process.system.workitem.vo.EntityRelation;
import com.galnevia.process.workitem.config.WorkitemConfiguration;
import com.galnevia.process.workitem.tools.EntityFilterParser;
import com.galnevia.process.workitem.vo.WorkItem;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

public class WorkItemConditions {
	private DBManager dbm = null;

	private CommandRequest commandRequest = null;

	/**
	 * Map returned by commandRequest.getData(); the methods read keys such as objectID,
	 * searchCondition and searchByFilterid from it, and the filter methods also put
	 * outSide4SimpObj or timeStay into it.
	 */
	private HashMap data = null;

	public WorkItemConditions(DBManager dbm, CommandRequest commandRequest) {
		this.dbm = dbm;
		this.commandRequest = commandRequest;
		// Cached here because every helper method reads the fields, not parameters.
		data = commandRequest.getData();
	}

	public HashMap getWorkItemConForRel(DBManager dbm, CommandRequest commandRequest)
			throws SQLException, Exception {
		HashMap hashMap = new HashMap();

		// Replaces whatever the constructor stored with these arguments, so the helpers called
		// below work on this request.
		this.dbm = dbm;
		this.commandRequest = commandRequest;
		data = commandRequest.getData();

		// 组装where条件
		StringBuffer insideBuffer = new StringBuffer("");
		StringBuffer outsideBuffer = new StringBuffer("");

		// 将关联条件，过滤条件，普通搜索放入内嵌条件
		insideBuffer.append(getRelationCondition());
		// Must stay ahead of both search calls: for a saved filter it adds entries to
		// searchCondition and sets outSide4SimpObj in data.
		insideBuffer.append(getFilterConditionForRelationView());
		insideBuffer.append(getSearchCondition());
		// 简单对象的外嵌条件
		outsideBuffer.append(getSearchCondition4Outside());
		// Stored as StringBuffers; the caller turns them into strings with toString.
		hashMap.put("whereForInside", insideBuffer);
		hashMap.put("whereForOutside", outsideBuffer);

		return hashMap;
	}

	// 获取简单对象的外嵌where条件
	public String getSearchCondition4Outside() throws SQLException, Exception {
		StringBuffer buffer = new StringBuffer("");
		// Only simple objects get an outer condition; for business objects, or when no saved
		// filter set outSide4SimpObj, the result is an empty string.
		if (EntityUtils.isSimpleObject(Integer.parseInt(data.get("objectID").toString()))) {
			Hashtable hashtable = (Hashtable) data.get("outSide4SimpObj");
			if (hashtable != null) {
				EntityUtils.makeSearchCondition(hashtable, buffer);
			}
		}
		return buffer.toString();
	}

	// 获取where语句里面的搜索条件，以hash的方式存储
	public String getSearchCondition() throws SQLException, Exception {
		StringBuffer searchBuffer = new StringBuffer("");
		int objectID = Integer.parseInt(data.get("objectID").toString());
		Hashtable searchCondition = (Hashtable) data.get("searchCondition");
		// Overrides apply only to a simple object with a non-empty search table: a non-blank
		// where2 replaces the objstat entry, and a non-blank value under the key "(owner2"
		// replaces the "(owner" entry.
		if ((searchCondition != null) && (searchCondition.size() != 0)
				&& (EntityUtils.isSimpleObject(objectID))) {
			String where2 = (String) data.get("where2");
			if ((where2 != null) && (where2.trim().length() != 0)) {
				searchCondition.remove("objstat");
				searchCondition.put("objstat", data.get("where2"));
			}
			String owner2 = (String) data.get("(owner2");
			if ((owner2 != null) && (owner2.trim().length() != 0)) {
				searchCondition.remove("(owner");
				searchCondition.put("(owner", data.get("(owner2"));
			}
		}
		EntityUtils.makeSearchCondition(searchCondition, searchBuffer);
		return searchBuffer.toString();
	}

	// 列表视图下面的主对象过滤
	public String getFilterConditionForListView() throws SQLException, Exception {
		StringBuffer searchBuffer = new StringBuffer("");
		// A non-numeric user id or objectID makes parseInt throw NumberFormatException.
		int userID = Integer.parseInt(commandRequest.getUserInfo().getUserID());
		int objectID = Integer.parseInt(data.get("objectID").toString());
		Hashtable searchCondition = (Hashtable) data.get("searchCondition");

		UserFilter userFilter = new UserFilter();
		Hashtable memoryFilter = new Hashtable();

		int intFilterid = -1;
		String strFilterid = (String) data.get("searchByFilterid");
		String entityStat = "";
		// The marker "ralationobject" is mapped to -1; any other value must be numeric text, and a
		// missing key makes parseInt(null) throw.
		if (strFilterid != null && strFilterid.equals("ralationobject")) {
			strFilterid = "-1";
		}
		intFilterid = Integer.parseInt(strFilterid);
		// Reduces the id to a preset code; the branches below handle codes 0 to 3 for simple
		// objects and 0 to 5 for business objects, and any other code adds no preset condition.
		int entityFilter = EntityFilterParser.parseFilter(intFilterid, objectID);

		// 高级过滤条件(通过entityfilterid进来)
		if (intFilterid > 1000000) {
			// Ids above 1000000 are looked up as saved filters; when none is found, nothing is
			// merged, but the presets are still skipped below.
			EntityFilter filter = EntityFilterUtils.getFilter(dbm, intFilterid, objectID);
			if (filter != null) {
				if (EntityUtils.isSimpleObject(objectID)) {
					// 简单对象
					SimpleObjectSearchConditionParser conditionParser = new SimpleObjectSearchConditionParser(
							dbm, userID);
					Hashtable h = EntityUtils.parseFilterCondition(dbm, userID, filter,
							conditionParser);
					// searchCondition must be non-null here; saved-filter entries overwrite
					// same-named keys from the plain search.
					searchCondition.putAll(h);
					data.put("outSide4SimpObj", conditionParser.cond4Outside());

				} else {
					// 业务对象
					WorkItemSearchConditionParser conditonParser = new WorkItemSearchConditionParser(
							dbm, userID);
					Hashtable h = EntityUtils.parseFilterCondition(dbm, userID, filter,
							conditonParser);
					searchCondition.putAll(h);
					data.put("timeStay", conditonParser.getTimeStay());
				}
			}
			// Setting -1 makes every preset branch below miss and skips the lastaccessedUserFilter
			// call, so only the saved filter constrains the rows.
			entityFilter = -1;
		}

		if (EntityUtils.isSimpleObject(objectID)) {
			// 简单对象

			VCEntityAccessChecker checker = new VCEntityAccessChecker(dbm, objectID, userID);
			// Named-role access is checked against a.id and summed-role access against
			// a.departmentid; only the ACL column names are used, each compared with >0.
			VCAccessJoinSQL aclNamedRoleJoinSQL = checker.getNamedRoleCheckJoinSQL(
					DefaultVCComponent.getProperty(objectID), "a.id");
			VCAccessJoinSQL aclSumRoleJoinSQL = checker.getSumRoleCheckJoinSQL(
					DefaultVCComponent.getProperty(objectID), "a.departmentid");
			// Presets 0 and 1 test objstat against the status ids in WORKPROCESS_STAT rows of this
			// object with flag 2, with "not in" and "in" respectively.
			if (entityFilter == 0) {
				entityStat = " not in (select statid from WORKPROCESS_STAT where objectid = "
						+ objectID + " and flag = 2) ";
				// 没有项目条件时才加上权限条件
				if (searchCondition.get("projectID") == null) {
					// For userID 7 the text grows by " and (owner='7' or X>0  or Y>0 )", X and Y
					// being the two ACL column names.
					entityStat += " and (owner='" + userID + "'";
					entityStat += " or " + aclNamedRoleJoinSQL.getAclFieldName() + ">0 ";
					entityStat += " or " + aclSumRoleJoinSQL.getAclFieldName() + ">0 ";
					entityStat += ")";
				}
				memoryFilter.put("objstat", entityStat);
			} else if (entityFilter == 1) {
				entityStat = " in (select statid from WORKPROCESS_STAT where objectid = " + objectID
						+ " and flag = 2) ";
				if (searchCondition.get("projectID") == null) {
					entityStat += " and (owner='" + userID + "'";
					entityStat += " or " + aclNamedRoleJoinSQL.getAclFieldName() + ">0 ";
					entityStat += " or " + aclSumRoleJoinSQL.getAclFieldName() + ">0 ";
					entityStat += ")";
				}
				memoryFilter.put("objstat", entityStat);
			} else if (entityFilter == 2) {
				// The key is owner, so the value carries the owner test plus a further objstat
				// clause joined with "and".
				memoryFilter.put(
						"owner",
						" = '" + userID
								+ "' and objstat not in (select statid from WORKPROCESS_STAT where objectid = "
								+ objectID + " and flag = 2)");
			} else if (entityFilter == 3) {
				entityStat = " not in (select statid from WORKPROCESS_STAT where objectid = "
						+ objectID + " and flag = 2)";
				// Preset 3 keeps only the summed-role ACL test, without the owner or named-role
				// alternatives.
				entityStat += " and " + aclSumRoleJoinSQL.getAclFieldName() + ">0 ";
				memoryFilter.put("objstat", entityStat);
			}
		} else {
			// 业务对象
			VCAccessJoinSQL aclSumRoleJoinSQL = new VCEntityAccessChecker(dbm, objectID, userID)
					.getSumRoleCheckJoinSQL(DefaultVCComponent.getProperty(objectID),
							"a.departmentid");

			WorkitemConfiguration configuration = new WorkitemConfiguration();
			// Needed only by preset 5, which takes the system table name from it.
			WorkItem workitem = configuration.getWorkitem(objectID);
			// 所有的工作项
			if (entityFilter == 0) {
				// With a project condition, preset 0 adds nothing; without one the access clause
				// is stored under the key "1" so it reads as a "1 =1 and (...)" test that names no
				// status column.
				if (searchCondition.get("projectID") == null) {

					// In this view the access test also lets rows assigned to the user (assignto)
					// through.
					entityStat = " =1 and (owner = '" + userID + "'";
					entityStat += " or assignto = '" + userID + "'";
					entityStat += " or " + aclSumRoleJoinSQL.getAclFieldName() + ">0 ";
					entityStat += ")";
					memoryFilter.put("1", entityStat);
				}
			} else if (entityFilter == 1) {
				// 未关闭的工作项
				if (searchCondition.get("projectID") == null) {
					// Presets 1 and 2 always add the status test; the owner, assignto or ACL
					// clause is added only when searchCondition has no projectID.
					entityStat = " not in (select statid from WORKPROCESS_STAT where objectid = "
							+ objectID + " and flag = 2)";
					entityStat += " and (owner = '" + userID + "'";
					entityStat += " or assignto = '" + userID + "'";
					entityStat += " or " + aclSumRoleJoinSQL.getAclFieldName() + ">0 ";
					entityStat += " )";
				} else {
					entityStat = " not in (select statid from WORKPROCESS_STAT where objectid = "
							+ objectID + " and flag = 2)";
				}

				memoryFilter.put("objstat", entityStat);
			} else if (entityFilter == 2) {
				// 已关闭的工作项
				if (searchCondition.get("projectID") == null) {

					entityStat = " in (select statid from WORKPROCESS_STAT where objectid = "
							+ objectID + " and flag = 2)";
					entityStat += " and (owner = '" + userID + "'";
					entityStat += " or assignto = '" + userID + "'";
					entityStat += " or " + aclSumRoleJoinSQL.getAclFieldName() + ">0 ";
					entityStat += " )";
				} else {
					entityStat = " in (select statid from WORKPROCESS_STAT where objectid = "
							+ objectID + " and flag = 2)";
				}

				memoryFilter.put("objstat", entityStat);
			} else if (entityFilter == 3) {
				// 我申请的工作项
				memoryFilter.put(
						"owner",
						" = '" + userID
								+ "' and objstat not in (select statid from WORKPROCESS_STAT where objectid = "
								+ objectID + " and flag = 2)");
			} else if (entityFilter == 4) {
				// 我处理的工作项
				memoryFilter.put(
						"assignto",
						" = '" + userID
								+ "' and objstat not in (select statid from WORKPROCESS_STAT where objectid = "
								+ objectID + " and flag = 2)");
			} else if (entityFilter == 5) {
				// 我相关的工作项
				memoryFilter
						.put("1",
								" = 1"
										+ " and exists(select 1 from "
										+ workitem.getSysTableName()
										+ "_rec rec where rec.itemid=a.id and rec.opuser="
										+ userID
										+ ")"
										+ " and objstat not in (select statid from WORKPROCESS_STAT where objectid = "
										+ objectID + " and flag = 2)");
			}
		}

		// Runs only for preset ids; the key is "9" followed by objectID, so objectID 42 gives 942,
		// and objectID must be between 0 and 99999999 for the text to fit in an int.
		if (entityFilter >= 0) {
			userFilter.lastaccessedUserFilter(dbm, userID,
					Integer.parseInt("9" + objectID), strFilterid);
		}

		// Every branch puts at most one entry, so the preset contributes a single condition or
		// none.
		EntityUtils.makeSearchCondition(memoryFilter, searchBuffer);
		return searchBuffer.toString();
	}

	// 关联视图下面的主对象过滤
	public String getFilterConditionForRelationView() throws SQLException, Exception {
		StringBuffer searchBuffer = new StringBuffer("");
		int userID = Integer.parseInt(commandRequest.getUserInfo().getUserID());
		int objectID = Integer.parseInt(data.get("objectID").toString());
		Hashtable searchCondition = (Hashtable) data.get("searchCondition");

		UserFilter userFilter = new UserFilter();
		Hashtable memoryFilter = new Hashtable();

		int intFilterid = -1;
		String strFilterid = (String) data.get("searchByFilterid");
		String entityStat = "";
		if (strFilterid != null && strFilterid.equals("ralationobject")) {
			strFilterid = "-1";
		}
		intFilterid = Integer.parseInt(strFilterid);
		int entityFilter = EntityFilterParser.parseFilter(intFilterid, objectID);

		// 高级过滤条件(通过entityfilterid进来)
		if (intFilterid > 1000000) {
			EntityFilter filter = EntityFilterUtils.getFilter(dbm, intFilterid, objectID);
			if (filter != null) {
				if (EntityUtils.isSimpleObject(objectID)) {
					// 简单对象
					SimpleObjectSearchConditionParser conditionParser = new SimpleObjectSearchConditionParser(
							dbm, userID);
					Hashtable h = EntityUtils.parseFilterCondition(dbm, userID, filter,
							conditionParser);
					searchCondition.putAll(h);
					data.put("outSide4SimpObj", conditionParser.cond4Outside());

				} else {
					// 业务对象
					WorkItemSearchConditionParser conditonParser = new WorkItemSearchConditionParser(
							dbm, userID);
					Hashtable h = EntityUtils.parseFilterCondition(dbm, userID, filter,
							conditonParser);
					searchCondition.putAll(h);
					data.put("timeStay", conditonParser.getTimeStay());
				}
			}
			entityFilter = -1;
		}

		// The simple-object branch matches the list view's clause for clause.
		if (EntityUtils.isSimpleObject(objectID)) {
			// 简单对象

			VCEntityAccessChecker checker = new VCEntityAccessChecker(dbm, objectID, userID);
			VCAccessJoinSQL aclNamedRoleJoinSQL = checker.getNamedRoleCheckJoinSQL(
					DefaultVCComponent.getProperty(objectID), "a.id");
			VCAccessJoinSQL aclSumRoleJoinSQL = checker.getSumRoleCheckJoinSQL(
					DefaultVCComponent.getProperty(objectID), "a.departmentid");
			if (entityFilter == 0) {
				entityStat = " not in (select statid from WORKPROCESS_STAT where objectid = "
						+ objectID + " and flag = 2) ";
				// 没有项目条件时才加上权限条件
				if (searchCondition.get("projectID") == null) {
					entityStat += " and (owner='" + userID + "'";
					entityStat += " or " + aclNamedRoleJoinSQL.getAclFieldName() + ">0 ";
					entityStat += " or " + aclSumRoleJoinSQL.getAclFieldName() + ">0 ";
					entityStat += ")";
				}
				memoryFilter.put("objstat", entityStat);
			} else if (entityFilter == 1) {
				entityStat = " in (select statid from WORKPROCESS_STAT where objectid = " + objectID
						+ " and flag = 2) ";
				if (searchCondition.get("projectID") == null) {
					entityStat += " and (owner='" + userID + "'";
					entityStat += " or " + aclNamedRoleJoinSQL.getAclFieldName() + ">0 ";
					entityStat += " or " + aclSumRoleJoinSQL.getAclFieldName() + ">0 ";
					entityStat += ")";
				}
				memoryFilter.put("objstat", entityStat);
			} else if (entityFilter == 2) {
				memoryFilter.put(
						"owner",
						" = '" + userID
								+ "' and objstat not in (select statid from WORKPROCESS_STAT where objectid = "
								+ objectID + " and flag = 2)");
			} else if (entityFilter == 3) {
				entityStat = " not in (select statid from WORKPROCESS_STAT where objectid = "
						+ objectID + " and flag = 2)";
				entityStat += " and " + aclSumRoleJoinSQL.getAclFieldName() + ">0 ";
				memoryFilter.put("objstat", entityStat);
			}
		} else {
			// 业务对象
			WorkitemConfiguration configuration = new WorkitemConfiguration();
			// Used only by preset 5, whose exists test looks in the table named getSysTableName()
			// plus "_rec" for a row with rec.itemid=a.id and rec.opuser equal to the user.
			WorkItem workitem = configuration.getWorkitem(objectID);

			// In this view preset 0 adds no condition, so every row passes this filter.
			if (entityFilter == 0) {
				// 所有的工作项不附加条件
			} else if (entityFilter == 1) {
				// 未关闭的工作项
				memoryFilter.put("objstat",
						" not in (select statid from WORKPROCESS_STAT where objectid = " + objectID
								+ " and flag = 2)");
			} else if (entityFilter == 2) {
				// 已关闭的工作项
				memoryFilter.put("objstat",
						" in (select statid from WORKPROCESS_STAT where objectid = " + objectID
								+ " and flag = 2)");
			} else if (entityFilter == 3) {
				// 我申请的工作项
				memoryFilter.put(
						"owner",
						" = '" + userID
								+ "' and objstat not in (select statid from WORKPROCESS_STAT where objectid = "
								+ objectID + " and flag = 2)");
			} else if (entityFilter == 4) {
				// 我处理的工作项
				memoryFilter.put(
						"assignto",
						" = '" + userID
								+ "' and objstat not in (select statid from WORKPROCESS_STAT where objectid = "
								+ objectID + " and flag = 2)");
			} else if (entityFilter == 5) {
				// 我相关的工作项
				memoryFilter
						.put("1",
								" = 1"
										+ " and exists(select 1 from "
										+ workitem.getSysTableName()
										+ "_rec rec where rec.itemid=a.id and rec.opuser="
										+ userID
										+ ")"
										+ " and objstat not in (select statid from WORKPROCESS_STAT where objectid = "
										+ objectID + " and flag = 2)");
			}
		}

		if (entityFilter >= 0) {
			userFilter.lastaccessedUserFilter(dbm, userID,
					Integer.parseInt("9" + objectID), strFilterid);
		}

		EntityUtils.makeSearchCondition(memoryFilter, searchBuffer);
		return searchBuffer.toString();
	}

	// 关联条件

	public String getRelationCondition() throws Exception {
		// Requires loadmenudata, objectID, rid, iid and isMainEntity in data: a missing one makes
		// equals, toString or parseInt throw. Only when loadmenudata is "1" is anything appended.
		StringBuffer searchBuffer = new StringBuffer("");

		String loadmenudata = (String) data.get("loadmenudata");// 是否从关联进入
		int objectID = Integer.parseInt(data.get("objectID").toString());
		int rid = Integer.parseInt(data.get("rid").toString());
		int iid = Integer.parseInt(data.get("iid").toString());
		String isMainEntity = data.get("isMainEntity").toString(); // 是否主对象关联从对象

		// 关联进入时需要其它条件
		if (loadmenudata.equals("1")) {
			Vector relationVec = EntityRelationMappingUtil
					.getRelationInfo(dbm, rid + "");

			// An unknown relation id yields an empty vector and no condition.
			if (relationVec != null && relationVec.size() != 0) {
				Hashtable relationTemp = (Hashtable) relationVec.get(0);
				// Uses only the first row and reads its type under the key RELATIONTYPE.
				String strRType = relationTemp.get("relationType".toUpperCase()).toString();// 关联关系类型

				// For type 1, isMainEntity "0" takes the SQL from getRelationEntitySQL; otherwise
				// the b column named by the relation's property must equal the iid text, so
				// property P with iid 15 appends " and b.P=15". The relation object must be
				// present in data.
				if ("1".equals(strRType)) {
					EntityRelation relation = (EntityRelation) data.get("relation");
					if ("0".equals(isMainEntity)) {
						searchBuffer
								.append(" and "
										+ EntityRelationMappingUtil
												.getRelationEntitySQL(dbm, String.valueOf(rid),
														String.valueOf(iid),
														String.valueOf(objectID),
														relation.getRPropName()));
					} else {
						String connId = (String) data.get("iid");
						searchBuffer.append(" and b.").append(relation.getRPropName()).append("=")
								.append(connId);
					}
				} else {
					// Other types pass the relation id, item id, object id and isMainEntity as
					// strings to getMainEntityRelationIDSql.
					String strRTable = "" + rid; // RelationID

					String relSql = EntityRelationMappingUtil.getMainEntityRelationIDSql(dbm,
							strRTable, iid + "", objectID + "", isMainEntity);

					// An empty lookup becomes 1=2 so no row matches, instead of leaving the list
					// unfiltered by relation.
					if (relSql == null || relSql.trim().length() == 0) {
						searchBuffer.append(" and ").append("1=2");

					} else {
						searchBuffer.append(" and ").append(relSql);
					}
				}
			}

		}
		return searchBuffer.toString();
	}

}
