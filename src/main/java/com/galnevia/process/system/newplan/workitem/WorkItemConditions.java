/*
 * Builds the SQL condition fragments used to list a work item entity in a relation view, using the
 * request's data map. The constructor and getWorkItemConForRel bind a DBManager and CommandRequest
 * to the fields. Every other method then reads objectID, searchCondition, searchByFilterid and
 * related keys from that map. The filter methods also write back into the map: they merge
 * custom-filter entries into searchCondition and store outSide4SimpObj or timeStay.
 * getWorkItemConForRel chains the relation, built-in filter and plain search fragments into an
 * inner clause and builds a separate outer clause for simple entities.
 */
package com.galnevia.process.system.newplan.workitem;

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

	/**
	 * These fields are shared by all methods and are replaced on every getWorkItemConForRel call,
	 * so the instance always reflects the last request it was given.
	 */
	private DBManager dbm = null;
	private CommandRequest commandRequest = null;
	/**
	 * This holds what commandRequest.getData() returned, and the filter methods put
	 * outSide4SimpObj and timeStay into it for later readers.
	 */
	private HashMap data = null;

	public WorkItemConditions(DBManager dbm, CommandRequest commandRequest) {
		this.dbm = dbm;
		this.commandRequest = commandRequest;
		this.data = commandRequest.getData();
	}

	/**
	 * Call order matters. getFilterConditionForRelationView may merge a custom filter into
	 * searchCondition and store outSide4SimpObj, so it must run before getSearchCondition and
	 * getSearchCondition4Outside, which read those values.
	 */
	public HashMap getWorkItemConForRel(DBManager dbm,
			CommandRequest commandRequest) throws SQLException, Exception {
		HashMap condMap = new HashMap();
		// This rebinds the fields to the arguments, overriding whatever the constructor set.
		this.dbm = dbm;
		this.commandRequest = commandRequest;
		this.data = commandRequest.getData();
		StringBuffer whereForInside = new StringBuffer("");
		StringBuffer whereForOutside = new StringBuffer("");
		// 获取关联关系中的主子实体关系
		whereForInside.append(getRelationCondition());
		/* 获取系统内置过滤条件 */
		whereForInside.append(getFilterConditionForRelationView());
		/* 普通查询条件 */
		whereForInside.append(getSearchCondition());

		whereForOutside.append(getSearchCondition4Outside());

		// The map holds the StringBuffers themselves, so callers get the SQL text with toString().
		condMap.put("whereForInside", whereForInside);
		condMap.put("whereForOutside", whereForOutside);

		return condMap;
	}

	/**
	 * Only simple entities get an outer condition, built from the outSide4SimpObj table that a
	 * custom filter left in data. For other entities, or when no such table exists, the method
	 * returns an empty string.
	 */
	public String getSearchCondition4Outside() throws SQLException, Exception {

		StringBuffer tmpAppend = new StringBuffer("");
		int objectID = Integer.parseInt(this.data.get("objectID").toString());

		if (EntityUtils.isSimpleObject(objectID)) {
			Hashtable outSide4SimpObj = (Hashtable) this.data
					.get("outSide4SimpObj");
			if (outSide4SimpObj != null) {
				EntityUtils.makeSearchCondition(outSide4SimpObj, tmpAppend);
			}
		}

		return tmpAppend.toString();
	}

	/**
	 * This converts the request's searchCondition table to SQL. For a simple entity, a non-blank
	 * where2 replaces the objstat entry and a non-blank (owner2 replaces the (owner entry. The
	 * table is changed in place, so these replacements stay in data.
	 */
	public String getSearchCondition() throws SQLException, Exception {
		StringBuffer tmpAppend = new StringBuffer("");
		int objectID = Integer.parseInt(this.data.get("objectID").toString());
		Hashtable searchCondition = (Hashtable) this.data
				.get("searchCondition");

		// Overrides apply only to a non-empty table. An absent or empty table goes to
		// makeSearchCondition unchanged.
		if (searchCondition != null && searchCondition.size() != 0) {
			// 复杂实体和简单实体的where2等都存储在where2中
			if (EntityUtils.isSimpleObject(objectID)) {
				// 简单实体的where2默认从where2中获取的字符，自带“(owner',则objstat不会进行查询，加上此处后
				// 解析处理为where = objstat的形式
				String where = (String) this.data.get("where2");
				if (where != null && where.trim().length() != 0) {
					searchCondition.remove("objstat");
					searchCondition.put("objstat", this.data.get("where2"));
				}
				String owner = (String) this.data.get("(owner2");
				if (owner != null && owner.trim().length() != 0) {
					searchCondition.remove("(owner");
					searchCondition.put("(owner", this.data.get("(owner2"));
				}
			}
		}
		EntityUtils.makeSearchCondition(searchCondition, tmpAppend);
		return tmpAppend.toString();
	}

	/**
	 * 内建过滤条件
	 */
	public String getFilterConditionForListView() throws SQLException,
			Exception {
		// This follows the same flow as getFilterConditionForRelationView, with one difference for
		// complex entities. When searchCondition has no projectID, cases 0 to 2 also restrict rows
		// to those the user owns, is assigned, or reaches through the department-role ACL column.
		// The relation view applies none of these restrictions.
		StringBuffer tmpAppend = new StringBuffer("");
		int userID = Integer.parseInt(commandRequest.getUserInfo().getUserID());
		int objectID = Integer.parseInt(data.get("objectID").toString());
		Hashtable searchCondition = (Hashtable) data.get("searchCondition"); // 普通查询信息
		UserFilter usfilter = new UserFilter();
		Hashtable sysconds = new Hashtable(); // 系统默认的查询条件，查询删除状态等
		String searchByFilterid = (String) data.get("searchByFilterid");// 系统内置的过滤器类型
		// ralationobject is mapped to -1 so parseInt succeeds. A missing searchByFilterid makes
		// parseInt throw NumberFormatException.
		if (searchByFilterid != null && searchByFilterid.equals("ralationobject")) {
			searchByFilterid = "-1";
		}

		int filterid = Integer.parseInt(searchByFilterid);
		int childIndex = EntityFilterParser.parseFilter(filterid, objectID);
		// 自定义的过滤器 以一百万以上为自定义过滤器
		if (filterid > 1000000) {
			// An unknown filter id leaves searchCondition untouched, but childIndex is still
			// forced to -1 below.
			EntityFilter filter = EntityFilterUtils.getFilter(dbm, filterid,
					objectID);
			if (filter != null) {
				// 用户自定义的过滤条件
				if (EntityUtils.isSimpleObject(objectID)) {
					SimpleObjectSearchConditionParser parser = new SimpleObjectSearchConditionParser(
							dbm, userID);
					searchCondition.putAll(EntityUtils.parseFilterCondition(
							dbm, userID, filter, parser));
					data.put("outSide4SimpObj", parser.cond4Outside());
				} else {
					WorkItemSearchConditionParser parser = new WorkItemSearchConditionParser(
							dbm, userID);
					searchCondition.putAll(EntityUtils.parseFilterCondition(
							dbm, userID, filter, parser));
					data.put("timeStay", parser.getTimeStay());
				}
			}
			childIndex = -1; // 对childindex进行再次赋值，否则在下面会判断错误
		}

		// 简单实体的过滤条件
		if (EntityUtils.isSimpleObject(objectID)) {
			//命名角色权限检测
			VCEntityAccessChecker vcpc = new VCEntityAccessChecker(dbm,
					objectID, userID);
			// Only the ACL column names of these join objects are used. Each column is compared
			// with >0 as an alternative to ownership.
			VCAccessJoinSQL VCAccess = vcpc.getNamedRoleCheckJoinSQL(
					DefaultVCComponent.getProperty(objectID), "a.id");
			// 部门角色权限检测
			VCAccessJoinSQL VCAccess2 = vcpc.getSumRoleCheckJoinSQL(
					DefaultVCComponent.getProperty(objectID), "a.departmentid");
			// 如果是“我的”过滤器，直接进行判断，没有单独的表存，所以自行查询。
			if (childIndex == 0) {
				String objstat = " not in (select statid from WORKPROCESS_STAT where objectid = "
						+ objectID + " and flag = 2) ";
				// 加上agile的查询限制，如果是context查询，不进行内置查询
				if (searchCondition.get("projectID") == null) {
					// 实体的owner = 用户
					objstat += " and (owner='" + userID + "'";
					// 命名角色权限检测
					objstat += " or " + VCAccess.getAclFieldName() + ">0 ";
					// 部门角色权限检测
					objstat += " or " + VCAccess2.getAclFieldName() + ">0 ";
					objstat += ")";
				}
				sysconds.put("objstat", objstat);
			} else if (childIndex == 1) {
				// 我的记录
				String objstat = " in (select statid from WORKPROCESS_STAT where objectid = "
						+ objectID + " and flag = 2) ";
				// 加上agile的查询限制，如果是context查询，不进行内置查询
				if (searchCondition.get("projectID") == null) {
					objstat += " and (owner='" + userID + "'";
					// 命名角色权限检测
					objstat += " or " + VCAccess.getAclFieldName() + ">0 ";
					// 部门角色权限检测
					objstat += " or " + VCAccess2.getAclFieldName() + ">0 ";
					objstat += ")";
				}
				sysconds.put("objstat", objstat);
			} else if (childIndex == 2) {
				sysconds.put(
						"owner",
						" = '"
								+ userID
								+ "' and objstat not in (select statid from WORKPROCESS_STAT where objectid = "
								+ objectID + " and flag = 2)");
			} else if (childIndex == 3) {
				// 共享给我的
				String objstat = " not in (select statid from WORKPROCESS_STAT where objectid = "
						+ objectID + " and flag = 2)";
				sysconds.put("objstat", objstat + " and " + VCAccess2.getAclFieldName() + ">0 ");
			}
		} else {
			// 可以得到系统管理里实体的定义信息
			VCEntityAccessChecker vcpc = new VCEntityAccessChecker(dbm,
					objectID, userID);
			// Complex entities use only the department-role check, combined with owner and
			// assignto.
			VCAccessJoinSQL VCAccess = vcpc.getSumRoleCheckJoinSQL(
					DefaultVCComponent.getProperty(objectID), "a.departmentid");
			WorkitemConfiguration wc = new WorkitemConfiguration();
			WorkItem workItem = wc.getWorkitem(objectID);
			// 复杂实体
			if (childIndex == 0) {
				// 我的
				if (searchCondition.get("projectID") == null) {
					// The key "1" carries a value starting with " =1", so the ownership test is
					// stored as a predicate tail hung on the constant 1 rather than on a column.
					String objstat = " =1 and (owner = '" + userID + "'"
							+ " or assignto = '" + userID + "'";
					objstat += " or " + VCAccess.getAclFieldName() + ">0 ";
					objstat += ")";
					sysconds.put("1", objstat);
				}

			} else if (childIndex == 1) {
				// 我的记录
				String objstat = "";
				if (searchCondition.get("projectID") == null) {
					objstat += " not in (select statid from WORKPROCESS_STAT where objectid = "
							+ objectID
							+ " and flag = 2)"
							+ // 未关闭的记录
							" and (owner = '"
							+ userID
							+ "'"
							+ " or assignto = '"
							+ userID
							+ "'" + " or " + VCAccess.getAclFieldName() + ">0 ";
					objstat += " )";
				} else {
					objstat = " not in (select statid from WORKPROCESS_STAT where objectid = "
							+ objectID + " and flag = 2)";
				}
				sysconds.put("objstat", objstat);
			} else if (childIndex == 2) {
				// 我的记录
				String objstat = "";
				if (searchCondition.get("projectID") == null) {
					objstat += " in (select statid from WORKPROCESS_STAT where objectid = "
							+ objectID
							+ " and flag = 2)"
							+ " and (owner = '"
							+ userID
							+ "'"
							+ " or assignto = '"
							+ userID
							+ "'" + " or " + VCAccess.getAclFieldName() + ">0 ";
					objstat += " )";
				} else {
					objstat = " in (select statid from WORKPROCESS_STAT where objectid = "
							+ objectID + " and flag = 2)";
				}
				sysconds.put("objstat", objstat);
			} else if (childIndex == 3) {
				sysconds.put(
						"owner",
						" = '"
								+ userID
								+ "' and objstat not in (select statid from WORKPROCESS_STAT where objectid = "
								+ objectID + " and flag = 2)");
			} else if (childIndex == 4) {
				sysconds.put(
						"assignto",
						" = '"
								+ userID
								+ "' and objstat not in (select statid from WORKPROCESS_STAT where objectid = "
								+ objectID + " and flag = 2)");
			} else if (childIndex == 5) {
				// This matches items with a row in the entity's system table plus the _rec suffix
				// where opuser is the user. For example, a system table wi gives exists(select 1
				// from wi_rec rec where rec.itemid=a.id and rec.opuser=5).
				sysconds.put(
						"1",
						" = 1 and exists(select 1 from "
								+ workItem.getSysTableName()
								+ "_rec rec where rec.itemid=a.id and rec.opuser="
								+ userID
								+ ")"
								+ " and objstat not in (select statid from WORKPROCESS_STAT where objectid = "
								+ objectID + " and flag = 2)");
			}
		}
		// 更新内置过滤条件的设置
		if (childIndex >= 0) {
			// This records the chosen built-in filter as last accessed, keyed by "9" followed by
			// objectID. For example, objectID 12 gives 912.
			usfilter.lastaccessedUserFilter(dbm, userID, Integer.parseInt("9"
					+ objectID), searchByFilterid);
		}
		EntityUtils.makeSearchCondition(sysconds, tmpAppend);
		return tmpAppend.toString();
	}

	public String getFilterConditionForRelationView() throws SQLException,
			Exception {
		// This builds the built-in filter clause for the relation view. It applies a custom filter
		// (ids above 1000000) or one of the built-in cases chosen by childIndex, then converts the
		// collected sysconds to SQL.
		StringBuffer tmpAppend = new StringBuffer("");
		int userID = Integer.parseInt(commandRequest.getUserInfo().getUserID());
		int objectID = Integer.parseInt(data.get("objectID").toString());
		Hashtable searchCondition = (Hashtable) data.get("searchCondition"); // 普通查询信息
		UserFilter usfilter = new UserFilter();
		Hashtable sysconds = new Hashtable(); // 系统默认的查询条件，查询删除状态等
		String searchByFilterid = (String) data.get("searchByFilterid");// 系统内置的过滤器类型

		// A missing searchByFilterid reaches parseInt as null and throws NumberFormatException.
		// ralationobject becomes -1.
		if (searchByFilterid != null && searchByFilterid.equals("ralationobject")) {
			searchByFilterid = "-1";
		}

		int filterid = Integer.parseInt(searchByFilterid);
		int childIndex = EntityFilterParser.parseFilter(filterid, objectID);
		// 自定义的过滤器 以一百万以上为自定义过滤器
		if (filterid > 1000000) {
			// A custom filter's parsed conditions are merged into searchCondition. The parser's
			// extra result is saved in data: outer conditions for simple entities, timeStay for
			// complex ones.
			EntityFilter filter = EntityFilterUtils.getFilter(dbm, filterid,
					objectID);
			if (filter != null) {
				// 用户自定义的过滤条件
				if (EntityUtils.isSimpleObject(objectID)) {
					SimpleObjectSearchConditionParser parser = new SimpleObjectSearchConditionParser(
							dbm, userID);
					searchCondition.putAll(EntityUtils.parseFilterCondition(
							dbm, userID, filter, parser));
					data.put("outSide4SimpObj", parser.cond4Outside());
				} else {
					WorkItemSearchConditionParser parser = new WorkItemSearchConditionParser(
							dbm, userID);
					searchCondition.putAll(EntityUtils.parseFilterCondition(
							dbm, userID, filter, parser));
					data.put("timeStay", parser.getTimeStay());
				}
			}
			// With -1, no built-in branch below matches and the last-accessed filter is not
			// updated.
			childIndex = -1; // 对childindex进行再次赋值，否则在下面会判断错误
		}

		// 简单实体的过滤条件
		if (EntityUtils.isSimpleObject(objectID)) {
			//命名角色权限检测
			VCEntityAccessChecker vcpc = new VCEntityAccessChecker(dbm,
					objectID, userID);
			VCAccessJoinSQL VCAccess = vcpc.getNamedRoleCheckJoinSQL(
					DefaultVCComponent.getProperty(objectID), "a.id");
			// 部门角色权限检测
			VCAccessJoinSQL VCAccess2 = vcpc.getSumRoleCheckJoinSQL(
					DefaultVCComponent.getProperty(objectID), "a.departmentid");
			// 如果是“我的”过滤器，直接进行判断，没有单独的表存，所以自行查询。
			if (childIndex == 0) {
				// For example, objectID 12, userID 5 and no projectID give " not in (select statid
				// from WORKPROCESS_STAT where objectid = 12 and flag = 2)  and (owner='5' or
				// <named ACL>>0  or <department ACL>>0 )".
				String objstat = " not in (select statid from WORKPROCESS_STAT where objectid = "
						+ objectID + " and flag = 2) ";
				// 加上agile的查询限制，如果是context查询，不进行内置查询
				if (searchCondition.get("projectID") == null) {
					// 实体的owner = 用户
					objstat += " and (owner='" + userID + "'";
					// 命名角色权限检测
					objstat += " or " + VCAccess.getAclFieldName() + ">0 ";
					// 部门角色权限检测
					objstat += " or " + VCAccess2.getAclFieldName() + ">0 ";
					objstat += ")";
				}
				// Each sysconds value is the predicate tail after its key, so the key names the
				// column being tested.
				sysconds.put("objstat", objstat);
			} else if (childIndex == 1) {
				// 我的记录
				String objstat = " in (select statid from WORKPROCESS_STAT where objectid = "
						+ objectID + " and flag = 2) ";
				// 加上agile的查询限制，如果是context查询，不进行内置查询
				if (searchCondition.get("projectID") == null) {
					objstat += " and (owner='" + userID + "'";
					// 命名角色权限检测
					objstat += " or " + VCAccess.getAclFieldName() + ">0 ";
					// 部门角色权限检测
					objstat += " or " + VCAccess2.getAclFieldName() + ">0 ";
					objstat += ")";
				}
				sysconds.put("objstat", objstat);
			} else if (childIndex == 2) {
				sysconds.put(
						"owner",
						" = '"
								+ userID
								+ "' and objstat not in (select statid from WORKPROCESS_STAT where objectid = "
								+ objectID + " and flag = 2)");
			} else if (childIndex == 3) {
				// 共享给我的
				String objstat = " not in (select statid from WORKPROCESS_STAT where objectid = "
						+ objectID + " and flag = 2)";
				// Case 3 needs only a department-role ACL value above 0. It does not test
				// ownership.
				sysconds.put("objstat", objstat + " and " + VCAccess2.getAclFieldName() + ">0 ");
			}
		} else {
			// workItem is read only by case 5, which needs the system table name.
			WorkitemConfiguration wc = new WorkitemConfiguration();
			WorkItem workItem = wc.getWorkitem(objectID);

			// 复杂实体
			if (childIndex == 0) {
				// 我的：关联视图中不附加条件
			} else if (childIndex == 1) {
				// For complex entities, cases 1 and 2 filter on status only and add no user
				// restriction in this view.
				String objstat = " not in (select statid from WORKPROCESS_STAT where objectid = "
						+ objectID + " and flag = 2)";
				sysconds.put("objstat", objstat);// 我的记录
			} else if (childIndex == 2) {
				String objstat = " in (select statid from WORKPROCESS_STAT where objectid = "
						+ objectID + " and flag = 2)";
				sysconds.put("objstat", objstat); // 我的记录
			} else if (childIndex == 3) {
				// For example, userID 5 and objectID 12 give owner " = '5' and objstat not in
				// (select statid ... objectid = 12 and flag = 2)".
				sysconds.put(
						"owner",
						" = '"
								+ userID
								+ "' and objstat not in (select statid from WORKPROCESS_STAT where objectid = "
								+ objectID + " and flag = 2)");
			} else if (childIndex == 4) {
				sysconds.put(
						"assignto",
						" = '"
								+ userID
								+ "' and objstat not in (select statid from WORKPROCESS_STAT where objectid = "
								+ objectID + " and flag = 2)");
			} else if (childIndex == 5) {
				sysconds.put(
						"1",
						" = 1 and exists(select 1 from "
								+ workItem.getSysTableName()
								+ "_rec rec where rec.itemid=a.id and rec.opuser="
								+ userID
								+ ")"
								+ " and objstat not in (select statid from WORKPROCESS_STAT where objectid = "
								+ objectID + " and flag = 2)");
			}
		}

		// 更新内置过滤条件的设置
		if (childIndex >= 0) {
			// This uses the same "9" + objectID key as the list view, so both views update one
			// last-accessed entry per entity.
			usfilter.lastaccessedUserFilter(dbm, userID, Integer.parseInt("9"
					+ objectID), searchByFilterid);
		}
		EntityUtils.makeSearchCondition(sysconds, tmpAppend);
		return tmpAppend.toString();
	}

	/**
	 * 获取实体关联关系查询条件
	 * 
	 * @throws Exception
	 */
	public String getRelationCondition() throws Exception {
		// The method returns an empty string unless loadmenudata is "1". Otherwise it looks up
		// relation rid and uses only the first row returned to emit either an association or a
		// mapping predicate.
		StringBuffer tmpAppend = new StringBuffer("");
		String loadmenudata = (String) data.get("loadmenudata");
		int objectID = Integer.parseInt(data.get("objectID").toString());
		// rid, iid and objectID must be integer strings, or parseInt throws NumberFormatException.
		int rid = Integer.parseInt(data.get("rid").toString());
		int iid = Integer.parseInt(data.get("iid").toString());
		String mainEntity = data.get("isMainEntity").toString();
		if (loadmenudata.equals("1")) {// 如果页面为实体关联关系信息页面
			/**
			 * 如果从关联关系主实体的某条记录进入到次实体查看时，通过该主实体记录的rid查询其在次实体中的所有对应记录
			 */
			Vector relationInfo = EntityRelationMappingUtil.getRelationInfo(
					dbm, rid + "");
			if (relationInfo != null && relationInfo.size() != 0) {
				Hashtable ht = (Hashtable) relationInfo.get(0);
				// The row's keys are upper case, so the lookup uses RELATIONTYPE.
				String relationType = ht.get("relationType".toUpperCase())
						.toString();
				if ("1".equals(relationType)) {// 如果是关联关系
					/**
					 * 获取该实体在关联关系中的信息，并获取次实体影射在主实体中的属性名称 入参 连接关系id, 主实体rid，主实体实例iid
					 */
					EntityRelation relation = (EntityRelation) data
							.get("relation");
					if ("0".equals(mainEntity)) {// 如果是从主实体进入次实体
						// The subquery comes from rid, iid, objectID and the relation's RPropName,
						// so data must hold a relation for this branch.
						tmpAppend
								.append(" and "
										+ EntityRelationMappingUtil.getRelationEntitySQL(
												dbm, String.valueOf(rid),
												String.valueOf(iid), String
														.valueOf(objectID),
												relation.getRPropName()));
					} else {// 如果是次实体进入主实体
						// The raw iid string is appended unchanged. For example, iid 42 with
						// RPropName parent gives " and b.parent=42".
						String iidx = (String) data.get("iid");
						tmpAppend.append(" and b.")
								.append(relation.getRPropName()).append("=")
								.append(iidx);
					}
				} else {// 如果是映射关系，通过rid获取关系id，即映射关系的主实体关联关系id
					String relationID = EntityRelationMappingUtil
							.getMainEntityRelationIDSql(dbm, rid + "", iid
									+ "", objectID + "", mainEntity);
					if (relationID == null || relationID.trim().length() == 0) {
						// An empty mapping result becomes 1=2, which no row satisfies, so the list
						// comes back empty rather than unfiltered.
						tmpAppend.append(" and 1=2");
					} else {
						tmpAppend.append(" and " + relationID);
					}
				}
			}
		}
		return tmpAppend.toString();
	}
}
