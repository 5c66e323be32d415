/*
 * Struts request handlers for reading, saving, deleting and checking the fields of a work-item
 * entity. Most handlers read request parameters and the session's "userInfo", put them in a
 * HashMap, and pass it to TranUtil.doProcess for "workItemService" under a command name equal to
 * the method name. They then print a hand-built JSON string straight to the response and return
 * null, so Struts follows no forward. checkFieldIsExist instead opens its own DBManager connection
 * and queries EntityFieldDAO directly. saveFieldInfo builds its value object through the private
 * wrapReqestToEntityFieldVO helper.
 */
package com.galnevia.web.action.system.workitem;

import com.galnevia.business.utils.DBManager;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.workitem.dao.EntityFieldDAO;
import com.galnevia.process.system.workitem.vo.EntityFieldVO;
import com.galnevia.process.system.workitem.vo.FieldSelectVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.sf.json.JSONArray;
import net.sf.json.util.JSONUtils;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

/**
 * DispatchAction calls the public method whose name arrives in the request parameter configured
 * for this mapping, so renaming a method changes the URL clients must use.
 */
public class EntityFieldAction extends DispatchAction {

    // 取得字段列表 getFieldList
    public ActionForward getFieldList(ActionMapping mapping,
            ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws IOException {
        HttpSession session = request.getSession();
        UserInfo uInfo = (UserInfo) session.getAttribute("userInfo");
        TranUtil tu = new TranUtil();
        HashMap paramsMap = new HashMap();
        try {

            String entityId = request.getParameter("entityID");
            paramsMap.put("entityID", entityId);
            CommandResponse resp = tu.doProcess(paramsMap, "getFieldList",
                    "workItemService", uInfo);
            // A CommandException is only logged below, so in that case the client gets an empty
            // body rather than a JSON error.
            List fieldList = (List) resp.getData().get("fieldList");
            // json-lib turns each element of the list into one JSON object, and totalProperty
            // carries the list size so a paging reader can count rows.
            JSONArray fieldListJson = JSONArray.fromObject(fieldList);
            String result = "{totalProperty:" + fieldList.size()
                    + ",successProperty:true,root:" + fieldListJson + "}";
            response.getWriter().print(result);
        } catch (CommandException e) {
            e.printStackTrace();
        }
        return null;
    }

    // 取得字段信息 getFieldInfo
    public ActionForward getFieldInfo(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws IOException {
        HttpSession session = request.getSession();
        UserInfo uInfo = (UserInfo) session.getAttribute("userInfo");
        TranUtil tu = new TranUtil();
        HashMap paramsMap = new HashMap();
        try {

            String entityId = request.getParameter("entityID");
            String fieldName = request.getParameter("fieldName");
            paramsMap.put("entityID", entityId);
            paramsMap.put("fieldName", fieldName);
            CommandResponse resp = tu.doProcess(paramsMap, "getFieldInfo",
                    "workItemService", uInfo);

            // JSONArray.fromObject wraps a single bean in a one-element array, which is why
            // totalProperty is hard-coded to 1.
            JSONArray fieldListJson = JSONArray.fromObject((EntityFieldVO) resp
                    .getData().get("fieldInfo"));
            // The flag is read through its text form, and Boolean.parseBoolean gives true only for
            // "true" in any letter case, so any other value becomes false.
            boolean published = Boolean.parseBoolean(resp.getData().get(
                    "published").toString());
            String result = "{totalProperty:1,successProperty:true,published:"
                    + published + ",root:" + fieldListJson + "}";
            response.getWriter().print(result);
        } catch (CommandException e) {
            e.printStackTrace();
        }
        return null;
    }

    // 删除字段 deleteFieldInfo
    public ActionForward deleteFieldInfo(ActionMapping mapping,
            ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws IOException {
        HttpSession session = request.getSession();
        UserInfo uInfo = (UserInfo) session.getAttribute("userInfo");
        TranUtil tu = new TranUtil();
        HashMap paramsMap = new HashMap();
        try {
            // The client percent-encodes the list inside the parameter, so it is decoded a second
            // time here as UTF-8.
            String list = URLDecoder.decode(request.getParameter("selectList"), "UTF-8");
            List<String> fiedlList = new ArrayList<String>();
            // A blank list yields an empty name list for the service. Otherwise entries are split
            // on "<p>", so "a<p>b" becomes ["a","b"], and String.split drops trailing empty
            // pieces.
            if (null != list && !list.trim().equals("")) {
                String[] fieldStrList = list.split("<p>");
                for (int i = 0; i < fieldStrList.length; i++) {
                    fiedlList.add(fieldStrList[i]);
                }
            }
            // The source of delFrom is chosen in order: the request parameter, then a request
            // attribute set earlier in the same request, then "1".
            String delFrom = request.getParameter("delFrom");
            if (delFrom == null) {
                delFrom = (String) request.getAttribute("delFrom");
                if (delFrom == null) {
                    delFrom = "1";
                }
            }
            paramsMap.put("fieldList", fiedlList);
            paramsMap.put("delFrom", delFrom);
            CommandResponse resp = tu.doProcess(paramsMap, "deleteFieldInfo",
                    "workItemService", uInfo);
            String count = (String) resp.getData().get("count");
            // The reply is built without looking at the response data, so only a CommandException,
            // which prints nothing, gives a different outcome.
            String result = "{'success':true}";
            response.getWriter().print(result);
        } catch (CommandException e) {
            e.printStackTrace();
        }
        return null;
    }

    // 保存字段 saveFieldInfo
    public ActionForward saveFieldInfo(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws IOException {
        HttpSession session = request.getSession();
        UserInfo uInfo = (UserInfo) session.getAttribute("userInfo");
        TranUtil tu = new TranUtil();
        HashMap paramsMap = new HashMap();
        try {
            // Missing or malformed parameters make the helper throw. The broad catch below turns
            // that into {'success':false}.
            EntityFieldVO field = wrapReqestToEntityFieldVO(request);
            String addFrom = request.getParameter("addFrom");
            if (addFrom == null) {
                addFrom = (String) request.getAttribute("addFrom");
                if (addFrom == null) {
                    addFrom = "1";
                }
            }
            paramsMap.put("fieldVO", field);
            paramsMap.put("addFrom", addFrom);
            CommandResponse resp = tu.doProcess(paramsMap, "saveFieldInfo",
                    "workItemService", uInfo);
            // A service failure does not throw by itself, so it is converted into a
            // CommandException to reach the same failure reply as other errors.
            if (resp.getFailFlag() || resp.getIsException())
                throw new CommandException(resp.getRetMsg());
            String count = (String) resp.getData().get("count");
            // JSONUtils.quote escapes the value and wraps it in double quotes, so names entered by
            // users cannot break the JSON text.
            String result = "{'success':true,'entityID':"
                    + JSONUtils.quote(field.getEntityID()) + ",'fieldName':"
                    + JSONUtils.quote(field.getFieldName()) + ",'displayName':"
                    + JSONUtils.quote(field.getDisplayName()) + "}";
            response.getWriter().print(result);
        } catch (Exception e) {
            response.getWriter().print("{'success':false}");
            e.printStackTrace();
        }
        return null;
    }

    // 检测字段是否存在 checkFieldIsExist
    public ActionForward checkFieldIsExist(ActionMapping mapping,
            ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws IOException {
        HttpSession session = request.getSession();
        UserInfo uInfo = (UserInfo) session.getAttribute("userInfo");
        TranUtil tu = new TranUtil();
        HashMap paramsMap = new HashMap();
        // The manager is created outside the try block so the finally block can close its
        // connection on every path.
        DBManager db = new DBManager();
        try {
            String entityID = request.getParameter("entityID");
            String fieldName = URLDecoder.decode(request.getParameter("fieldName"),"UTF-8");
            String displayName = URLDecoder.decode(request.getParameter("displayName"),"UTF-8");
            String type = request.getParameter("type");
            db.newConnection();
            EntityFieldDAO dao = new EntityFieldDAO();
            int count = -1;
            // Type "0" checks whether the field name is taken. Any other value checks the display
            // name. A missing type throws and produces the error reply.
            if (type.equals("0")) {
                count = dao.isFieldExist(db, entityID, fieldName);
            } else {
                count = dao.isFieldDisplayNameExist(db, entityID, displayName);
            }
            // The count comes straight from the DAO method that matched the type, since both
            // branches overwrite the -1 starting value.
            String result = "{count:" + count + ",success:true}";
            response.getWriter().print(result);
        } catch (Exception e) {
            response.getWriter().print("{msg:" + JSONUtils.quote(e.getMessage()) + ",error:true}");
            e.printStackTrace();
            // Returning from the catch block still runs the finally block, so the connection is
            // closed on errors too.
            return null;
        } finally {
            db.closeConnection();
        }
        return null;
    }

    /**
     * Every parameter is URL-decoded once more as UTF-8. URLDecoder.decode fails on a null string,
     * so the client must send all of these parameters, even empty ones.
     */
    private EntityFieldVO wrapReqestToEntityFieldVO(HttpServletRequest request)
            throws UnsupportedEncodingException {
        EntityFieldVO result = new EntityFieldVO();
        
        String fieldName = URLDecoder.decode(request.getParameter("fieldName"),"UTF-8");
        String fieldOldName = URLDecoder.decode(request.getParameter("fieldOldName"),"UTF-8");
        String requestLevel = URLDecoder.decode(request.getParameter("requestLevel"),"UTF-8");
        String displayName = URLDecoder.decode(request.getParameter("displayName"),"UTF-8");
        String entityID = URLDecoder.decode(request.getParameter("entityID"),"UTF-8");
        String searchable = URLDecoder.decode(request.getParameter("searchable"),"UTF-8");
        String description = URLDecoder.decode(request.getParameter("description"),"UTF-8");
        String dataType = URLDecoder.decode(request.getParameter("dataType"),"UTF-8");
        String defaultVal = URLDecoder.decode(request.getParameter("defaultVal"),"UTF-8");
        String displayRownum1 = URLDecoder.decode(request.getParameter("displayRownum1"),"UTF-8");
        String displayRownum2 = URLDecoder.decode(request.getParameter("displayRownum2"),"UTF-8");
        String displayRownum3 = URLDecoder.decode(request.getParameter("displayRownum3"),"UTF-8");
        
        String fieldSelectList = URLDecoder.decode(request.getParameter("selectList"),"UTF-8");
        // Option entries are separated by "<p>", and within an entry the values are separated by
        // commas. Only parts 1 and 2 are kept, so "3,A,Apple" gives input value "A" and display
        // value "Apple".
        String[] fieldSelectStringList = fieldSelectList.split("<p>");
        List<FieldSelectVO> fieldSelect = new ArrayList();
        // A blank list leaves the option list empty. An entry with fewer than three
        // comma-separated parts throws ArrayIndexOutOfBoundsException, which saveFieldInfo reports
        // as a failure.
        if (fieldSelectList != null && fieldSelectList.trim().length() > 0) {
            for (int i = 0; i < fieldSelectStringList.length; i++) {
                FieldSelectVO fsl = new FieldSelectVO();
                fsl.setInputVal(fieldSelectStringList[i].split(",")[1]);
                fsl.setDisplayVal(fieldSelectStringList[i].split(",")[2]);
                fsl.setEntityID(entityID);
                fsl.setFieldName(fieldName);
                fieldSelect.add(fsl);
            }
        }
        result.setEntityID(entityID);
        result.setFieldName(fieldName);
        result.setSysType("0");
        result.setFieldOldName(fieldOldName);
        result.setDataType(dataType);
        result.setRequestLevel(requestLevel);
        result.setSearchable(searchable);
        result.setDescription(description);
        result.setDisplayName(displayName);
        // The creation time is stored as epoch milliseconds in text form.
        result.setCreateDate(String.valueOf(new Date().getTime()));
        result.setFieldSelectList(fieldSelect);
        // dataType picks which of the three row-number parameters applies: "1" uses
        // displayRownum1, "12" uses displayRownum2, and "30" uses displayRownum3. A blank chosen
        // value or any other type falls back to "1". For example, dataType "12" with
        // displayRownum2 " " gives "1".
        if (dataType.equals("1")) {
            if (displayRownum1.trim().equals("")) {
                result.setDisplayRownum("1");
            } else {
                result.setDisplayRownum(displayRownum1);
            }
        } else if (dataType.equals("12")) {
            if (displayRownum2.trim().equals("")) {
                result.setDisplayRownum("1");
            } else {
                result.setDisplayRownum(displayRownum2);
            }
        } else if (dataType.equals("30")) {
            if (displayRownum3.trim().equals("")) {
                result.setDisplayRownum("1");
            } else {
                result.setDisplayRownum(displayRownum3);
            }
        } else {
            result.setDisplayRownum("1");
        }
        // An empty default value is stored as "0".
        result.setDefaultVal((null == defaultVal || defaultVal.equals(""))? "0" : defaultVal);
        return result;
    }

    // 取得字段选项列表 getFieldSelect
    public ActionForward getFieldSelect(ActionMapping mapping,
            ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws IOException {
        HttpSession session = request.getSession();
        UserInfo uInfo = (UserInfo) session.getAttribute("userInfo");
        TranUtil tu = new TranUtil();
        HashMap paramsMap = new HashMap();
        String result = "";
        JSONArray fieldListJson = null;
        try {
            String entityId = request.getParameter("entityID");
            String fieldName = request.getParameter("fieldName");
            // If either key is missing, the service is not called and the reply holds one blank
            // FieldSelectVO, so the client still receives a one-row array.
            if (null == entityId || null == fieldName) {
                fieldListJson = JSONArray.fromObject(new FieldSelectVO());                
            } else {
                paramsMap.put("entityID", entityId);
                paramsMap.put("fieldName", fieldName);
                CommandResponse resp = tu.doProcess(paramsMap,
                        "getFieldSelect", "workItemService", uInfo);
                List fieldList = (List) resp.getData().get("fieldSelectList");
                fieldListJson = JSONArray.fromObject(fieldList);
                // An empty option list is replaced by the same blank placeholder, which keeps
                // totalProperty:1 consistent with the row sent.
                if (fieldListJson.toString().equals("[]")) {
                    fieldListJson = JSONArray.fromObject(new FieldSelectVO());
                }                
            }
            System.out.println(fieldListJson);
            result = "{totalProperty:1,successProperty:true,root:" + fieldListJson
                    + "}";
            response.getWriter().print(result);
        } catch (CommandException e) {
            e.printStackTrace();
        }
        return null;
    }

}
