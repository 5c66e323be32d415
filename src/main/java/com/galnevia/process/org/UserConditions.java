/*
 * Builds SQL WHERE fragments for listing users in a relation view. getUserConForRel joins the
 * clause from the filter chosen by "searchByFilterid" with the clause from the "searchCondition"
 * table into an inner clause, and derives an outer clause from the relation named in the request
 * data. Both table-based clauses go through makeSearchCondition, which turns each entry into " and
 * <key><value>". The public getters read the request data held in fields, so the constructor or
 * getUserConForRel must set it first.
 */
package com.galnevia.process.org;

import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.EntityRelationMappingUtil;
import com.galnevia.business.utils.EntityUtils;
import com.galnevia.command.CommandRequest;
import com.galnevia.process.org.dao.UserDAO;
import com.galnevia.process.share.UserFilter;
import com.galnevia.process.system.workitem.beans.EntityFilterUtils;
import com.galnevia.process.system.workitem.vo.EntityFilter;

import java.sql.SQLException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

public class UserConditions
{
  private DBManager dbm = null;
  private CommandRequest commandRequest = null;
  private UserDAO dao = null;
  private HashMap data = null;

  public UserConditions(DBManager dbm, CommandRequest commandRequest)
  {
    this.dbm = dbm;
    this.commandRequest = commandRequest;
    this.data = commandRequest.getData();
    this.dao = new UserDAO(dbm);
  }

  /**
   * The arguments overwrite dbm, commandRequest and data so the helpers read this request, but dao
   * keeps the connection given to the constructor. Both map values are StringBuffers, so callers
   * call toString on them.
   */
  public HashMap getUserConForRel(DBManager dbm, CommandRequest commandRequest) throws SQLException, Exception
  {
    HashMap map = new HashMap();
    this.dbm = dbm;
    this.commandRequest = commandRequest;
    this.data = commandRequest.getData();
    StringBuffer sbCondition = new StringBuffer("");
    StringBuffer sbCondition2 = new StringBuffer("");
    sbCondition.append(getUserFilterConidtion());
    sbCondition.append(getSearchCondition());

    sbCondition2.append(getRelationCondition());

    map.put("whereForInside", sbCondition);
    map.put("whereForOutside", sbCondition2);
    return map;
  }

  /**
   * Maps the filter id to a column and a value that carries its operator. For example, "70002"
   * puts delflag -> " =0", which becomes " and delflag =0". A null id or "relationobject" yields
   * "". Other ids are loaded as saved filters and add conditions only when the system type is 2. A
   * non-numeric id throws NumberFormatException.
   */
  public String getUserFilterConidtion() throws Exception
  {
    StringBuffer sbCondition = new StringBuffer("");
    int userID = Integer.parseInt(this.commandRequest.getUserInfo().getUserID());
    UserFilter userFilter = new UserFilter();

    Hashtable htData = new Hashtable();

    EntityFilter entityFilter = null;
    String userFilterID = (String)this.data.get("searchByFilterid");
    String condControl = "";
    if ((userFilterID != null) && (!userFilterID.equals("relationobject"))) {
      if (("70001".equals(userFilterID)) || ("70021".equals(userFilterID))) {
        // these filters add no condition
      }

      else if (("70002".equals(userFilterID)) || ("70022".equals(userFilterID)))
        htData.put("delflag", condControl + " =0");

      else if (("70003".equals(userFilterID)) || ("70023".equals(userFilterID)))
        htData.put("delflag", condControl + " =1");

      else if ("70004".equals(userFilterID))
        htData.put("offlineusr", condControl + " =0");

      else if ("70005".equals(userFilterID))
        htData.put("offlineusr", condControl + " =1");

      else
      {
        entityFilter = EntityFilterUtils.getFilter(this.dbm, Integer.parseInt(userFilterID), 7);

        if ((entityFilter != null) && (entityFilter.getSysType() == 2))
        {
          htData.putAll(EntityUtils.parseFilterCondition(this.dbm, userID, entityFilter, null));
        }

      }

      // Ids 70001 to 70004 are recorded as last used under 7001, and ids 70021 to 70023 under
      // 7002. Ids 70005 and above and saved filters are not recorded.
      if ((Integer.parseInt(userFilterID) >= 70001) && (Integer.parseInt(userFilterID) < 70005))
        userFilter.lastaccessedUserFilter(this.dbm, userID, 7001, userFilterID);

      else if ((Integer.parseInt(userFilterID) >= 70021) && (Integer.parseInt(userFilterID) <= 70023)) {
        userFilter.lastaccessedUserFilter(this.dbm, userID, 7002, userFilterID);
      }
    }
    makeSearchCondition(htData, sbCondition);

    return sbCondition.toString();
  }

