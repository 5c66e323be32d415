/*
 * Builds SQL WHERE fragments for listing work items and simple objects from the request data map
 * of a CommandRequest. The filter methods turn a numeric filter id into a table of
 * column-to-condition pieces and pass it to EntityUtils.makeSearchCondition. getSearchCondition
 * converts the user's search table into SQL, and getRelationCondition limits rows to those linked
 * to one instance. getWorkItemConForRel chains the relation, relation-view filter and search parts
 * into one buffer. The filter methods can add entries to the shared searchCondition table and put
 * a timeStay value into the data map, so they run before getSearchCondition reads that table.
 */
package com.galnevia.process.mywork;

import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.EntityRelationMappingUtil;
import com.galnevia.business.utils.EntityUtils;
import com.galnevia.command.CommandRequest;
import com.galnevia.process.mywork.dao.WorkItemDAO;
import com.galnevia.process.share.UserFilter;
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

/**
 * 获取工作项过滤条件
 * 其中也包括 工作项 关联对象的过滤条件
 */
public class WorkItemConditions {

	/**
	 * Connection wrapper used for every lookup here; getWorkItemConForRel replaces it on each
	 * call.
	 */
	private DBManager dbm = null;
	/**
	 * Source of the current user's id, which the filter methods parse to an int.
	 */
	private CommandRequest commandRequest = null;
	private WorkItemDAO dao = null;
	/**
	 * Request data map. It is read for objectID, searchCondition, searchByFilterid, loadmenudata
	 * and the relation keys, and the custom-filter path writes timeStay back into it.
	 */
	private HashMap data = null;

	/**
	 * Takes the request's data map once here, so the public condition methods can work without
	 * arguments.
	 */
	public WorkItemConditions(DBManager dbm, CommandRequest commandRequest) {
		this.dbm = dbm;
		this.commandRequest = commandRequest;
		this.data = commandRequest.getData();
		dao = new WorkItemDAO(dbm);
	}

	/**
	 * The result map holds StringBuffer values under whereForInside and whereForOutside; the
	 * outside buffer is always returned empty.
	 */
	public HashMap getWorkItemConForRel(DBManager dbm, CommandRequest commandRequest)
			throws SQLException, Exception {
		HashMap workItemConditions = new HashMap();

		// Rebinding the fields lets one instance serve another request, because every helper below
		// reads these fields rather than parameters.
		this.dbm = dbm;
		this.commandRequest = commandRequest;
		this.data = commandRequest.getData();
		StringBuffer whereForInside = new StringBuffer("");
		StringBuffer whereForOutside = new StringBuffer("");
		
		// Order matters here: the relation-view filter may merge a stored filter into
		// searchCondition, and getSearchCondition then turns those merged entries into SQL.
		whereForInside.append(getRelationCondition());
		whereForInside.append(getFilterConditionForRelationView());
		whereForInside.append(getSearchCondition());

		workItemConditions.put("whereForInside", whereForInside);
		workItemConditions.put("whereForOutside", whereForOutside);

		return workItemConditions;
	}

	/**
	 * 获取查询条件
	 */
	public String getSearchCondition() throws SQLException, Exception {
		// Converts data's searchCondition table into SQL in an empty buffer, after overriding two
		// keys for simple objects.
		StringBuffer where = new StringBuffer("");
		// objectID must be present and numeric; otherwise toString or parseInt throws.
		int objectID = Integer.parseInt(data.get("objectID").toString());
		Hashtable searchCondition = (Hashtable) data.get("searchCondition");
		
		/*如果是简单对象,特殊处理其中的objstat(状态)和(owner(拥有者)的值，其他保持不变.
		where2是权限流转人员等状态的值
		(owner2是"拥有者"对应的值*/
		if (null != searchCondition && 0 != searchCondition.size() && EntityUtils.isSimpleObject(objectID)) {
			// 给simpleobjstat重新赋值
			String where2 = (String) data.get("where2");
			// A non-blank where2 replaces the objstat entry. The table is the same object held in
			// data, so the change stays visible to later readers.
			if (null != where2 && 0 != where2.trim().length()) {
				searchCondition.remove("objstat");
				searchCondition.put("objstat", data.get("where2"));
			}
			
			// 给拥有者重新赋值
			String owner2 = (String) data.get("(owner2");
			// Does the same replacement for the "(owner" key from "(owner2"; a blank or missing
			// value leaves the entry unchanged.
			if (null != owner2 && 0 != owner2.trim().length()) {
				searchCondition.remove("(owner");
				searchCondition.put("(owner", data.get("(owner2"));
			}
		}

		EntityUtils.makeSearchCondition(searchCondition, where);
		return where.toString();
	}

