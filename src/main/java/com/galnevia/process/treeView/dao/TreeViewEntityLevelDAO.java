/*
 * Reads and maintains tree-level configuration rows in treeview_entitylevel and the related tree
 * show-field, entity-field, base-info and entity-state tables, all through the DBManager given to
 * the constructor. Each node's sequencekey is its parent's key plus a four-digit segment, so a
 * prefix match on the key selects a whole subtree and ordering by it lists parents before their
 * descendants. Reads turn query rows into TreeViewEntityLevelVO trees with parseVector and
 * parseHashTable. A move loads the affected subtrees with getTreeLevel and reorders children in
 * memory in moveInsert; genSeqKey then renumbers keys and parent ids as update statements that run
 * in one batch. Most string ids go through toSqlNumber before being concatenated into SQL.
 */
package com.galnevia.process.treeView.dao;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.process.treeView.vo.TreeViewEntityLevel;
import com.galnevia.process.treeView.vo.TreeViewEntityLevelVO;
import com.galnevia.process.workitem.config.WorkitemConfiguration;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.commons.collections.MapUtils;

public class TreeViewEntityLevelDAO
{
  private static ILogger log = LoggerManager.getInstance().create(
      TreeViewEntityLevelDAO.class.getName());

  DBManager dbm = null;

  public TreeViewEntityLevelDAO(DBManager dbm)
  {
    this.dbm = dbm;
  }

  /**
   * 
   * 跟节点
   * 
   * @param treeId
   */
  public TreeViewEntityLevelVO getTreeViewEntityLevelList(String treeId)
      throws Exception
  {

    try
    {
      // Returns the node tree for one treeid, ordered by sequencekey so that parseVector sees each
      // parent before its children; with no rows it returns an empty VO rather than null.
      StringBuffer sql = new StringBuffer();

      sql.append(" select tl.id,tl.entityid,ei.displayname as entityName,tl.parentid,tl.sequencekey,tl.oneselflevel,er.relationname as oneselfLevelbs,er1.relationname as sxlevelbs");
      sql.append(" from treeview_entitylevel tl left join entity_info ei on ei.entityid=tl.entityid left join entity_rel_entityRelation er on er.relationid=tl.relationid ");
      sql.append(" left join entity_rel_entityRelation er1 on er1.relationid=tl.fluctuaterelationid ");
      sql.append("where tl.treeid='" + toSqlNumber(treeId)
          + "' order by tl.sequencekey ");

      Vector vec = dbm.executeQueryVector3(sql.toString());
      if (vec == null || vec.size() == 0)
      {
        return new TreeViewEntityLevelVO();
      }
      return parseVector(vec);
    }
    catch (Exception e)
    {
      e.printStackTrace();
      log.error("Error in getTreeViewEntityLevelList--root! Msg:"
          + e.getMessage() + " Stack:" + e.getStackTrace());
      throw e;
    }
  }

  /**
   * Rebuilds the hierarchy in one pass, relying on parent-before-child order: each row is attached
   * to a parent already stored in tempMap. A row whose parent is not yet in the map becomes the
   * result, so if several rows qualify the last of them is returned. Example: rows id 10 (parent
   * 0) then id 11 (parent 10) give node 10 with child 11.
   */
  private TreeViewEntityLevelVO parseVector(
      Vector<Hashtable<String, String>> vec) throws ParseException
  {
    TreeViewEntityLevelVO tree = new TreeViewEntityLevelVO();

    if (vec == null || vec.size() == 0)
    {
      return tree;
    }

    // 存储已解析的节点 key为id value为对应的TreeViewEntityLevelVO对象
    Map<Long, TreeViewEntityLevelVO> tempMap = new HashMap<Long, TreeViewEntityLevelVO>();

    int size = vec.size();

    for (int i = 0; i < size; i++)
    {
      Hashtable<String, String> baserow = vec.get(i);
      TreeViewEntityLevelVO a = parseHashTable(baserow);
      // Root rows get parent 0 from parseHashTable, which is never a stored id here, so the lookup
      // returns null for them.
      TreeViewEntityLevelVO p = tempMap.get(a.getParentID());
      if (p == null)
      { // 以最上级的父亲作为数据的开始点
        tree = a;
      }
      else
      {
        p.addChild(a);
      }
      // Stored after attaching so later rows can find this node as their parent.
      tempMap.put(a.getId(), a);
    }

    return tree;
  }

