/*
 * Computes a user's access level per domain on one work item of entity type 45 or 46, and builds
 * SQL conditions that restrict a query to items the user may reach. Three static maps give, per
 * entity type, the column-access component, the crthm component and the flow domain.
 * getAccessLevel fills the per-instance authmap on its first call by merging status access,
 * role-based object access, department-scoped column access and workflow-step access, then adds
 * the crthm component level. Later calls only read that map. The private query helpers use the dbm
 * field, which getAccessLevel assigns before it builds the map.
 */
package com.galnevia.process.finance.bean;

import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.GlobalVariable;
import com.galnevia.process.workitem.config.WorkitemConfiguration;
import com.galnevia.process.workitem.vo.EntityTableVO;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class FinanceAccessChecker
{
  private DBManager dbm = null;
  /**
   * Null until the first getAccessLevel call, then maps a domain id to a level for the entity,
   * user and item of that first call.
   */
  private HashMap authmap = null;
  private static HashMap colhm = new HashMap();
  private static HashMap crthm;
  private static HashMap flowhm;

  /**
   * Only entity ids 45 and 46 have entries; for any other id the lookups in these maps return
   * null.
   */
  static
  {
    colhm.put(new Integer(45), new Integer(80451));
    colhm.put(new Integer(46), new Integer(80461));

    crthm = new HashMap();
    crthm.put(new Integer(45), new Integer(70301));
    crthm.put(new Integer(46), new Integer(70401));

    flowhm = new HashMap();
    flowhm.put(new Integer(45), new Integer(70304));
    flowhm.put(new Integer(46), new Integer(70404));
  }

  public int getAccessLevel(DBManager dbm, int entityId, int userId, int itemId, int domainId, boolean flowMode) throws Exception 
  {
    this.dbm = dbm;
    // The map is built once per instance, so later calls with a different entity, user or item
    // still get the first call's results.
    if (this.authmap == null) {
      getAccess(entityId, userId, itemId, flowMode);
    }
    // A domain absent from the map yields level 0.
    Integer level = (Integer)this.authmap.get(new Integer(domainId));
    if (level == null) {
      level = new Integer(0);
    }
    return level.intValue();
  }

  public int getFlowAccessLevel(DBManager dbm, int entityId, int userId, int itemId, boolean flowMode) throws Exception
  {
    // An entity id without a flowhm entry makes the unboxing throw NullPointerException.
    return getAccessLevel(dbm, entityId, userId, itemId, ((Integer)flowhm.get(new Integer(entityId))).intValue(), flowMode);
  }

  public String getAccessSQL(DBManager dbm, int entityId, int userId, String idExpr) throws Exception
  {
    EntityTableVO entityTable = WorkitemConfiguration.getWorkitemTable(entityId);
    String accessTable = entityTable.accesstable;

    // idExpr is inserted into the SQL as given, so it can be a column of the outer query; only
    // roles not marked deleted in org_role count.
    StringBuffer accessSql = new StringBuffer();
    accessSql.append(" exists(");
    accessSql.append("select id from ").append(accessTable);
    accessSql.append(" where userid=").append(userId);
    accessSql.append(" and roleid in (select roleid from org_role where delflag=0)");
    accessSql.append(" and id=").append(idExpr);
    accessSql.append(")");

    StringBuffer colSql = new StringBuffer();
    colSql.append("select max(accesslevel) as accesslevel from org_roleaccess where roleid in (");
    colSql.append("select roleid from org_userroleinfo where userid =").append(userId);
    colSql.append(") and componentid=").append((Integer)colhm.get(new Integer(entityId)));
    // Without a positive column-access level, only the user's explicit entries in the item's
    // access table grant visibility.
    int colLevel = dbm.executeQueryInt(colSql.toString());
    if (colLevel <= 0) {
      return accessSql.toString();
    }
    // with column access, items of the user's departments and their sub-departments are included too
    StringBuffer extendedSql = new StringBuffer();
    extendedSql.append("(").append(accessSql.toString());

    String mainTable = entityTable.maintable;
    extendedSql.append(" or ");
    extendedSql.append(" exists(");
    extendedSql.append("select aa.departmentid from org_userworkdepartment aa, dpt_department bb, dpt_department cc where ").append("aa.userid=").append(userId);
    extendedSql.append(" and bb.departmentid=aa.departmentid ");
    extendedSql.append(" and cc.departmentid=(select departmentid from ").append(mainTable).append(" where ").append("id=").append(idExpr).append(")");
    // Department matching is by sequence-key prefix: a user department keyed 001 covers an item
    // department keyed 001002, since the first three characters of 001002 equal 001.
    extendedSql.append(" and substr(cc.sequencekey,1,length(bb.sequencekey))=bb.sequencekey");

    extendedSql.append(")");
    extendedSql.append(")");
    return extendedSql.toString();
  }

  private void getAccess(int entityId, int userId, int itemId, boolean flowMode) throws Exception
  {
    this.authmap = new HashMap();
    HashMap objAccess = map(getObjAccess(entityId, itemId, userId));

    HashMap statAccess = map(getStatAccess(entityId, itemId));

    HashMap flowAccess = map(getFlowAccess(entityId, itemId, userId));

    int colAccess = getColAccess(entityId, itemId, userId);

    int crtAccess = getCrtAccess(entityId, userId);

    // Both modes use the same merge of status, object and column access; they differ only in how
    // workflow-step access is folded in.
    HashMap merged = null;
    if (flowMode) {
      merged = andMap(statAccess, objAccess, colAccess);
      flowandMap(merged, flowAccess, entityId);
    } else {
      merged = andMap(statAccess, objAccess, colAccess);
      flowMap(merged, flowAccess);
    }
    // Written last, so this level replaces any merged entry under the same crthm component id.
    this.authmap.put(crthm.get(new Integer(entityId)), new Integer(crtAccess));
  }

  // state access caps the larger of object and column access
  private HashMap andMap(HashMap statAccess, HashMap objAccess, int colAccess)
  {
    HashMap result = new HashMap();
    // Only domains with a status entry survive; one with no object entry is kept only when
    // colAccess > 0, otherwise it is dropped and later reads as 0. E.g. status 3, object 1, column
    // 2 gives 2; status 1, no object entry, column 2 gives 1.
    Iterator keys = statAccess.keySet().iterator();
    while (keys.hasNext()) {
      int key = ((Integer)keys.next()).intValue();
      if (objAccess.containsKey(new Integer(key))) {
        result.put(new Integer(key), new Integer(Math.min(((Integer)statAccess.get(new Integer(key))).intValue(), Math.max(colAccess, ((Integer)objAccess.get(new Integer(key))).intValue()))));
      }
      else if (colAccess > 0) {
        result.put(new Integer(key), new Integer(Math.min(((Integer)statAccess.get(new Integer(key))).intValue(), colAccess)));
      }
    }
    return result;
  }

  /**
   * Outside flow mode, a domain granted by an active workflow step is capped at 1, e.g. merged 3
   * becomes 1; domains only the flow grants are not added.
   */
  private void flowMap(HashMap access, HashMap flowAccess) {
    Iterator keys = access.keySet().iterator();
    while (keys.hasNext()) {
      int key = ((Integer)keys.next()).intValue();
      if (flowAccess.containsKey(new Integer(key)))
        this.authmap.put(new Integer(key), new Integer(Math.min(1, ((Integer)access.get(new Integer(key))).intValue())));
      else
        this.authmap.put(new Integer(key), access.get(new Integer(key)));
    }
  }

  private void flowandMap(HashMap access, HashMap flowAccess, int entityId)
  {
    // Written before the loops, so a merged or flow entry with the same domain id replaces this 1.
    this.authmap.put(flowhm.get(new Integer(entityId)), new Integer(1));

    Iterator keys = access.keySet().iterator();
    while (keys.hasNext()) {
      int key = ((Integer)keys.next()).intValue();
      // Shared domains take the larger value, e.g. flow 2 and merged 1 give 2.
      if (flowAccess.containsKey(new Integer(key)))
        this.authmap.put(new Integer(key), new Integer(Math.max(((Integer)flowAccess.get(new Integer(key))).intValue(), ((Integer)access.get(new Integer(key))).intValue())));
      else
        this.authmap.put(new Integer(key), access.get(new Integer(key)));
    }
    // Flow entries for domains missing from the merged map are then written, which adds flow-only
    // domains and keeps the larger value for shared keys.
    keys = flowAccess.keySet().iterator();
    while (keys.hasNext()) {
      int flowKey = ((Integer)keys.next()).intValue();
      if (!access.containsKey(new Integer(flowKey)))
        this.authmap.put(new Integer(flowKey), flowAccess.get(new Integer(flowKey)));
    }
  }

  private HashMap map(Vector rows)
  {
    HashMap result = new HashMap();
    Iterator rowIterator = rows.iterator();
    while (rowIterator.hasNext()) {
      Hashtable row = (Hashtable)rowIterator.next();

      // Each row must hold DOMAINID and FLAG with integer text; if a domain id repeats, the later
      // row wins.
      result.put(new Integer(Integer.parseInt(row.get("DOMAINID").toString())), new Integer(Integer.parseInt(row.get("FLAG").toString())));
    }

    return result;
  }

  private Vector getFlowAccess(int entityId, int itemId, int userId) throws Exception {
    // GlobalVariable.isNewWorkFlow selects which set of workflow tables is queried.
    if (GlobalVariable.isNewWorkFlow()) {
      return getFlowAccessNew(entityId, itemId, userId);
    }
    StringBuffer sql = new StringBuffer();
    // Counts only active steps assigned to the user in an active, undeleted workflow on this item,
    // and takes the highest positive flag per domain.
    sql.append("select c.domainid, max(c.flag) flag from cfg_wfstep_access c,obj_wfstep ow, obj_workflow owf where ow.userid=").append(userId);

    sql.append(" and owf.objecttype = ").append(entityId).append(" and owf.objectid = ").append(itemId).append(" and owf.status=1 and owf.delflag = 0");

    sql.append(" and ow.objecttype = owf.objecttype and ow.objectid = owf.objectid and ow.wfid = owf.wfid and ow.status=1");

    sql.append(" and c.flowid = owf.flowid and c.stepid = ow.stepid and c.flag > 0");
    sql.append(" group by c.domainid");
    return this.dbm.executeQueryVector3(sql.toString());
  }

  private Vector getFlowAccessNew(int entityId, int itemId, int userId) throws Exception {
    StringBuffer sql = new StringBuffer();
    // Same rule against the newer workflow tables, matching the step's realuserid.
    sql.append("select c.domainid, max(c.flag) flag from cfg_wfstep_access c,obj_wfs_info ow, obj_wf_info owf where ow.realuserid=").append(userId);

    sql.append(" and owf.entityid = ").append(entityId).append(" and owf.itemid = ").append(itemId).append(" and owf.status=1 and owf.delflag = 0");

    sql.append(" and ow.wfid = owf.wfid and ow.status=1");

    sql.append(" and c.flowid = owf.flowid and c.stepid = ow.stepid and c.flag > 0");
    sql.append(" group by c.domainid");

    return this.dbm.executeQueryVector3(sql.toString());
  }

  private Vector getStatAccess(int entityId, int itemId) throws Exception
  {
    EntityTableVO entityTable = WorkitemConfiguration.getWorkitemTable(entityId);
    String mainTable = entityTable.maintable;

    StringBuffer sql = new StringBuffer();
    // Status access comes from workprocess_access rows of accesstype 1 whose accessid equals the
    // item's current objstat.
    sql.append("select domainid,flag from workprocess_access where objectid=").append(entityId);
    sql.append(" and accesstype=1 and accessid=(select objstat from ");
    sql.append(mainTable).append(" where id=").append(itemId).append(")");

    return this.dbm.executeQueryVector3(sql.toString());
  }

  private Vector getObjAccess(int entityId, int itemId, int userId) throws Exception {
    EntityTableVO entityTable = WorkitemConfiguration.getWorkitemTable(entityId);
    String accessTable = entityTable.accesstable;

    StringBuffer sql = new StringBuffer();
    // Object access is the highest level per component over the roles the access table grants this
    // user on this item; componentid serves as the domain id.
    sql.append("select componentid domainid, max(accesslevel) flag from org_roleaccess ");
    sql.append(" where roleid in (");
    sql.append(" select roleid from ").append(accessTable);
    sql.append(" where id=").append(itemId);
    sql.append(" and userid=").append(userId);
    sql.append(")");
    sql.append("group by componentid");
    return this.dbm.executeQueryVector3(sql.toString());
  }

  // column access applies only when the item's department lies within one of the user's departments
  private int getColAccess(int entityId, int itemId, int userId) throws Exception {
    StringBuffer sql = new StringBuffer();
    sql.append("select max(accesslevel) as accesslevel from org_roleaccess where roleid in (");
    sql.append("select roleid from org_userroleinfo where userid =").append(userId);
    sql.append(") and componentid=").append((Integer)colhm.get(new Integer(entityId)));
    // A non-positive level returns 0 before any department query runs.
    int colLevel = this.dbm.executeQueryInt(sql.toString());
    if (colLevel <= 0) {
      return 0;
    }
    EntityTableVO entityTable = WorkitemConfiguration.getWorkitemTable(entityId);
    String mainTable = entityTable.maintable;

    // The item's department sequence key is read here and then placed into the next query as a
    // quoted literal.
    String sequenceKey = this.dbm.executeQueryString("select sequencekey from dpt_department where departmentid=(select departmentid from " + mainTable + " where id=" + itemId + ")");

    StringBuffer countSql = new StringBuffer();
    countSql.append("select count(a.departmentid) from org_userworkdepartment a, dpt_department b where ").append("a.userid=").append(userId);
    countSql.append(" and b.departmentid=a.departmentid ");

    // Counts user work departments whose key is a prefix of the item's key, e.g. a user key of
    // 001002 against item key 001002005 counts 1 and the column level is returned.
    countSql.append(" and substr('" + sequenceKey + "',1,length(b.sequencekey))=b.sequencekey");

    int count = this.dbm.executeQueryInt(countSql.toString());
    if (count > 0) {
      return colLevel;
    }
    return 0;
  }

  private int getCrtAccess(int entityId, int userId) throws Exception {
    StringBuffer sql = new StringBuffer();
    sql.append("select max(accesslevel) as accesslevel from org_roleaccess where roleid in (");
    sql.append("select roleid from org_userroleinfo where userid =").append(userId);
    sql.append(") and componentid=").append((Integer)crthm.get(new Integer(entityId)));
    // The highest level across the user's roles for the crthm component of this entity; getAccess
    // stores it under that component id.
    return this.dbm.executeQueryInt(sql.toString());
  }
}