  /**
   * Returns "" when relationID is blank, has no relation info, or (for type "1") has no property
   * name. Type "1" delegates to getRelationEntitySQL when isMainEntity is "0", and otherwise
   * compares the property column directly with the instance id. Other types delegate to
   * getMainEntityRelationIDSql.
   */
  public String getRelationCondition() throws Exception
  {
    String relationID = this.data.get("relationID").toString();
    String strWorkId = this.data.get("mainEntityInstanseID").toString();
    String ralationField = "";
    String isMainEntity = this.data.get("isMainEntity").toString();

    int relateObjectId = Integer.parseInt(this.data.get("objectID").toString());

    if ((relationID == null) || (relationID.trim().length() == 0))
      return ralationField;

    Vector vctRelationData = EntityRelationMappingUtil.getRelationInfo(this.dbm, relationID);
    if ((vctRelationData == null) || (vctRelationData.size() == 0))
      return ralationField;
    Hashtable htRel = (Hashtable)vctRelationData.get(0);
    // The relation row is keyed by upper-case column name, so "RELATIONTYPE" is looked up.
    if ("1".equals(htRel.get("relationType".toUpperCase()).toString())) {
      String fieldname = this.dao.getRalationPropertyName(relationID, this.dbm);
      if ((fieldname == null) || (fieldname.trim().length() == 0))
        return ralationField;
      if ("0".equals(isMainEntity)) {
        ralationField = " and " + EntityRelationMappingUtil.getRelationEntitySQL(this.dbm, relationID, strWorkId, String.valueOf(relateObjectId), fieldname);
      }
      else {
        try {
          // Selecting the column from user_field fails if it does not exist, and that failure is
          // replaced by the republish message.
          this.dbm.executeQueryString("select " + fieldname + " from user_field");
        }
        catch (Exception e) {
          throw new Exception("确认实体新特性是否已经重新发布");
        }

        // For example, fieldname "relid" and strWorkId " 42 " give " and relid=42". A non-numeric
        // id throws NumberFormatException.
        ralationField = " and " + fieldname.trim() + "=" + Long.parseLong(strWorkId.trim());
      }
    } else {
      ralationField = " and " + EntityRelationMappingUtil.getMainEntityRelationIDSql(this.dbm, relationID, strWorkId, relateObjectId + "", isMainEntity);
    }

    return ralationField;
  }

  public String getSearchCondition() throws Exception {
    StringBuffer sbCondition = new StringBuffer("");
    // A missing entry leaves this null, and makeSearchCondition then throws NullPointerException.
    Hashtable searchCondition = (Hashtable)this.data.get("searchCondition");
    makeSearchCondition(searchCondition, sbCondition);

    return sbCondition.toString();
  }

  /**
   * Hashtable enumeration order is unspecified, so the clauses may come out in any order. Because
   * every clause is ANDed, the meaning is the same. Exceptions pass through unchanged.
   */
  private void makeSearchCondition(Hashtable htCondition, StringBuffer sbCondition) throws Exception
  {
    try {
      Enumeration e = htCondition.keys();

      while (e.hasMoreElements()) {
        String strFieldName = e.nextElement().toString();
        sbCondition.append(" and " + strFieldName + htCondition.get(strFieldName).toString());
      }
    } catch (Exception e) {
      throw e;
    }
  }
}