	/**
	 * 获取过滤条件
	 */
	public String getFilterConditionForListView() throws SQLException, Exception {
		// Builds the list-page filter, with the filter id choosing the path. Ids above 1000000
		// load a stored filter and merge it into searchCondition, leaving filterCondition with no
		// entries. Other ids are mapped by EntityFilterParser to a type whose meaning differs
		// between simple objects and work items.
		StringBuffer where = new StringBuffer("");
		int userID = Integer.parseInt(commandRequest.getUserInfo().getUserID());
		int objectID = Integer.parseInt(data.get("objectID").toString());
		Hashtable searchCondition = (Hashtable) data.get("searchCondition");
		UserFilter userFilter = new UserFilter();
		Hashtable filterCondition = new Hashtable();
		// searchByFilterid must be numeric or "ralationobject"; a missing value makes parseInt
		// throw.
		String searchByFilterid = (String) data.get("searchByFilterid");
		String filterForAttentionCondition = "";
		// "ralationobject" becomes -1 so it can be parsed; the type used for -1 is whatever
		// parseFilter returns.
		if (null != searchByFilterid && searchByFilterid.equals("ralationobject"))
			searchByFilterid = "-1";
		int filterId = Integer.parseInt(searchByFilterid);
		int filterType = EntityFilterParser.parseFilter(filterId, objectID);

		if (filterId > 1000000) {
			// 自定义过滤条件
			EntityFilter filter = EntityFilterUtils.getFilter(dbm, filterId, objectID);
			if (filter != null) {
				WorkItemSearchConditionParser timeStay = null;
				if (!EntityUtils.isSimpleObject(objectID)) {
					timeStay = new WorkItemSearchConditionParser(dbm, userID);
				}
				// Stored filter conditions go into searchCondition, not filterCondition, so
				// getSearchCondition is what emits them. searchCondition must be non-null on this
				// path.
				searchCondition.putAll(EntityUtils.parseFilterCondition(dbm, userID, filter, timeStay));
				if (timeStay != null) {
					// Only work items get a parser, so timeStay is written to data only for them.
					data.put("timeStay", timeStay.getTimeStay());
				}
			}
		} else {
			// For simple objects the types are 0, 1 and 2, and every other value falls through to
			// the department rule.
			if (EntityUtils.isSimpleObject(objectID)) {
				if (filterType == 0) {
					// 未完成
					String cond = "";
					if (searchCondition.get("projectID") == null) {
						// Each value starts with an operator and pairs with the column named by
						// its key. Without a projectID, the status rule is narrowed to rows the
						// user owns or is listed for in simpobj_<objectID>_access. Example:
						// objectID 12 and user 7 give " not in (... objectid = 12 and flag = 2)
						// and (owner = '7' or id in (select id from simpobj_12_access where userid
						// = '7'))".
						cond = " not in (select statid from WORKPROCESS_STAT "
								+ "where objectid = " + objectID + " and flag = 2)" + " and (owner = '"
								+ userID + "' " + "or id in (select id from simpobj_" + objectID
								+ "_access where userid = '" + userID + "'))";
					} else {
						cond = " not in (select statid from WORKPROCESS_STAT "
								+ "where objectid = " + objectID + " and flag = 2)";
					}
					filterCondition.put("objstat", cond);
				} else if (filterType == 1) {
					// 已完成
					String cond = "";
					// Same shape as type 0, but uses "in" instead of "not in" on the flag-2 status
					// set.
					if (searchCondition.get("projectID") == null) {
						cond = " in (select statid from WORKPROCESS_STAT "
								+ "where objectid = " + objectID + " and flag = 2)" + " and (owner = '"
								+ userID + "' " + "or id in (select id from simpobj_" + objectID
								+ "_access where userid = '" + userID + "'))";
					} else {
						cond = " in (select statid from WORKPROCESS_STAT "
								+ "where objectid = " + objectID + " and flag = 2)";
					}
					filterCondition.put("objstat", cond);
				} else if (filterType == 2) {
					// 我负责
					filterCondition.put("owner", " = '" + userID + "' and objstat "
							+ "not in (select statid from WORKPROCESS_STAT "
							+ "where objectid = " + objectID + " and flag = 2)");
				} else {
					/**
					 * 基础数据没加: 修改规则如下: 1.如果部门粒度控制下获取不到,那么传过来的departmentids肯定为空
					 * 2.如果获取得到,那么肯定有一个ID,不可能不传 3.如果部门树默认不展开,那么表示查看权限小于3级
					 */
					// 我所在部门
					Vector roleid = new Vector();
					Vector levels = new Vector();
					// Starts with -1 so the IN list is never empty; with no matching departments
					// it ends as "(-1)".
					StringBuffer departmentids = new StringBuffer("(-1");
					// 查找部门粒度
					String sqls = "select sequencekey from dpt_department where departmentid in(select departmentid from org_userworkdepartment where userid='"
							+ userID + "')";
					// Departments are expanded only if the user holds a role of type 8 with an
					// org_roleaccess row for component 80201; otherwise the list stays "(-1)".
					String sql = "select accesslevel from org_roleaccess where roleid in (select roleid from org_userroleinfo where userid='"
							+ userID
							+ "' and roleid in"
							+ " (select roleid from org_role where roletypeid=8)) and componentid = 80201";
					levels = dbm.executeQueryVector3(sql);
					if (levels == null || levels.size() == 0) {
					}
					else {
						// Fetches the sequence keys of every department the user works in.
						roleid = dbm.executeQueryVector3(sqls);
						if (roleid == null || roleid.size() == 0) {
						}
						else {						
							for (int i = 0; i < roleid.size(); i++) {
								// Rows are keyed by upper-case column names, which is why the
								// lookups use toUpperCase.
								String sequencekey = ((Hashtable) roleid.get(i)).get("sequencekey"
										.toUpperCase()).toString();
								// LIKE 'key%' collects the department and every department whose
								// key extends it. Example: key 001002 matches 001002 and
								// 001002005, giving "(-1,12,40)". Overlapping departments can add
								// the same id twice, which IN tolerates.
								sql = "select departmentid from dpt_department where sequencekey like '"
										+ sequencekey + "%'";
								Vector v00 = new Vector();
								v00 = dbm.executeQueryVector3(sql);
								if (v00 != null && v00.size() != 0) {
									
									for (int j = 0; j < v00.size(); j++) {
										String departmentid = ((Hashtable) v00.get(j)).get("departmentid".toUpperCase())
										.toString();
										departmentids.append(",");
										departmentids.append(departmentid);
									}
								}
							}
						}
					}
					departmentids.append(")");
					
					String searchdepartmentids = "  in " + departmentids.toString()
							+ " and objstat not in " + "(select statid from WORKPROCESS_STAT where "
							+ "objectid = " + objectID + " and flag = 2)";
					
					// When loadmenudata is "1" no department rule is added; any other value,
					// including a missing one, applies it.
					String loadMenuData = (String) data.get("loadmenudata");
					/*
					 * 树是否展开标识 0是不展开 1是展开
					 */
					if (!"1".equals(loadMenuData)) {
						filterCondition.put("departmentid", searchdepartmentids);						
					}
				}
			} else {
				// 工作项
				WorkitemConfiguration config = new WorkitemConfiguration();
				// wi supplies the system table name whose _rec table is checked for rows the user
				// has operated on. "a" is the alias the enclosing query must give the item table.
				WorkItem wi = config.getWorkitem(objectID);
				// Managers also see items whose department lies at or under any department they
				// work in.
				boolean isWorkItemMgr = WorkItemDAO.isWorkItemMgr(dbm, objectID, userID);
				if (filterType == 0) {
					if (searchCondition.get("projectID") == null) {
						// Key "1" with a value starting " =1" joins an always-true comparison to
						// the access group, so a rule that spans several columns can sit under one
						// entry. Type 0 with a projectID adds nothing.
						String cond = " =1  and (owner = '" + userID + "' or assignto = '" + userID + "'"
								+ " or exists(select 1 from " + wi.getSysTableName() + "_rec rec where rec.itemid=a.id and rec.opuser="
								+ userID + ")";
								//增加部门权限
								if (isWorkItemMgr) {
									// substr compares the leading part of each sub key with d's
									// key, so sub is d itself or one of its descendants.
									cond = cond
											+ " or exists( select 1 from dpt_department d , dpt_department sub where substr(sub.sequencekey,1,length(d.sequencekey))=d.sequencekey"
											+ " and exists(select 1 from org_userworkdepartment ud where ud.userid="
											+ userID
											+ " and ud.departmentid=d.departmentid)"
											+ " and sub.departmentid = a.departmentid)";
								}
								// The closing parenthesis ends the owner/assignto group. It must
								// come after the optional manager clause so that clause stays
								// inside the OR group.
								cond = cond + " )";
								
						filterCondition.put("1", cond);

					}
				} else if (filterType == 1) {
					// 未完成
					String cond = "";
					if (searchCondition.get("projectID") == null) {
						// For work items, type 1 excludes flag-2 statuses and type 2 keeps only
						// them, one number higher than for simple objects. Both add the same
						// access group unless projectID is set.
						cond = " not in (select statid from WORKPROCESS_STAT " + "where objectid = " + objectID
								+ " and flag = 2)" + "" + " and (owner = '" + userID + "' "
								+ "or assignto = '" + userID + "'"
								+ " or exists(select 1 from " + wi.getSysTableName() + "_rec rec where rec.itemid=a.id and rec.opuser="
								+ userID + ")";
								//增加部门权限
								if (isWorkItemMgr) {
									cond = cond
											+ " or exists( select 1 from dpt_department d , dpt_department sub where substr(sub.sequencekey,1,length(d.sequencekey))=d.sequencekey"
											+ " and exists(select 1 from org_userworkdepartment ud where ud.userid="
											+ userID
											+ " and ud.departmentid=d.departmentid)"
											+ " and sub.departmentid = a.departmentid)";
								}
								cond = cond + " )";
						
					} else {
						cond = " not in (select statid from WORKPROCESS_STAT " + "where objectid = " + objectID
								+ " and flag = 2)";
					}
					filterCondition.put("objstat", cond);
				} else if (filterType == 2) {
					String cond = "";
					if (searchCondition.get("projectID") == null) {
						cond = " in (select statid from WORKPROCESS_STAT " + "where objectid = " + objectID
								+ " and flag = 2)" + "" + " and (owner = '" + userID + "' " + "or assignto = '"
								+ userID + "'"
								+ " or exists(select 1 from " + wi.getSysTableName() + "_rec rec where rec.itemid=a.id and rec.opuser="
								+ userID + ")";
								//增加部门权限
								if (isWorkItemMgr) {
									cond = cond
											+ " or exists( select 1 from dpt_department d , dpt_department sub where substr(sub.sequencekey,1,length(d.sequencekey))=d.sequencekey"
											+ " and exists(select 1 from org_userworkdepartment ud where ud.userid="
											+ userID
											+ " and ud.departmentid=d.departmentid)"
											+ " and sub.departmentid = a.departmentid)";
								}
								cond = cond + " )";
						
					} else {
						cond = " in (select statid from WORKPROCESS_STAT " + "where objectid = " + objectID
								+ " and flag = 2)";
					}
					filterCondition.put("objstat", cond);
				} else if (filterType == 3) {
					// Types 3, 4 and 5 apply whether or not a projectID is set, and each is
					// limited to statuses outside flag 2.
					filterCondition.put("owner", " = '" + userID + "' and objstat "
							+ "not in (select statid from WORKPROCESS_STAT "
							+ "where objectid = " + objectID + " and flag = 2)");
				} else if (filterType == 4) {
					filterCondition.put("assignto", " = '" + userID + "' and objstat "
							+ "not in (select statid from WORKPROCESS_STAT "
							+ "where objectid = " + objectID + " and flag = 2)");
				} else if (filterType == 5) {
					// Type 5 keeps items that have a _rec row whose opuser is the current user.
					filterCondition.put("1", " = 1 and exists(select 1 from " + wi.getSysTableName() + "_rec rec where rec.itemid=a.id and rec.opuser="
							+ userID + ")" + " and objstat " + "not in (select statid from WORKPROCESS_STAT "
							+ "where objectid = " + objectID + " and flag = 2)");
				}
			}
		}
		// 设置过滤条件范围
		if (filterType >= 0){
			// 保存我的关注过滤记录
			userFilter.lastaccessedUserFilter(dbm, userID, Integer
					.parseInt("9" + objectID), searchByFilterid);
		}
		
		// Before this point, any non-negative filter type has been recorded as the user's last
		// filter under "9" followed by objectID. For example, objectID 57 becomes 957, and the
		// stored id string is "-1" for "ralationobject".
		EntityUtils.makeSearchCondition(filterCondition, where);
		
		return where.toString();
	}
	/**
	 * 获取过滤条件
	 * 用于关联对象内嵌页面
	 */
	public String getFilterConditionForRelationView() throws SQLException, Exception {		
		// Relation-page variant of getFilterConditionForListView. Stored filters and simple
		// objects take the same paths, but work items get status, owner, assignee or _rec rules
		// with no user access group and no projectID check.
		StringBuffer where = new StringBuffer("");
		int userID = Integer.parseInt(commandRequest.getUserInfo().getUserID());
		int objectID = Integer.parseInt(data.get("objectID").toString());
		Hashtable searchCondition = (Hashtable) data.get("searchCondition");
		UserFilter userFilter = new UserFilter();
		Hashtable filterCondition = new Hashtable();
		
		String searchByFilterid = (String) data.get("searchByFilterid");
		String filterForAttentionCondition = "";
		if (null != searchByFilterid && searchByFilterid.equals("ralationobject"))
			searchByFilterid = "-1";
		int filterId = Integer.parseInt(searchByFilterid);
		int filterType = EntityFilterParser.parseFilter(filterId, objectID);

		if (filterId > 1000000) {
			// 自定义过滤条件
			EntityFilter filter = EntityFilterUtils.getFilter(dbm, filterId, objectID);
			if (filter != null) {
				WorkItemSearchConditionParser timeStay = null;
				if (!EntityUtils.isSimpleObject(objectID)) {
					timeStay = new WorkItemSearchConditionParser(dbm, userID);
				}
				searchCondition.putAll(EntityUtils.parseFilterCondition(dbm, userID, filter, timeStay));
				if (timeStay != null) {
					data.put("timeStay", timeStay.getTimeStay());
				}
			}
		} else {
			if (EntityUtils.isSimpleObject(objectID)) {
				if (filterType == 0) {
					// 未完成
					String cond = "";
					if (searchCondition.get("projectID") == null) {
						cond = " not in (select statid from WORKPROCESS_STAT "
								+ "where objectid = " + objectID + " and flag = 2)" + " and (owner = '"
								+ userID + "' " + "or id in (select id from simpobj_" + objectID
								+ "_access where userid = '" + userID + "'))";
					} else {
						cond = " not in (select statid from WORKPROCESS_STAT "
								+ "where objectid = " + objectID + " and flag = 2)";
					}
					filterCondition.put("objstat", cond);
				} else if (filterType == 1) {
					// 已完成
					String cond = "";
					if (searchCondition.get("projectID") == null) {
						cond = " in (select statid from WORKPROCESS_STAT "
								+ "where objectid = " + objectID + " and flag = 2)" + " and (owner = '"
								+ userID + "' " + "or id in (select id from simpobj_" + objectID
								+ "_access where userid = '" + userID + "'))";
					} else {
						cond = " in (select statid from WORKPROCESS_STAT "
								+ "where objectid = " + objectID + " and flag = 2)";
					}
					filterCondition.put("objstat", cond);
				} else if (filterType == 2) {
					// 我负责
					filterCondition.put("owner", " = '" + userID + "' and objstat "
							+ "not in (select statid from WORKPROCESS_STAT "
							+ "where objectid = " + objectID + " and flag = 2)");
				} else {
					/**
					 * 基础数据没加: 修改规则如下: 1.如果部门粒度控制下获取不到,那么传过来的departmentids肯定为空
					 * 2.如果获取得到,那么肯定有一个ID,不可能不传 3.如果部门树默认不展开,那么表示查看权限小于3级
					 */
					// 我所在部门
					Vector roleid = new Vector();
					Vector levels = new Vector();
					StringBuffer departmentids = new StringBuffer("(-1");
					// 查找部门粒度
					String sqls = "select sequencekey from dpt_department where departmentid in(select departmentid from org_userworkdepartment where userid='"
							+ userID + "')";
					String sql = "select accesslevel from org_roleaccess where roleid in (select roleid from org_userroleinfo where userid='"
							+ userID
							+ "' and roleid in"
							+ " (select roleid from org_role where roletypeid=8)) and componentid = 80201";
					levels = dbm.executeQueryVector3(sql);
					if (levels == null || levels.size() == 0) {
					}
					else {
						roleid = dbm.executeQueryVector3(sqls);
						if (roleid == null || roleid.size() == 0) {
						}
						else {						
							for (int i = 0; i < roleid.size(); i++) {
								String sequencekey = ((Hashtable) roleid.get(i)).get("sequencekey"
										.toUpperCase()).toString();
								sql = "select departmentid from dpt_department where sequencekey like '"
										+ sequencekey + "%'";
								Vector v00 = new Vector();
								v00 = dbm.executeQueryVector3(sql);
								if (v00 != null && v00.size() != 0) {
									
									for (int j = 0; j < v00.size(); j++) {
										String departmentid = ((Hashtable) v00.get(j)).get("departmentid".toUpperCase())
										.toString();
										departmentids.append(",");
										departmentids.append(departmentid);
									}
								}
							}
						}
					}
					departmentids.append(")");
					
					String searchdepartmentids = "  in " + departmentids.toString()
							+ " and objstat not in " + "(select statid from WORKPROCESS_STAT where "
							+ "objectid = " + objectID + " and flag = 2)";
					
					String loadMenuData = (String) data.get("loadmenudata");
					/*
					 * 树是否展开标识 0是不展开 1是展开
					 */
					if (!"1".equals(loadMenuData)) {
						// Skipped when loadmenudata is "1"; in that case getRelationCondition
						// supplies the relation restriction instead.
						filterCondition.put("departmentid", searchdepartmentids);						
					}
				}
			} else {
				// 工作项，过滤类型为0时不加条件
				WorkitemConfiguration config = new WorkitemConfiguration();
				WorkItem wi = config.getWorkitem(objectID);
				WorkItemDAO.isWorkItemMgr(dbm, objectID, userID);
				// Type 0, and any type above 5, adds no entry for work items, so only the relation
				// and search conditions limit the rows.
				if (filterType == 1) {
					// 未完成
					String cond = "";
					cond = " not in (select statid from WORKPROCESS_STAT " + "where objectid = " + objectID
								+ " and flag = 2)";
					filterCondition.put("objstat", cond);
				} else if (filterType == 2) {
					String cond = "";
					cond = " in (select statid from WORKPROCESS_STAT " + "where objectid = " + objectID + " and flag = 2)";
					filterCondition.put("objstat", cond);
				} else if (filterType == 3) {
					filterCondition.put("owner", " = '" + userID + "' and objstat "
							+ "not in (select statid from WORKPROCESS_STAT "
							+ "where objectid = " + objectID + " and flag = 2)");
				} else if (filterType == 4) {
					filterCondition.put("assignto", " = '" + userID + "' and objstat "
							+ "not in (select statid from WORKPROCESS_STAT "
							+ "where objectid = " + objectID + " and flag = 2)");
				} else if (filterType == 5) {
					filterCondition.put("1", " = 1 and exists(select 1 from " + wi.getSysTableName() + "_rec rec where rec.itemid=a.id and rec.opuser="
							+ userID + ")" + " and objstat " + "not in (select statid from WORKPROCESS_STAT "
							+ "where objectid = " + objectID + " and flag = 2)");
				}
			}
		}
		// 设置过滤条件范围
		if (filterType >= 0){
			// 保存我的关注过滤记录
			userFilter.lastaccessedUserFilter(dbm, userID, Integer
					.parseInt("9" + objectID), searchByFilterid);
		}
		
		// As in the list view, the filter has already been recorded for non-negative types before
		// this fragment is built.
		EntityUtils.makeSearchCondition(filterCondition, where);
		
		return where.toString();
	}

