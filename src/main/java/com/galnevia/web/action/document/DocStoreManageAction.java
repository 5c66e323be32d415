/*
 * Serves AJAX requests that manage document stores and their access lists. execute picks a branch
 * by the "themethod" parameter, fills a parameter map, and sends it through TranUtil.doProcess to
 * "docstoremanageservice" or "containeraccesseservice". It then writes a JSON body straight to the
 * response and returns null, so no page forward happens. getDocStore and getCAs turn request data
 * into DocStore and ContainerAccesser objects, and the convert methods render service results back
 * as {"root":[...]}. Errors are stored in the "errorMessage" request attribute, by isError or by
 * the catch block, and writeFailure reads that attribute to write {"success":false,"failMsg":...}.
 */
package com.galnevia.web.action.document;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.document.docstore.model.ContainerAccesser;
import com.galnevia.process.document.docstore.model.DocStore;
import com.galnevia.process.mywork.MainPageService;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class DocStoreManageAction extends Action
{
  private static ILogger log = LoggerManager.getInstance().create(MainPageService.class.getName());
  
  @Override
  public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
  {
    // The encoding must be set before the first getParameter call; once parameters are parsed, the
    // container has already decoded them with its default charset.
    setCharSet(request);
    // The session's "userInfo" supplies the user ID that each branch puts into the map, and it is
    // passed whole to every doProcess call.
    UserInfo userInfo = (UserInfo)request.getSession().getAttribute("userInfo");
    


    TranUtil tranUtil = new TranUtil();
    


    // One map per request; each branch fills only the keys its service operation reads by name.
    HashMap param = new HashMap();
    
    String userID = userInfo.getUserID();
    
    // Branches compare this value ignoring case; a value matching no branch falls through to
    // return null with nothing written.
    String themeMethod = request.getParameter("themethod");
    

    String forwardPath = "";
    try
    {
      if (themeMethod.equalsIgnoreCase("loadDocStores"))
      {
        // "ids" and "name" are passed only when present, while "filter" is always sent and
        // defaults to "1" when absent.
        param.put("userId", userID);
        
        String ids = request.getParameter("ids");
        if (ids != null) {
          param.put("ids", ids);
        }
        String name = request.getParameter("name");
        if (name != null) {
          param.put("name", name);
        }
        String filter = request.getParameter("filter");
        if (filter != null) {
          param.put("filter", filter);
        } else {
          param.put("filter", "1");
        }
        CommandResponse response1 = tranUtil.doProcess(param, "loadDocStores", "docstoremanageservice", userInfo);
        // The service returns its stores under "stores" as a list of DocStore; each becomes one
        // element of the "root" array.
        JSONObject array = convertStores2JSON((List)response1.getData().get("stores"));
        Write2Page(array.toString(), response);
        return null;
      }
      if (themeMethod.equalsIgnoreCase("addDocStore"))
      {
        // storeid 0 marks a new store, so getDocStore also sets the creator; the stored result is
        // wrapped in a one-element list so the client gets the same {"root":[...]} shape as
        // loadDocStores.
        param.put("store", getDocStore(request, userID));
        CommandResponse response1 = tranUtil.doProcess(param, "addDocStore", "docstoremanageservice", userInfo);
        DocStore store = (DocStore)response1.getData().get("store");
        List<DocStore> stores = new ArrayList();
        stores.add(store);
        JSONObject array = convertStores2JSON(stores);
        Write2Page(array.toString(), response);
        return null;
      }
      if (themeMethod.equalsIgnoreCase("updateDocStore"))
      {
        param.put("store", getDocStore(request, userID));
        
        // A failed or exceptional service result is answered with the failure body.
        CommandResponse response1 = tranUtil.doProcess(param, "updateDocStore", "docstoremanageservice", userInfo);
        if (isError(response1, request)) {
          writeFailure(request, response);
          return null;
        }
        
        JSONObject result = new JSONObject();
        result.put("successful", Boolean.valueOf(true));
        Write2Page(result.toString(), response);
        return null;
      }
      if (themeMethod.equalsIgnoreCase("delDocStores"))
      {
        param.put("userId", userID);
        // "ids" is passed as the raw parameter string, unparsed and possibly null.
        param.put("ids", request.getParameter("ids"));
        CommandResponse response1 = tranUtil.doProcess(param, "delDocStores", "docstoremanageservice", userInfo);
        if (isError(response1, request)) {
          writeFailure(request, response);
          return null;
        }
        JSONObject result = new JSONObject();
        result.put("successful", Boolean.valueOf(true));
        Write2Page(result.toString(), response);
        return null;
      }
      if (themeMethod.equalsIgnoreCase("loadUserGroups"))
      {
        param.put("name", request.getParameter("name"));
        CommandResponse response1 = tranUtil.doProcess(param, "loadUserGroups", "docstoremanageservice", userInfo);
        // The service already builds the groups as a JSONArray, so it is only wrapped under
        // "root".
        JSONArray array = (JSONArray)response1.getData().get("groups");
        JSONObject result = new JSONObject();
        result.put("root", array);
        Write2Page(result.toString(), response);
        return null;
      }
      if (themeMethod.equalsIgnoreCase("loadAccessers"))
      {
        
        param.put("userId", userID);
        // cid is parsed to an Integer here; a missing or non-numeric value throws
        // NumberFormatException, which the catch block turns into the failure body.
        param.put("containerId", Integer.valueOf(Integer.parseInt(request.getParameter("cid"))));
        
        CommandResponse response1 = tranUtil.doProcess(param, "loadAccessers", "containeraccesseservice", userInfo);
        
        JSONObject cas = convertCA2JSON((List)response1.getData().get("cas"));
        
        Write2Page(cas.toString(), response);
        
        return null;
      }
      if (themeMethod.equalsIgnoreCase("delAceesers"))
      {
        // The operation name is passed to the service unchanged, so the request value and the
        // service operation share this spelling.
        List pcas = getCAs(request);
        
        param.put("userId", userID);
        param.put("cas", pcas);
        
        CommandResponse response1 = tranUtil.doProcess(param, "delAceesers", "containeraccesseservice", userInfo);
        if (isError(response1, request)) {
          writeFailure(request, response);
          return null;
        }
        
        // Success bodies use the key "successful" while failure bodies use "success":false, so the
        // client must check both keys.
        Write2Page("{\"successful\":true}", response);
        
        return null;
      }
      if (themeMethod.equalsIgnoreCase("addAccessers"))
      {
        List pcas = getCAs(request);
        
        param.put("userId", userID);
        param.put("cas", pcas);
        
        CommandResponse response1 = tranUtil.doProcess(param, "addAccessers", "containeraccesseservice", userInfo);
        if (isError(response1, request)) {
          writeFailure(request, response);
          return null;
        }
        
        Write2Page("{\"successful\":true}", response);
        
        return null;
      }
      if (themeMethod.equalsIgnoreCase("hasDocStoreOperPM"))
      {
        param.put("userId", userID);
        CommandResponse response6 = tranUtil.doProcess(param, "hasDocStoreOperPM", "containeraccesseservice", userInfo);
        Integer res = (Integer)response6.getData().get("res");
        // Any positive count means the user has the right; zero or less answers false.
        if (res.intValue() > 0) {
          Write2Page("{\"haveRight\":true}", response);
        } else {
          Write2Page("{\"haveRight\":false}", response);
        }
        return null;
      }
      if (themeMethod.equalsIgnoreCase("hasContainerRight"))
      {
        // These three values go to the service as strings, unlike loadAccessers, which parses its
        // container ID to an Integer.
        String containerId = request.getParameter("containerId");
        String accessLevel = request.getParameter("accessLevel");
        String componentId = request.getParameter("componentId");
        
        param.put("userId", userID);
        param.put("containerId", containerId);
        param.put("componentId", componentId);
        param.put("accessLevel", accessLevel);
        
        CommandResponse response7 = tranUtil.doProcess(param, "hasContainerRight", "containeraccesseservice", userInfo);
        Integer res = (Integer)response7.getData().get("res");
        if (res.intValue() > 0) {
          Write2Page("{\"haveRight\":true}", response);
        } else {
          Write2Page("{\"haveRight\":false}", response);
        }
        return null;
      }
      if (themeMethod.equalsIgnoreCase("getStoreCountByName"))
      {
        // id is parsed before the call; a missing id throws and ends in the failure body.
        int id = Integer.valueOf(request.getParameter("id")).intValue();
        
        param.put("name", request.getParameter("name"));
        param.put("id", Integer.valueOf(id));
        
        CommandResponse response6 = tranUtil.doProcess(param, "getStoreCountByName", "docstoremanageservice", userInfo);
        Integer res = (Integer)response6.getData().get("res");
        // exist is true when the service counts at least one store for the given name and id.
        if (res.intValue() > 0) {
          Write2Page("{\"exist\":true}", response);
        } else {
          Write2Page("{\"exist\":false}", response);
        }
        return null;
      }
    }
    catch (Exception e)
    {
      if (!forwardPath.equals("")) {
        return new ActionForward(forwardPath);
      }
      // The exception message is appended to a fixed prefix so writeFailure has a message to read.
      request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
      try
      {
        writeFailure(request, response);
      }
      catch (IOException e1)
      {
        e1.printStackTrace();
      }
      // Even after the failure body has been written, the forward to "error" is still returned.
      return mapping.findForward("error");
    }
    return null;
  }
  
  /**
   * Builds a DocStore from storeid, ownerid, storename and description; storeid and ownerid must
   * be numeric or Integer.valueOf throws. For example, storeid=0 sets both creator and last
   * updater to the user, while storeid=7 sets only the last updater. A missing description becomes
   * "".
   */
  private DocStore getDocStore(HttpServletRequest request, String userId)
  {
    int storeId = Integer.valueOf(request.getParameter("storeid")).intValue();
    int user = Integer.valueOf(userId).intValue();
    
    int ownerId = Integer.valueOf(request.getParameter("ownerid")).intValue();
    String storeName = request.getParameter("storename");
    
    String description = request.getParameter("description");
    if (description == null) {
      description = "";
    }
    DocStore store = new DocStore();
    if (storeId == 0) {
      store.setCreator(user);
    }
    store.setName(storeName);
    store.setId(storeId);
    store.setOwner(ownerId);
    store.setLastUpdater(user);
    store.setDescription(description);
    
    return store;
  }
  
  private JSONObject convertStores2JSON(List list)
  {
    JSONArray array = new JSONArray();
    // A new formatter per call keeps the non-thread-safe SimpleDateFormat from being shared
    // between requests.
    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    for (int i = 0; i < list.size(); i++) {
      array.add(convertDS2Json((DocStore)list.get(i), df));
    }
    JSONObject result = new JSONObject();
    result.put("root", array);
    return result;
  }
  
  private JSONObject convertDS2Json(DocStore store, DateFormat df)
  {
    JSONObject json = new JSONObject();
    json.put("id", Integer.valueOf(store.getId()));
    json.put("name", store.getName());
    json.put("creator", Integer.valueOf(store.getCreator()));
    json.put("creatorname", store.getCreatorName());
    json.put("owner", Integer.valueOf(store.getOwner()));
    json.put("ownername", store.getOwnerName());
    json.put("lastupdater", Integer.valueOf(store.getLastUpdater()));
    json.put("lastupdatername", store.getLastUpdaterName());
    
    json.put("accesslevel", Integer.valueOf(store.getAccessLevel()));
    
    // Null dates leave the key out of the JSON rather than writing null.
    if (store.getCreateDate() != null) {
      json.put("createdate", df.format(store.getCreateDate()));
    }
    if (store.getLastUpdate() != null) {
      json.put("lastupdate", df.format(store.getLastUpdate()));
    }
    json.put("description", store.getDescription());
    json.put("delflag", store.getDelflag());
    json.put("canDel", Integer.valueOf(store.getCanDel()));
    
    return json;
  }
  
  /**
   * The "pcas" parameter is a URL-encoded JSON array decoded as UTF-8. For example,
   * [{"cid":"5","userid":"12","usertype":"1","roleid":"3"}] yields one ContainerAccesser with
   * container 5, user 12, type 1 and role 3. A missing key or a non-numeric value throws, and
   * execute turns that into the failure body.
   */
  private List getCAs(HttpServletRequest request) throws UnsupportedEncodingException
  {
    String pcas = request.getParameter("pcas");
    
    JSONArray array = JSONArray.fromObject(URLDecoder.decode(pcas, "utf-8"));
    List list = new ArrayList();
    for (int i = 0; i < array.size(); i++)
    {
      ContainerAccesser ca = new ContainerAccesser();
      JSONObject json = array.getJSONObject(i);
      ca.setContainerId(Integer.parseInt(json.getString("cid")));
      ca.setUserId(Integer.parseInt(json.getString("userid")));
      ca.setUserType(Integer.parseInt(json.getString("usertype")));
      ca.setRoleId(Integer.parseInt(json.getString("roleid")));
      list.add(ca);
    }
    return list;
  }
  

  private JSONObject convertCA2JSON(List cas)
  {
    JSONArray array = new JSONArray();
    for (int i = 0; i < cas.size(); i++) {
      array.add(convertCA2Json((ContainerAccesser)cas.get(i)));
    }
    JSONObject result = new JSONObject();
    result.put("root", array);
    return result;
  }
  
  /**
   * Adds the display fields username, code, dptname and rolename beyond the four IDs that getCAs
   * reads.
   */
  private JSONObject convertCA2Json(ContainerAccesser ca)
  {
    JSONObject json = new JSONObject();
    json.put("cid", Integer.valueOf(ca.getContainerId()));
    json.put("username", ca.getUserName());
    json.put("roleid", Integer.valueOf(ca.getRoleId()));
    
    json.put("usertype", Integer.valueOf(ca.getUserType()));
    json.put("userid", Integer.valueOf(ca.getUserId()));
    json.put("code", ca.getCode());
    json.put("dptname", ca.getDptName());
    json.put("rolename", ca.getRoleName());
    
    return json;
  }
  
  /**
   * Checks run in order: null response, fail flag, exception flag. The first match sets
   * "errorMessage" and the !isError guards skip the rest, so a response with both flags set
   * reports only the fail message.
   */
  private boolean isError(CommandResponse commandResponse, HttpServletRequest request)
  {
    boolean isError = false;
    if ((!isError) && (commandResponse == null))
    {
      request.setAttribute("errorMessage", "没有完成调用");
      isError = true;
    }
    if ((!isError) && (commandResponse.getFailFlag()))
    {
      request.setAttribute("errorMessage", "调用错误信息!" + commandResponse.getRetMsg());
      isError = true;
    }
    if ((!isError) && (commandResponse.getIsException()))
    {
      request.setAttribute("errorMessage", "调用异常信息!" + commandResponse.getRetMsg());
      isError = true;
    }
    return isError;
  }
  
  /**
   * Closing the writer means each request can carry only the one body written here.
   */
  private void Write2Page(String json, HttpServletResponse response) throws IOException
  {
    PrintWriter writer = response.getWriter();
    writer.write(json);
    writer.close();
  }
  
  /**
   * Needs "errorMessage" to be set first, by isError or by execute's catch block, because its
   * toString is called directly.
   */
  private void writeFailure(HttpServletRequest request, HttpServletResponse response) throws IOException
  {
    JSONObject failure = new JSONObject();
    failure.put("success", Boolean.valueOf(false));
    failure.put("failMsg", request.getAttribute("errorMessage").toString());
    Write2Page(failure.toString(), response);
  }
  
  /**
   * A failure is only printed, and the request goes on with the container's default encoding.
   */
  private void setCharSet(HttpServletRequest request)
  {
    try
    {
      request.setCharacterEncoding("utf-8");
    }
    catch (UnsupportedEncodingException e)
    {
      e.printStackTrace();
    }
  }
}
