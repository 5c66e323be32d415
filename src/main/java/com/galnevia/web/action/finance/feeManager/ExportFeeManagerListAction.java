/*
 * Exports a filtered list of records to an Excel file and answers with a one-line, JSON-like text
 * reply instead of a rendered page. Request parameters, with defaults where they are absent, are
 * gathered into one HashMap. In menu mode a single relation is loaded first through the
 * entityRelationService command. The search conditions are built next, and the whole map goes to
 * the feeManagerService command "exportWorkViewListExcel". The reply is
 * {'success':true,'fileName':...} on success or {'success':false,'errMessage':...} on any failure,
 * and it is written straight to the response writer.
 */
package com.galnevia.web.action.finance.feeManager;

import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.EntityUtils;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.mywork.dao.WorkItemDAO;
import com.galnevia.process.workitem.config.WorkitemConfiguration;
import com.galnevia.process.workitem.vo.WorkItem;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 *导出
 *
 *
 */
public class ExportFeeManagerListAction extends Action
{
  /**
   * On every path the reply body is written here, and the method then returns the forward looked
   * up under an empty name.
   */
  public ActionForward execute(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response)
  {
    HttpSession sess = request.getSession();
    TranUtil tu = new TranUtil();
    // Null when the session has no user. The first dereference is inside the outer try, so that
    // case ends as a failure reply rather than an escaped exception.
    UserInfo userInfo = (UserInfo)sess.getAttribute("userInfo");

    String objectID = request.getParameter("objectID");

    // Sort and direction default to empty strings, so reqKey never carries null for sortName or
    // sortDir.
    String sort = request.getParameter("sort") == null ? "" : 
      request.getParameter("sort");
    String dir = request.getParameter("dir") == null ? "" : 
      request.getParameter("dir");
    String searchByFilterid = request.getParameter("searchByFilterid");
    String quickSearchText = request.getParameter("quickSearchText");
    String searchByProjectId = request.getParameter("projectID");
    String viewFilter = request.getParameter("viewFilter");

    // These defaults let the later equals() calls on the quick-search text and project id run
    // without a null check.
    if (viewFilter == null)
    {
      viewFilter = "listview";
    }
    if (searchByFilterid == null)
    {
      searchByFilterid = "-1";
    }
    if (quickSearchText == null)
    {
      quickSearchText = "";
    }
    if (searchByProjectId == null)
    {
      searchByProjectId = "";
    }
    // reqKey carries every input to the service commands, under the key names those commands read.
    HashMap reqKey = new HashMap();
    reqKey.put("objectID", objectID);
    reqKey.put("sortName", sort);
    reqKey.put("sortDir", dir);
    reqKey.put("searchByFilterid", searchByFilterid);

    String mainEntityInstanseID = request.getParameter("mainEntityInstanseID");
    String relationID = request.getParameter("relationID");
    String isMainEntity = request.getParameter("isMainEntity");
    String mainEntityID = request.getParameter("mainEntityID");
    String fromType = request.getParameter("fromType");
    reqKey.put("isMainEntity", isMainEntity);
    reqKey.put("fromType", fromType);
    reqKey.put("mainEntityID", mainEntityID);
    reqKey.put("mainEntityInstanseID", mainEntityInstanseID);
    reqKey.put("relationID", relationID);
    // In menu mode these parameters are copied under the same keys. The relation id is the
    // exception: it is read from "relationid" but stored as "rid".
    String eid_name = "eid";
    String iid_name = "iid";
    String reid_name = "reid";
    String rid_name = "rid";
    String rtype_name = "rtype";
    String display_name = "display";

    String loadmenudata = request.getParameter("loadmenudata");
    // Menu mode needs loadmenudata to be exactly "1". Any other value, or none, stores "0".
    if ((loadmenudata != null) && (loadmenudata.equals("1")))
    {
      reqKey.put("loadmenudata", "1");
      reqKey.put("menupageNo", request.getParameter("menupageNo"));
      reqKey.put("menupageSize", request.getParameter("menupageSize"));

      reqKey.put(eid_name, request.getParameter(eid_name));
      reqKey.put(iid_name, request.getParameter(iid_name));
      reqKey.put(reid_name, request.getParameter(reid_name));
      reqKey.put(rtype_name, request.getParameter(rtype_name));
      reqKey.put(display_name, request.getParameter(display_name));
      reqKey.put(rid_name, request.getParameter("relationid"));
      reqKey.put("isMainEntity", request.getParameter("isMainEntity"));
      try
      {
        // The "relation" entry of the command's data is put back into reqKey, so the export
        // command later receives it.
        CommandResponse cr = tu.doProcess(reqKey, "loadSigleRealtion", "entityRelationService", userInfo);
        reqKey.put("relation", cr.getData().get("relation"));
      }
      catch (CommandException localCommandException)
      {
        // The failure reply is written and the method returns at once, so no export runs after a
        // failed relation lookup.
        try
        {
          response.getWriter().write(("{'success':false,'errMessage':'错误信息:" + localCommandException.getMessage() + "'}").replaceAll("\n", "").replaceAll("\r", ""));
          response.getWriter().close();
        }
        catch (IOException e1)
        {
          e1.printStackTrace();
        }
        return mapping.findForward("");
      }
    }
    else
    {
      reqKey.put("loadmenudata", "0");
    }

    String dataStr = "";
    try
    {
      String fieldName = request.getParameter("fieldName");
      String fieldType = request.getParameter("fieldType");
      String fieldValue = request.getParameter("fieldValue");

      // The finally block closes this connection even when objectID fails to parse.
      DBManager dbm1 = new DBManager();
      dbm1.newConnection();
      WorkItem wi = null;
      boolean isWorkItemMgr = false;
      try {
        // objectID must be an integer. A null or non-numeric value throws NumberFormatException,
        // which the generic catch turns into a failure reply.
        wi = new WorkitemConfiguration().getWorkitem(Integer.parseInt(objectID));
        isWorkItemMgr = WorkItemDAO.isWorkItemMgr(dbm1, Integer.parseInt(objectID), Integer.parseInt(userInfo.getUserID()));
      }
      finally {
        dbm1.closeConnection();
      }

      Hashtable searchcondition = new Hashtable();
      String searchSQL = "";
      HashMap timeStay = new HashMap();
      // fieldName, fieldType and fieldValue are parallel lists joined by ";;;". For example,
      // "name;;;status" with "text;;;list" and "a;;;b" gives two triples. If fieldName is present
      // but one of the others is missing, split throws and a failure reply results.
      if (fieldName != null)
      {
        String where = "";
        String[] fieldName_str = fieldName.split(";;;");
        String[] fieldType_str = fieldType.split(";;;");
        String[] fieldValue_str = fieldValue.split(";;;");

        // Each key and condition that parseSearchField returns is copied into searchcondition. A
        // later put with the same key replaces the earlier value.
        Hashtable tbb = EntityUtils.parseSearchField(dbm1, Integer.valueOf(Integer.parseInt(userInfo.getUserID())), 
          fieldName_str, fieldType_str, fieldValue_str, null);
        Set s2 = tbb.keySet();
        for (Iterator i2 = s2.iterator(); i2.hasNext(); ) {
          String key = (String)i2.next();
          String value = (String)tbb.get(key);
          searchcondition.put(key, value);
        }
      }

      String where2 = "";
      if (request.getParameter("quickSearchText") != null)
      {
        if (!quickSearchText.equals("")) {
          // single quotes are doubled so the text stays inside the SQL literal
          String quickSearchSql = quickSearchText.replace("'", "''");
          // The opening parenthesis is in the key and the closing one ends the value, so they
          // balance only when the key and value are written side by side. Written that way, the
          // text ab gives "(name like '%ab%' or description like '%ab%')".
          searchcondition.put("(name", " like '%" + quickSearchSql + "%' or description like '%" + quickSearchSql + "%'" + ")");
        }
        String owner = "";
        if (((searchByFilterid == null) || (!searchByFilterid.equals("ralationobject")))
          && (searchByProjectId.equals("")))
        {
          owner = " is null and (owner = '" + userInfo.getUserID() + "'" + " or assignto = '" + userInfo.getUserID() + 
            "'" + " or exists(select 1 from " + wi.getSysTableName() + "_rec " + "rec where " + "rec.itemid=a.id " + 
            "and " + "rec.opuser=" + userInfo.getUserID() + ")";
          if (isWorkItemMgr) {
            owner = owner + " or exists( select 1 from dpt_department d , dpt_department sub where " + 
              "substr(sub.sequencekey,1,length(d.sequencekey))=d.sequencekey and exists" + "(select 1 from org_userworkdepartment ud where ud.userid=" + 
              userInfo.getUserID() + " " + "and ud.departmentid=d.departmentid)" + " " + "and sub.departmentid = a.departmentid)";
          }

          owner = owner + ")";
        }
      }

      // A project id adds an exact-match condition, with quotes doubled the same way as in the
      // quick search.
      if (!searchByProjectId.equals(""))
      {
        searchcondition.put("projectID", " = '" + searchByProjectId.replace("'", "''") + "'");
      }

      reqKey.put("timeStay", timeStay);
      reqKey.put("searchCondition", searchcondition);
      reqKey.put("where2", where2);
      reqKey.put("(owner2", searchSQL);
      reqKey.put("viewFilter", viewFilter);

      CommandResponse cr = null;

      // A null response, the fail flag and the exception flag are each rethrown as an Exception,
      // so all three reach the generic catch and report the command's return message.
      cr = tu.doProcess(reqKey, "exportWorkViewListExcel", "feeManagerService", userInfo);
      if (cr == null) {
        throw new Exception("没有完成调用");
      }
      if (cr.getFailFlag()) {
        throw new Exception("调用错误信息!" + cr.getRetMsg());
      }
      if (cr.getIsException()) {
        throw new Exception("调用错误信息!" + cr.getRetMsg());
      }
      HashMap ret = cr.getData();

      // The data must contain "fileName". Without it, toString() throws and the reply becomes a
      // failure.
      String filename = 
        cr.getData().get("fileName").toString();

      dataStr = "{'success':true,'fileName':'" + filename + "'}";
    } catch (CommandException e) {
      dataStr = "{'success':false,'errMessage':'错误信息:" + e.getMessage() + "'}";
    } catch (Exception e) {
      e.printStackTrace();
      dataStr = "{'success':false,'errMessage':'错误信息:" + e.getMessage() + "'}";
    }

    try
    {
      // Line breaks in an exception message are removed so the reply stays on one line.
      dataStr = dataStr.replaceAll("\n", "").replaceAll("\r", "");

      response.getWriter().write(dataStr);
      // The writer is closed after the single write. An IOException is only printed, and the
      // forward is still returned.
      response.getWriter().close();
    }
    catch (IOException e1)
    {
      e1.printStackTrace();
    }

    return mapping.findForward("");
  }
}
