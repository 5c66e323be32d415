/*
 * Produces the user list for an entity relation view, either as one page of rows or as an exported
 * spreadsheet. Both public methods load the workitem configuration for "objectID", take its
 * "relview" view and normalize the requested sort field and direction against it. They then get
 * inner and outer WHERE clauses from UserConditions before querying UserDAO. The paged method
 * stores the DAO's row total so that getRowTotal reports it after the call.
 */
package com.galnevia.process.org;

import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.EntityUtils;
import com.galnevia.business.utils.GlobalVariable;
import com.galnevia.command.CommandRequest;
import com.galnevia.process.org.bean.UserExportExcel;
import com.galnevia.process.org.dao.UserDAO;
import com.galnevia.process.workitem.config.WorkitemConfiguration;
import com.galnevia.process.workitem.vo.WorkItem;
import com.galnevia.process.workitem.vo.WorkitemView;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

public class UserServiceForRel
{
  /**
   * Set only by getUserListData. It stays 0 until that method runs and is overwritten on each
   * call.
   */
  private int rowTotal = 0;

  public int getRowTotal()
  {
    return this.rowTotal;
  }

  public List getUserListData(CommandRequest commandRequest, DBManager dbm) throws Exception {
    int userID = Integer.parseInt(commandRequest.getUserInfo().getUserID());
    HashMap data = commandRequest.getData();
    String sortName = data.get("sortName").toString();
    String sortDir = data.get("sortDir").toString();

    int pageNo = Integer.parseInt(data.get("pageNo").toString());
    int pageSize = Integer.parseInt(data.get("pageSize").toString());

    UserDAO dao = new UserDAO(dbm);

    int objectID = Integer.parseInt(data.get("objectID").toString());
    HashMap treeMap = (HashMap)data.get("treeMap");
    // Without a "treeMap" entry, a map with an empty treeViewID is passed, so the DAO always
    // receives a non-null map.
    if (treeMap == null) {
      treeMap = new HashMap();
      treeMap.put("treeViewID", "");
    }
    WorkitemConfiguration config = new WorkitemConfiguration();
    WorkItem workitem = config.getWorkitem(objectID);
    // A missing configuration for the object id stops the request with an exception before any
    // query runs.
    if (workitem == null) {
      throw new Exception("请确保您所关联的实体新特性已经发布！");
    }
    WorkitemView view = null;

    String viewname = "relview";

    // If the configuration has no "relview" view, setEntityid below throws NullPointerException.
    view = workitem.getView(viewname);

    Hashtable fields = workitem.getField();
    view.setEntityid(objectID);

    sortName = EntityUtils.getSortField(view, sortName);
    sortDir = EntityUtils.getSortRule(view, sortDir);

    UserConditions uc = new UserConditions(dbm, commandRequest);
    // The map values are StringBuffers and are converted to strings for the DAO call.
    HashMap conditionmap = uc.getUserConForRel(dbm, commandRequest);

    ArrayList userViewListData = dao.getUserViewListDataForRel(view, pageNo, pageSize, sortName, sortDir, fields, conditionmap.get("whereForInside").toString(), conditionmap.get("whereForOutside").toString(), treeMap);

    // The total is read from the same DAO instance right after the list query.
    this.rowTotal = dao.getRowTotal();

    return userViewListData;
  }
  /**
   * Appends " and <key><value>" for each entry, with the value carrying its own operator, in the
   * same format UserConditions uses.
   */
  private void makeSearchCondition(Hashtable htCondition, StringBuffer sbCondition) throws Exception {
    try { Enumeration e = htCondition.keys();

      while (e.hasMoreElements()) {
        String strFieldName = e.nextElement().toString();
        sbCondition.append(" and " + strFieldName + htCondition.get(strFieldName).toString());
      }
    }
    catch (Exception e) {
      throw e;
    }
  }

  public String getUserListDataForExcel(CommandRequest commandRequest, DBManager dbm)
    throws Exception
  {
    int userID = Integer.parseInt(commandRequest.getUserInfo().getUserID());
    HashMap data = commandRequest.getData();
    String sortName = data.get("sortName").toString();
    String sortDir = data.get("sortDir").toString();

    int pageNo = Integer.parseInt(data.get("pageNo").toString());
    int pageSize = Integer.parseInt(data.get("pageSize").toString());

    UserDAO dao = new UserDAO(dbm);

    int objectID = Integer.parseInt(data.get("objectID").toString());

    WorkitemConfiguration config = new WorkitemConfiguration();
    WorkItem workitem = config.getWorkitem(objectID);
    if (workitem == null) {
      throw new Exception("请确保您所关联的实体新特性已经发布！");
    }
    WorkitemView view = null;

    String viewname = "relview";

    view = workitem.getView(viewname);

    Hashtable fields = workitem.getField();
    view.setEntityid(objectID);

    sortName = EntityUtils.getSortField(view, sortName);
    sortDir = EntityUtils.getSortRule(view, sortDir);

    UserConditions uc = new UserConditions(dbm, commandRequest);
    HashMap conditionmap = uc.getUserConForRel(dbm, commandRequest);

    ArrayList al = dao.exportUserViewListDataForRelExcel(view, sortName, sortDir, fields, conditionmap.get("whereForInside").toString(), conditionmap.get("whereForOutside").toString());

    String excelURL = null;

    // For example, a root of "C:\app" becomes "C:/app/download" and then
    // "C:/app/download/workItem". Backslashes are converted before "/workItem" is appended.
    String destPath = GlobalVariable.realRootPath;
    destPath = destPath.concat("/download").replaceAll("\\\\", "/");
    destPath = destPath + "/workItem";

    UserExportExcel ue = new UserExportExcel();
    // The rows, target folder, workitem and view name go to UserExportExcel, and its returned URL
    // is passed back unchanged.
    excelURL = ue.exportExcel(al, destPath, workitem, viewname);
    return excelURL;
  }
}