  /**
   * Column keys are upper-case, as the query layer returns them; an empty or null row yields a
   * blank VO.
   */
  private TreeViewEntityLevelVO parseHashTable(Hashtable<String, String> row)
      throws ParseException
  {
    TreeViewEntityLevelVO a = new TreeViewEntityLevelVO();

    if (row == null || row.size() == 0)
    {
      return a;
    }

    String entityName = MapUtils.getString(row, "ENTITYNAME");
    String oneselfLevelbs = MapUtils.getString(row, "ONESELFLEVELBS");

    // A non-empty self-level relation name marks the entity name with a trailing "+", e.g. "Order"
    // becomes "Order+".
    if (oneselfLevelbs != null && !"".equals(oneselfLevelbs))
    {
      entityName = entityName + "+";
    }

    a.setId(MapUtils.getLong(row, "ID"));
    a.setEntityID(MapUtils.getInteger(row, "ENTITYID"));
    a.setEntityName(entityName);
    String pid = MapUtils.getString(row, "PARENTID");
    // A null or empty PARENTID is stored as 0, the value the rest of the class treats as "no
    // parent".
    if (pid != null && !"".equals(pid))
    {
      a.setParentID(Long.parseLong(pid));
    }
    else
    {
      a.setParentID(0L);
    }

    a.setSequenceKey(MapUtils.getString(row, "SEQUENCEKEY"));
    a.setOneselfLevel(MapUtils.getInteger(row, "ONESELFLEVEL"));
    a.setOneselfLevelbs(oneselfLevelbs);
    a.setSxlevelbs(MapUtils.getString(row, "SXLEVELBS"));
    return a;
  }

  /**
   * 获取对象名称(form添加页面)
   * 
   * @param id
   * @return
   * @throws Exception
   */
  public String getEntityName(String id) throws Exception
  {
    // Returns "entityid,displayname" for the node, e.g. "12,Contract", or an empty string when no
    // row matches.
    String n = "";
    StringBuffer sql = new StringBuffer();
    sql.append("select b.entityid,b.displayname as entityName from treeview_entitylevel a ,entity_info b ");
    sql.append("where a.entityid=b.entityid and a.id = " + toSqlNumber(id));

    Vector vec = dbm.executeQueryVector3(sql.toString());

    if (vec != null && vec.size() != 0)
    {
      Hashtable row = (Hashtable) vec.get(0);
      String entityid = row.get("ENTITYID").toString();
      String entityname = row.get("ENTITYNAME").toString();
      n = entityid + "," + entityname;
      return n;
    }

    return n;
  }