	/**
	 * Limits rows to those related to instance iid through relation rid, but only when
	 * loadmenudata is "1"; otherwise it returns an empty string. rid, iid, objectID, isMainEntity
	 * and loadmenudata must all be present, since each is dereferenced without a null check.
	 */
	public String getRelationCondition() throws Exception {
		StringBuffer where = new StringBuffer("");
		String loadMenuData = (String) data.get("loadmenudata");
		int objectID = Integer.parseInt(data.get("objectID").toString());
		int entityRelationID = Integer.parseInt(data.get("rid").toString());
		int instanceID = Integer.parseInt(data.get("iid").toString());
		// 标识当前实体是否为主要实体
		//当前实体是主要实体和当前实体不是主要实体时查询条件不同
		String isMainEntity = data.get("isMainEntity").toString();
		// 判断树是否为展开状态
		if (loadMenuData.equals("1")) {
			// Only the first row of the relation info is used; no rows means no restriction.
			Vector v = EntityRelationMappingUtil.getRelationInfo(dbm, "" + entityRelationID);
			if (v != null && v.size() != 0) {
				Hashtable h = (Hashtable) v.get(0);
				String relationType = h.get("relationType".toUpperCase()).toString();
				// 关联类型为1时,另外一张表的查询条件直接用id拼接
				if ("1".equals(relationType)) {
					// The EntityRelation stored in data supplies the column name on the related
					// table.
					EntityRelation er = (EntityRelation) data.get("relation");
					// When the current entity is not the main one, the condition is a subquery
					// built by EntityRelationMappingUtil. Otherwise the column on alias b is
					// compared directly to iid, for example " and b.<prop>=42", which requires iid
					// to be held as a String in data.
					if ("0".equals(isMainEntity)) {
						where.append(" and "
								+ EntityRelationMappingUtil.getRelationEntitySQL(dbm, String
										.valueOf(entityRelationID), String.valueOf(instanceID),
										String.valueOf(objectID), er.getRPropName()));
					} else {
						// 当前实体为主要实体时直接用iid作为查询条件
						String iid = (String) data.get("iid");
						where.append(" and b.").append(er.getRPropName()).append("=")
								.append(iid);
					}
				}
				// 其他关联类型
				else {
					// Other relation types take their SQL fragment from
					// getMainEntityRelationIDSql.
					String relationIDSQL = EntityRelationMappingUtil.getMainEntityRelationIDSql(dbm, ""
							+ entityRelationID, "" + instanceID, "" + objectID, isMainEntity);
					// A blank fragment becomes " and 1=2", so the query returns no rows instead of
					// all rows.
					if (null != relationIDSQL && 0 != relationIDSQL.trim().length()) {
						where.append(" and " + relationIDSQL);
					} else {
						where.append(" and 1=2");
					}
				}
			}
		}
		// A non-empty fragment starts with " and ", so it is meant to follow an existing
		// condition.
		return where.toString();
	}
}