  /**
   * 查找所有的上级tree
   * 
   * @param id
   * @param list
   * @return
   * @throws Exception
   */
  public List<TreeViewEntityLevelVO> getpidList(String id,
      List list) throws Exception
  {
    try
    {
      // Walks up from the given node one query per level, appending each node's entity id to the
      // caller's list and returning that same list. Example: node 30 with parent 20 whose parent
      // is 0 adds the entities of 30 and then 20. Recursion stops at parentid 0 or when a row is
      // missing.
      String sql = "select entityid,parentid from treeview_entitylevel where id="
          + toSqlNumber(id);
      Vector vec = dbm.executeQueryVector3(sql.toString());
      if (vec == null || vec.size() == 0)
      {
        return list;
      }
      Hashtable row = (Hashtable) vec.get(0);
      TreeViewEntityLevelVO vo = new TreeViewEntityLevelVO();
      vo.setEntityID(Integer.parseInt(row.get("ENTITYID").toString()));
      list.add(vo);
      String pid = row.get("PARENTID").toString();
      if (Long.valueOf(pid) == 0)
      {
        return list;
      }
      else
      {
        return getpidList(pid, list);
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
      log.error("Error in getpidList! Msg:" + e.getMessage() + " Stack:"
          + e.getStackTrace());
      throw e;
    }
  }

  /**
   * 同级
   * 
   * @param parentid
   * @return
   * @throws Exception
   */
  public List<TreeViewEntityLevelVO> getTjList(String parentid)
      throws Exception
  {
    try
    {
      List<TreeViewEntityLevelVO> list = new ArrayList<TreeViewEntityLevelVO>();
      // Collects only the entity ids of every row whose parentid equals the argument; other
      // columns are left unset.
      String sql = "select a.entityid from treeview_entitylevel a where a.parentid="
          + toSqlNumber(parentid);
      Vector vec = dbm.executeQueryVector3(sql);
      if (vec == null || vec.size() == 0)
      {
        return list;
      }
      for (int i = 0; i < vec.size(); i++)
      {
        Hashtable row = (Hashtable) vec.get(i);
        TreeViewEntityLevelVO vo = new TreeViewEntityLevelVO();
        vo.setEntityID(Integer.parseInt(row.get("ENTITYID").toString()));
        list.add(vo);
      }

      return list;
    }
    catch (Exception e)
    {
      e.printStackTrace();
      log.error("Error in getTjList! Msg:" + e.getMessage() + " Stack:"
          + e.getStackTrace());
      throw e;
    }
  }

  /**
   * 根据父级id获取最大序列号
   * 
   * @param parentid
   * @param treeid
   * @return
   * @throws Exception
   */
  public String getSequenceKey(String parentid, String treeid) throws Exception
  {
    String xlh = "";
    StringBuffer sql = new StringBuffer();
    // Finds the largest key among the parent's existing children in the tree; because every
    // segment is fixed at four digits, the string max equals the numeric max within one parent.
    sql.append("select max(a.sequencekey) as sequencekey from treeview_entitylevel a where a.parentid="
        + toSqlNumber(parentid) + " and a.treeid=" + toSqlNumber(treeid));
    sql.append(" order by sequencekey");
    String xlh_max = dbm.executeQueryString(sql.toString());
    if (xlh_max != null && !"".equals(xlh_max))
    {
      // Splits off the last four-digit segment and increments it. Example: "00010003" gives pre
      // "0001" and aft "0003", which becomes 4, is padded to "0004", and yields "00010004".
      String pre = xlh_max.substring(0, xlh_max.length() - 4);
      String aft = xlh_max.substring(xlh_max.length() - 4, xlh_max.length());
      aft = (Integer.parseInt(aft) + 1) + "";
      if (aft.length() == 1)
      {
        aft = "000" + aft;
      }
      if (aft.length() == 2)
      {
        aft = "00" + aft;
      }

      if (aft.length() == 3)
      {
        aft = "0" + aft;
      }
      xlh = pre + aft;
    }
    else
    {
      // With no children yet, the first child key is the parent's own key plus "0001", e.g. parent
      // "0002" gives "00020001".
      StringBuffer sql2 = new StringBuffer();
      sql2.append("select max(a.sequencekey) as sequencekey from treeview_entitylevel a where a.id="
          + toSqlNumber(parentid) + " and a.treeid=" + toSqlNumber(treeid));
      sql2.append(" order by sequencekey");

      String xlh_maxs = dbm.executeQueryString(sql2.toString());
      xlh = xlh_maxs + "0001";
    }
    return xlh;
  }

  /**
   * 添加按照树信息
   * 
   * @param vo
   * @return
   */
  public String saveTreeViewXj(TreeViewEntityLevel vo) throws Exception
  {
    String msg = "flase";
    List<String> list = new ArrayList();
    try
    {
      String displayname = "";
      // The entity's configured main field becomes the display column, with "username" and
      // "docname" mapped to the column names "UserName" and "name".
      displayname = WorkitemConfiguration
          .getWorkitemTable(vo.getEntityID()).mainname;
      if (displayname == null)
      {
        displayname = "";
      }
      if ("username".equals(displayname))
      {
        displayname = "UserName";
      }
      if ("docname".equals(displayname))
      {
        displayname = "name";
      }

      StringBuffer sql25 = new StringBuffer();
      // Only the tree's first show field (sequencekey 1) gets an entity-field row for the new
      // entity; with none, only the level row is inserted.
      sql25
          .append("select id from treeview_showfield s where s.treeid="
              + vo.getTreeID() + " and s.sequencekey=1");
      String showfieldid = dbm.executeQueryString(sql25.toString());

      StringBuffer sql = new StringBuffer();

      // The new node id is the current time in milliseconds.
      long xjid = System.currentTimeMillis();
      // A positional insert, so the value order must match the table's column order: id, treeid,
      // entityid, parentid, sequencekey, oneselflevel, relationid, fluctuaterelationid.
      sql.append("INSERT INTO TREEVIEW_ENTITYLEVEL VALUES(");
      sql.append(xjid);
      sql.append(",");
      sql.append(vo.getTreeID());
      sql.append(",");
      sql.append(vo.getEntityID());
      sql.append(",");
      sql.append(vo.getParentID());
      sql.append(",");
      sql.append(vo.getSequenceKey());
      sql.append(",");
      sql.append(vo.getOneselfLevel());
      sql.append(",");
      sql.append(vo.getRelationID());
      sql.append(",");
      sql.append(vo.getFluctuateRelationID());
      sql.append(")");

      if (showfieldid != null && !"".equals(showfieldid))
      {

        StringBuffer sql1 = new StringBuffer();
        long id1 = System.currentTimeMillis();
        sql1.append("insert into treeview_entityfield values(");
        sql1.append(id1);
        sql1.append(",");
        sql1.append(showfieldid);
        sql1.append(",");
        sql1.append(vo.getEntityID());
        sql1.append(",'");
        sql1.append(displayname);
        sql1.append("')");
        list.add(sql1.toString());
      }

      list.add(sql.toString());

      // Both inserts run in one batch, with the entity-field insert queued first.
      dbm.executeBatch(list);
      msg = "true";
    }
    catch (Exception e)
    {
      msg = e.getMessage();
      log.error("[message]:" + msg);
      throw e;
    }
    return msg;
  }

  public String updateTreeViewEntity(String fluctuaterelationid,
      String relationid, String oneselflevel, String id) throws Exception
  {
    String msg = "flase";
    try
    {
      StringBuffer sql = new StringBuffer();
      // toSqlNumber turns a null or "null" argument into SQL null, which clears that column.
      sql.append("update treeview_entitylevel t set t.fluctuaterelationid="
          + toSqlNumber(fluctuaterelationid) + " ,t.relationid="
          + toSqlNumber(relationid) + ",");
      sql.append("t.oneselflevel=" + toSqlNumber(oneselflevel) + " where t.id="
          + toSqlNumber(id));
      dbm.update(sql.toString());
      msg = "true";
    }
    catch (Exception e)
    {
      msg = e.getMessage();
      log.error("[message]:" + msg);
      throw e;
    }
    return msg;
  }

  public String deleteTreeViewEntity(String id) throws Exception
  {
    String msg = "flase";
    try
    {
      List<String> list = new ArrayList();
      String entityid = "";
      String treeid = "";

      // Reads the node's entity and tree first, so that the entity's field rows under each show
      // field of that tree are deleted in the same batch as the level row.
      String sql = "select entityid,treeid from treeview_entitylevel where id=" + toSqlNumber(id);
      Vector vec = dbm.executeQueryVector3(sql);
      Hashtable row = (Hashtable)vec.get(0);
      entityid = row.get("ENTITYID").toString();
      treeid = row.get("TREEID").toString();
      
      String sql2 = "select id  from treeview_showfield where treeid=" + treeid;
      Vector vec2 = dbm.executeQueryVector3(sql2);
      for (int i = 0; i < vec2.size(); i++) {
         Hashtable row2 = (Hashtable)vec2.get(i);
         String showfield = row2.get("ID").toString();
         String s = "delete treeview_entityfield where fieldid=" + showfield + " and entityid="+entityid;
         list.add(s);
       }

      list.add("delete treeview_entitylevel where id=" + toSqlNumber(id));

       dbm.executeBatch(list);
      msg = "true";
    }
    catch (Exception e)
    {
      msg = e.getMessage();
      log.error("[message]:" + msg);
      throw e;
    }
    return msg;
  }

  /**
   * 获取最原始showLevel值
   * 
   * @param id
   * @return
   * @throws Exception
   */
  public String getShowlevel(String id) throws Exception
  {
    String n = "";
    // Reads the showlevel column of the tree's base-info row; the result is whatever string the
    // query layer returns.
    String sql = "select showlevel from treeview_baseinfo where id=" + toSqlNumber(id);
    n = dbm.executeQueryString(sql.toString());
    return n;
  }

  /**
   * 修改
   * 
   * @param showlevel
   * @param id
   * @return
   * @throws Exception
   */
  public String updateTreeViewLevelShu(String showlevel, String id)
      throws Exception
  {
    String msg = "flase";
    try
    {
      String n = "";
      StringBuffer sql = new StringBuffer();
      sql.append("update treeview_baseinfo t set showlevel=" + toSqlNumber(showlevel)
          + " where t.id=" + toSqlNumber(id));
      dbm.update(sql.toString());
      msg = "true";
    }
    catch (Exception e)
    {
      msg = e.getMessage();
      log.error("[message]:" + msg);
      throw e;
    }
    return msg;
  }

  /**
   * 移动时改变tree层级关系
   * 
   * @param id
   * @param parentId
   * @param toId
   * @param toParentId
   * @param altKey
   * @return
   * @throws Exception
   */
  public String updateTreeViewLevelSort(long id, long parentId, long toId,
      long toParentId, String altKey) throws Exception
  {
    String msg = "flase";
    try
    {
      // "above" inserts the moved node before the target and "below" after it; any other altKey
      // changes nothing but still returns "true".
      if ("above".equals(altKey))
      { // 上移
        this.moveInsert(id, parentId, toId, toParentId, 0);
      }
      else if ("below".equals(altKey))
      { // 下移
        this.moveInsert(id, parentId, toId, toParentId, 1);
      }
      msg = "true";
    }
    catch (Exception e)
    {
      msg = e.getMessage();
      log.error("[updateTreeViewLevelSort---message]:" + msg);
      throw e;
    }
    return msg;
  }

  /**
   * 左移右移
   * 
   * @param id
   * @param parentId
   * @param toId
   * @param toParentId
   * @param index
   */
  private void moveInsert(long id, long parentId, long toId, long toParentId,
      int index) throws Exception
  {

    // A negative target parent id is rejected before anything is loaded.
    if (toParentId < 0)
    {
      throw new RuntimeException("参数有误，需要targetParentId");
    }

    TreeViewEntityLevelVO p = null;
    TreeViewEntityLevelVO parentTree = null;
    TreeViewEntityLevelVO[] trees = null;
    TreeViewEntityLevelVO fromTree = null;
    // When source and target share a parent, one loaded subtree serves both roles and only it is
    // renumbered; otherwise both subtrees are loaded and renumbered.
    if (parentId == toParentId)
    {
      fromTree = parentTree = getTreeLevel(parentId, true);
      trees = new TreeViewEntityLevelVO[] { fromTree };
    }
    else
    {
      fromTree = getTreeLevel(parentId, true);
      parentTree = getTreeLevel(toParentId, true);
      trees = new TreeViewEntityLevelVO[] { fromTree, parentTree };
    }

    // The node is taken out of the source parent's children before the target position is
    // searched, so positions are counted without it.
    TreeViewEntityLevelVO to = fromTree.removeChildById(id);

    List<TreeViewEntityLevelVO> list = parentTree.getChildren();
    int size = list.size();

    for (int i = 0; i < size; i++)
    {
      TreeViewEntityLevelVO target = list.get(i);

      // Example with children [A, B, C], moving C onto A: after removal the list is [A, B]; index
      // 0 gives [C, A, B] and index 1 gives [A, C, B].
      if (target.getId() == toId)
      { // 同级
        p = target;

        parentTree.getChildren().add(i + index, to); // 在制定位置插入
        to.setParentID(parentTree.getId());
        // The loop bound was read before the insert, so it must stop once the list has grown.
        break;
      }
    }

    // If toId is not a child of the target parent, the move is abandoned before any SQL is built,
    // leaving the database unchanged.
    if (p == null)
    {
      throw new RuntimeException("参数错误，targetParentId应是targetId父级ID");
    }

    // 要执行的数据库语句
    List<String> sqls = new ArrayList<String>();
    for (int i = 0; i < trees.length; i++)
    { // 重新生成sequenceKey
      genSeqKey(trees[i], sqls);
    }

    dbm.executeBatch(sqls);
  }

  /**
   * 获取TreeLevel 数据
   * 
   * @param id
   * @param all
   * @return
   */
  public TreeViewEntityLevelVO getTreeLevel(long id, boolean all)
      throws Exception
  {
    try
    {
      // With all false only the single row is parsed. With all true the query selects every row in
      // the same tree whose key starts with this node's key, i.e. the node and its descendants;
      // its own parent's key is shorter and does not match, so parseVector returns this node as
      // the root.
      String sql = "select * from treeview_entitylevel where id=" + id;

      Hashtable row = dbm.executeQueryHashtable(sql);

      if (!all)
      {
        return this.parseHashTable(row);
      }

      String seqKey = MapUtils.getString(row, "sequencekey".toUpperCase());
      String treeId = MapUtils.getString(row, "treeid".toUpperCase());

      StringBuffer st = new StringBuffer();
      st
          .append(" select tl.id,tl.entityid,ei.displayname as entityName,tl.parentid,tl.sequencekey,tl.oneselflevel,er.relationname as oneselfLevelbs,er1.relationname as sxlevelbs");
      st
          .append(" from treeview_entitylevel tl left join entity_info ei on ei.entityid=tl.entityid left join entity_rel_entityRelation er on er.relationid=tl.relationid ");
      st
          .append(" left join entity_rel_entityRelation er1 on er1.relationid=tl.fluctuaterelationid ");
      st.append("where tl.treeid='" + toSqlNumber(treeId) + "' and tl.sequencekey like '")
          .append(seqKey == null ? null : seqKey.replace("'", "''"))
          .append("%' order by tl.sequencekey ");

      Vector vec = dbm.executeQueryVector3(st.toString());

      return this.parseVector(vec);
    }
    catch (Exception e)
    {
      e.printStackTrace();
      throw e;
    }
  }

  /**
   * 生成SeqKey
   * 
   * @param tree
   * @param sqls
   */
  private void genSeqKey(TreeViewEntityLevelVO tree, List<String> sqls)
  {
    // Renumbers depth-first: each child gets its parent's key plus its 1-based position and the
    // parent's id, e.g. under "0002" the children become "00020001", "00020002". Recursing
    // rewrites every descendant, since their prefixes depend on the parent's new key, and each
    // parent's update is queued before its children's.
    List<TreeViewEntityLevelVO> children = tree.getChildren();
    int size = children.size();
    for (int i = 0; i < size; i++)
    {
      TreeViewEntityLevelVO vo = children.get(i);

      vo.setParentID(tree.getId());
      // 生成4位长度seqKey，从0001~9999
      vo.setSequenceKey(tree.getSequenceKey() + key2Str(i + 1));

      String sql = "update treeview_entitylevel set sequencekey='"
          + vo.getSequenceKey() + "',parentid=" + vo.getParentID() + " where id=" + vo.getId();

      sqls.add(sql);

      this.genSeqKey(vo, sqls);
    }
  }

  /**
   * Trims the value, maps null or "null" in any case to the SQL literal null, and otherwise
   * reparses it as a long, so " 007 " becomes "7" and non-numeric text throws
   * NumberFormatException.
   */
  private static String toSqlNumber(String value)
  {
    String v = value == null ? null : value.trim();
    if (v == null || "null".equalsIgnoreCase(v))
    {
      return "null";
    }
    return String.valueOf(Long.parseLong(v));
  }

  /**
   * Left-pads a position to four digits, e.g. 7 becomes "0007"; positions above 9999 cannot fit a
   * segment and throw.
   */
  private String key2Str(int key)
  {
    if (key > 9999)
    {
      throw new RuntimeException("SequenceKey overflow!");
    }
    StringBuffer sb = new StringBuffer(String.valueOf(key));
    while (sb.length() < 4)
    {
      sb.insert(0, '0');
    }
    return sb.toString();
  }

  /**
   * 判断当前对象是否可用
   * 
   * @param entityId
   * @return
   */
  public String getXjEntityEnable(String entityId) throws Exception
  {
    String f = "false";
    try
    {
      // Returns "true" only when the entity's openstat equals "1"; any other value, or no row,
      // gives "false".
      String sql = "select openstat from entity_stat where entityid="
          + toSqlNumber(entityId);
      String msg = dbm.executeQueryString(sql);
      if ("1".equals(msg))
      {
        f = "true";
      }
    }
    catch (Exception e)
    {
      f = e.getMessage();
      log.error("[message]:" + f);
      throw e;
    }
    return f;
  }

}
