/*
 * Serves the document-creation screens for entity 41. It lists the containers a user can file into
 * (projects, document stores and folder templates), loads or creates their folder trees, and saves
 * new documents with base info, custom fields, access rows and notifications. saveDocuments drives
 * a pipeline over one shared HashMap: loadNames creates the "ids", "names" and "sqls" entries,
 * then saveBaseInfo, saveCstFields and saveAccers append statements to "sqls", the batch runs,
 * rich-text content is written, and sendMessage notifies users. getUsersNotice and sendMessage
 * read the keys "accessObj", "userId", "doc", "ids" and "names", so sendMessageForNewVersion
 * builds a map with those keys to reuse them. Other methods read and update doc_field values and
 * build operation-record entries that describe field edits.
 */
package com.galnevia.process.document.dao;

import com.galnevia.business.accessctl.AccessChecker;
import com.galnevia.business.configmanager.Environment;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.EntityUtils;
import com.galnevia.business.utils.MsgBoardGenerator;
import com.galnevia.business.utils.ueditor.UeditorUtil;
import com.galnevia.process.document.DocTask;
import com.galnevia.process.document.attachments.dao.FileUploadDAO;
import com.galnevia.process.document.attachments.vo.DocTempInfoVO;
import com.galnevia.process.document.attachments.vo.DocVerMsgAccessVO;
import com.galnevia.process.document.attachments.vo.DocVerMsgVO;
import com.galnevia.process.document.docstore.dao.ContainerAccesserDAO;
import com.galnevia.process.document.docstore.dao.DocStoreDAO;
import com.galnevia.process.document.util.DocumentOperationRecord;
import com.galnevia.process.document.vo.Document;
import com.galnevia.process.document.vo.oprecord.EditDocInfoVO;
import com.galnevia.process.mywork.dao.NewWorkDAO;
import com.galnevia.process.mywork.vo.WorkItemFieldVO;
import com.galnevia.process.mywork.vo.WorkItemFormVO;
import com.galnevia.process.system.workitem.dao.EntityRelationManageDAO;
import com.galnevia.process.workitem.config.WorkitemConfiguration;
import com.galnevia.process.workitem.vo.WorkItem;
import com.galnevia.process.workitem.vo.WorkitemField;
import com.galnevia.process.workitem.vo.WorkitemForm;
import com.galnevia.process.workitem.vo.WorkitemFormField;
import com.galnevia.process.workitem.vo.WorkitemFormSection;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class DocumentCreateDAO {
    /**
     * Logger used by the read and update methods further down (getWorkItemStat, getWorkItemData,
     * updateDocumentCusField); the listing and saving methods print stack traces instead.
     */
    private ILogger log = LoggerManager.getInstance().create(DocumentCreateDAO.class.getName());

    // 转义单引号，防止拼接到 SQL 字符串中时被注入
    private static String escapeQuote(String value) {
        // Each quote is doubled so the value stays inside one quoted SQL literal, e.g. O'Neil
        // becomes O''Neil; a null input returns null, which string concatenation then renders as
        // the text null.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * arrContainType is matched by substring, so "13" selects projects and folder templates but
     * not stores. Each selected type runs its own query inside its own try, so a failing query is
     * printed and the other types still add rows. The access lookup in the project branch sits
     * outside that try, so its exceptions propagate. Every row becomes {id, name, type} through
     * convert2Container, in the order projects, stores, templates.
     */
    public JSONArray getContainerList(DBManager dbm, String userId, String condition,
        String arrContainType) throws NumberFormatException, SQLException, Exception {
        JSONArray json = new JSONArray();
        if (arrContainType.indexOf("1") != -1) {// 项目
            AccessChecker ac = AccessChecker.getInstance();
            ac.setDBM(dbm);
            // AccessChecker supplies the project ids this user may see; they are inlined into the
            // IN list below.
            List pidList = ac.getAllCol(dbm, Integer.valueOf(userId), "project", true);
            // Seeding with -1 keeps the IN list well formed when the user has no projects: no
            // projects gives in(-1), and projects 5 and 9 give in(-1,5,9).
            String projectIds = "-1";
            for (int i = 0; i < pidList.size(); i++) projectIds += "," + pidList.get(i).toString();

            StringBuilder sql = new StringBuilder();
            sql.append("select distinct p.projectid containerid ,p.projectname containername ,1 containerType from ");
            // Only projects of type 1 qualify, and projects whose current status is among the
            // WORKPROCESS_STAT ids with objectid 1 and flag 2 are excluded.
            sql.append("pj_baseinfo p  where p.projectid in(" + projectIds + ") and p.type=1 and p.currentstatus not in ( ");
            // A null condition is turned into an empty string, so the pattern becomes '%%' and the
            // name filter keeps every project with a name.
            sql.append("select statid from WORKPROCESS_STAT where objectid = 1  and flag = 2)  and p.projectname like '%").append(escapeQuote(condition == null ? "" : condition)).append("%' ");
            try {
                Vector vec = dbm.executeQueryVector3(sql.toString());
                Iterator it = vec.iterator();
                while (it.hasNext()) {
                    Hashtable data = (Hashtable) it.next();
                    json.add(convert2Container(data));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (arrContainType.indexOf("2") != -1) { // 存储库
            try {
                ContainerAccesserDAO containerAccesserDAO = new ContainerAccesserDAO();
                String sql =
                    " select d1.id containerId,d1.name containerName ,2 containerType  from doc_store d1   where   d1.delflag=0 ";
                // Unlike the project branch, a null condition here drops the name filter entirely
                // instead of matching '%%'.
                if (condition != null)
                    sql += "  and d1.name like '%" + escapeQuote(condition) + "%'";
                // Store ids come back from ContainerAccesserDAO.getContainerIds as text that is
                // pasted into the IN list, so the result is limited to stores that call returns
                // for this user.
                sql += "and d1.id in(" + containerAccesserDAO.getContainerIds(dbm, userId, 0, 2) + ") ";
                Vector vec = dbm.executeQueryVector3(sql + " order by d1.name");
                Iterator it = vec.iterator();
                while (it.hasNext()) {
                    Hashtable data = (Hashtable) it.next();
                    json.add(convert2Container(data));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (arrContainType.indexOf("3") != -1) { // 文件夹模板
            try {
                ContainerAccesserDAO containerAccesserDAO = new ContainerAccesserDAO();
                // Folder templates are filtered only by delflag and the optional name, not by any
                // per-user access list.
                String sql =
                    " select d1.iid containerId,d1.tname containerName ,3 containerType  from folderTemplate d1   where   d1.delflag=0";
                if (condition != null)
                    sql += "  and d1.tname like '%" + escapeQuote(condition) + "%'";

                Vector vec = dbm.executeQueryVector3(sql + " order by d1.tname");
                Iterator it = vec.iterator();
                while (it.hasNext()) {
                    Hashtable data = (Hashtable) it.next();
                    json.add(convert2Container(data));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return json;
    }

    /**
     * Variant of getContainerList that handles only types 1 and 2. It finds projects through the
     * user's own assignment and project-access rows instead of AccessChecker. The store branch is
     * the same as in getContainerList.
     */
    public JSONArray getContainerListre(DBManager dbm, String userId, String condition, String arrContainType) {
        JSONArray json = new JSONArray();
        if (arrContainType.indexOf("1") != -1) {// 项目
            StringBuilder sql = new StringBuilder();
            sql.append("select distinct p.projectid containerid ,p.projectname containername ,1 containerType from ( ");
            // The union gives pj_projectaccess rows the constant values submitstatus 1,
            // approvalstatus 1 and a null end date. Those rows therefore always pass the filters
            // below, while assignment rows must be submitted, approved and not yet ended.
            sql.append("select a.projectid,a.userid,a.submitstatus,a.approvalstatus,a.actualenddate from pj_assignment a union all ");
            sql.append("select b.projectid,b.userid,1 submitstatus,1 approvalstatus,null actualenddate from pj_projectaccess b) t ");
            sql.append("left join pj_baseinfo p on p.projectid=t.projectid  where p.type=1 and p.currentstatus not in ( ");
            sql.append("select statid from WORKPROCESS_STAT where objectid = 1  and flag = 2)  and t.submitstatus=1 and t.approvalstatus=1 and t.actualenddate is null ");
            sql.append("and p.projectname like '%").append(escapeQuote(condition)).append("%' and t.userid=").append(userId);
            try {
                Vector vec = dbm.executeQueryVector3(sql.toString());
                Iterator it = vec.iterator();
                while (it.hasNext()) {
                    Hashtable data = (Hashtable) it.next();
                    json.add(convert2Container(data));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (arrContainType.indexOf("2") != -1) { // 存储库
            try {
                ContainerAccesserDAO containerAccesserDAO = new ContainerAccesserDAO();
                String sql =
                    " select d1.id containerId,d1.name containerName ,2 containerType  from doc_store d1   where   d1.delflag=0 ";
                if (condition != null)
                    sql += "  and d1.name like '%" + escapeQuote(condition) + "%'";
                sql += "and d1.id in(" + containerAccesserDAO.getContainerIds(dbm, userId, 0, 2) + ") ";
                Vector vec = dbm.executeQueryVector3(sql + " order by d1.name");
                Iterator it = vec.iterator();
                while (it.hasNext()) {
                    Hashtable data = (Hashtable) it.next();
                    json.add(convert2Container(data));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return json;
    }

    /**
     * Returns the container's live folders ordered by sequencekey, each with a leaf flag and a
     * display path. When the container has no folders yet, a root folder is created through
     * DocStoreDAO and returned alone. The ids are parsed with Long.parseLong before the SQL is
     * built, so a non-numeric id throws NumberFormatException.
     */
    public JSONArray loadContainerFolders(DBManager dbm, String containerId, String containerType, String userId) {
        JSONArray json = new JSONArray();
        String sql =
            "select * from container_folder where containid=" + Long.parseLong(containerId) + " and containtype=" + Long.parseLong(containerType)
                + " and delflag=0 order by sequencekey";
        try {
            Vector vec = dbm.executeQueryVector3(sql);
            Iterator it = vec.iterator();
            while (it.hasNext()) {
                Hashtable data = (Hashtable) it.next();
                json.add(convert2Folder(data));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        JSONArray jd = new JSONArray();

        if (json.size() > 0) {
            for (int i = 0; i < json.size(); i++) {
                JSONObject folder = json.getJSONObject(i);
                // Leaf detection compares only key lengths of neighbouring rows in sequencekey
                // order: a folder is a non-leaf when the next row's key is longer. For keys 1001,
                // 1001001, 1001002, the first is a non-leaf and the other two are leaves, the last
                // because no row follows it.
                int sk1 = folder.getString("sequencekey").length();
                if (i + 1 < json.size()) {
                    if (sk1 < json.getJSONObject(i + 1).getString("sequencekey").length())
                        folder.put("_is_leaf", false); // 非叶子节点
                    else
                        folder.put("_is_leaf", true);
                } else {
                    folder.put("_is_leaf", true);
                }
                // An empty name marks the root, which is shown and addressed as "/".
                if (folder.getString("foldername").equals("")) {
                    folder.put("foldername", "/");
                    folder.put("folderpath", "/");
                } else {
                    // The path is rebuilt as "/" + stored parent path + "/" + name + "/", e.g.
                    // stored path "a/b" with name "c" gives "/a/b/c/", and an empty stored path
                    // with name "c" gives "/c/".
                    String folderpath = "/";
                    if (!folder.get("folderpath").equals(""))
                        folderpath += folder.get("folderpath") + "/";
                    folder.put("folderpath", folderpath + folder.get("foldername") + "/");
                }
                jd.add(folder);
            }
            json = jd;
        } else {// 新建根目录
            DocStoreDAO docStoreDAO = new DocStoreDAO();
            // The new root's id from DocStoreDAO becomes both folderid and the "f_" tree id. Its
            // sequencekey 1001 is the same key loadFolder uses to find an existing root.
            int id = docStoreDAO.creatRootFolder(dbm, containerType, containerId, userId);
            JSONObject rootFolder = new JSONObject();
            rootFolder.put("_id", "f_" + id);
            rootFolder.put("_is_leaf", true);
            rootFolder.put("_parent", null);
            rootFolder.put("folderid", id);
            rootFolder.put("foldername", "/");
            rootFolder.put("folderpath", "/");
            rootFolder.put("sequencekey", "1001");
            json.add(rootFolder);
        }

        return json;

    }

    /**
     * Copies one container_folder row into tree-node JSON; row keys are read in upper case. Absent
     * columns are left out instead of set to null. "_id" and "_parent" share the "f_" prefix so
     * nodes can point at each other, and a parentid of "0" makes the node top-level with a null
     * parent.
     */
    private JSONObject convert2Folder(Hashtable data) {
        JSONObject folder = new JSONObject();
        if (data.get("containId".toUpperCase()) != null)
            folder.put("containerid", data.get("containId".toUpperCase()).toString());
        if (data.get("id".toUpperCase()) != null) {
            String folderId = data.get("id".toUpperCase()).toString();
            folder.put("_id", "f_" + folderId);
            folder.put("folderid", folderId);
        }
        if (data.get("sequencekey".toUpperCase()) != null)
            folder.put("sequencekey", data.get("sequencekey".toUpperCase()).toString());
        if (data.get("name".toUpperCase()) != null)
            folder.put("foldername", data.get("name".toUpperCase()).toString());
        if (data.get("folderPath".toUpperCase()) != null)
            folder.put("folderpath", data.get("folderPath".toUpperCase()).toString());

        if (data.get("parentid".toUpperCase()) != null) {
            if ("0".equals(data.get("parentid".toUpperCase()).toString())) {
                folder.put("_parent", null);
            } else {
                folder.put("_parent", "f_" + data.get("parentid".toUpperCase()).toString());
            }

        }

        return folder;
    }

    /**
     * Maps the SQL aliases containerId, containerName and containerType onto the short keys id,
     * name and type that every container list returns.
     */
    private JSONObject convert2Container(Hashtable data) {
        JSONObject container = new JSONObject();
        if (data.get("containerId".toUpperCase()) != null)
            container.put("id", data.get("containerId".toUpperCase()).toString());
        if (data.get("containerName".toUpperCase()) != null)
            container.put("name", data.get("containerName".toUpperCase()).toString());
        if (data.get("containerType".toUpperCase()) != null)
            container.put("type", data.get("containerType".toUpperCase()).toString());

        return container;
    }

    /**
     * Reduced folder mapping that keeps only id, name, path and sequencekey under the keys
     * folderid, foldername, folderpath and sequencekey, with no tree-node keys.
     */
    private JSONObject convert2ContainerFolder(Hashtable data) {
        JSONObject folder = new JSONObject();
        if (data.get("id".toUpperCase()) != null)
            folder.put("folderid", data.get("id".toUpperCase()).toString());
        if (data.get("name".toUpperCase()) != null)
            folder.put("foldername", data.get("name".toUpperCase()).toString());
        if (data.get("folderpath".toUpperCase()) != null)
            folder.put("folderpath", data.get("folderpath".toUpperCase()).toString());
        if (data.get("sequencekey".toUpperCase()) != null)
            folder.put("sequencekey", data.get("sequencekey".toUpperCase()).toString());
        return folder;
    }

    /**
     * Every field contributes a leading comma to both lists, so they attach directly after itemid
     * and the id. For a text field a = "x" and a date field b on item 7, the result is INSERT INTO
     * document_field (itemid ,a,b) VALUES (7 ,'x',<convertDate output>). Only non-empty type-8
     * values are unquoted date expressions; an empty date becomes ''.
     */
    private String getCstFieldSql(WorkItemFormVO workItemFormVO) throws Exception {
        List fieldList = workItemFormVO.getFieldList();
        String sql_base = "INSERT INTO document_field (itemid [fieldName]) VALUES ([id] [values])";
        StringBuffer fieldName = new StringBuffer();
        StringBuffer fieldValue = new StringBuffer();
        for (int i = 0; i < fieldList.size(); i++) {
            WorkItemFieldVO ifvo = (WorkItemFieldVO) fieldList.get(i);
            fieldName.append(",");
            fieldName.append(ifvo.getName());
            fieldValue.append(",");
            if (ifvo.getDataType() == 8 && !ifvo.getValue().equals("")) // 日期类型/
                fieldValue.append(DateUtil.convertDate(ifvo.getValue()));
            else
                fieldValue.append("'value'".replace("value", escapeQuote(ifvo.getValue())));

        }
        return sql_base.replace("[id]", String.valueOf(workItemFormVO.getWorkItemID()))
            .replace("[fieldName]", fieldName.toString()).replace("[values]", fieldValue.toString());
    }

    /**
     * Resolves one folder to a JSON object whose folderpath is prefixed by the container name.
     * needHeader adds the label "(项目)" for type 1 and "(存储库)" for any other type. folderId 0 means
     * the container's root, which is created when the container has no folder rows. If the
     * container name lookup yields null, a placeholder with folderid "0" and empty fields is
     * returned.
     */
    public JSONObject loadFolder(DBManager dbm, String containerId, String folderId, String containerType,
        String userId, boolean needHeader) {
        String header = "";
        String separate = "";
        String containerName = "";
        String sql;
        // Parsing the three ids normalises them (e.g. "007" becomes "7") and makes non-numeric
        // input fail before any SQL text is built.
        containerId = String.valueOf(Long.parseLong(containerId));
        containerType = String.valueOf(Long.parseLong(containerType));
        folderId = String.valueOf(Long.parseLong(folderId));
        if (containerType.equals("1")) {// 项目
            sql = "select projectName from pj_baseinfo where projectid=" + containerId;
            header = (needHeader) ? "(项目)" : "";
        } else {
            sql = "select  name from doc_store where id=" + containerId;
            header = (needHeader) ? "(存储库)" : "";
        }
        try {
            containerName = dbm.executeQueryString(sql);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A failed query leaves containerName as "", so only a null result from executeQueryString
        // reaches this placeholder branch.
        if (containerName == null) {
            JSONObject rootFolder = new JSONObject();
            rootFolder.put("folderid", "0");
            rootFolder.put("foldername", "");
            rootFolder.put("folderpath", "");
            rootFolder.put("sequencekey", "");
            return rootFolder;
        }
        String cotainerName_folderName = header + containerName;
        if (folderId.equals("0")) {// 根目录
            JSONObject rootFolder;
            sql =
                "select count(*) from container_folder where containid=" + containerId + " and containtype="
                    + containerType;
            int count = 0;
            try {
                count = dbm.executeQueryInt(sql);
            } catch (Exception e) {
                e.printStackTrace();
            }
            int id = 0;
            // The count has no delflag filter, so deleted folder rows also count, and in that case
            // the existing root is looked up by sequencekey 1001.
            if (count < 1) {// 不存在，新建 目录
                DocStoreDAO docStoreDAO = new DocStoreDAO();
                id = docStoreDAO.creatRootFolder(dbm, containerType, containerId, userId);
            } else {
                sql =
                    "select id from container_folder where containid=" + containerId + " and containtype="
                        + containerType + " and sequencekey='1001'";
                try {
                    id = dbm.executeQueryInt(sql);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            rootFolder = new JSONObject();
            rootFolder.put("folderid", id);
            rootFolder.put("foldername", "/");
            // With header "(项目)" and container "Alpha", the root's path reads "(项目)Alpha/".
            rootFolder.put("folderpath", cotainerName_folderName + "/");
            rootFolder.put("sequencekey", "1001");
            return rootFolder;
        }
        // 获取文件夹信息
        sql = "select * from container_folder where containid=" + containerId + " and id=" + folderId;
        sql += "  and  containtype=" + containerType;
        Hashtable data = null;
        try {
            data = dbm.executeQueryHashtable(sql);
        } catch (Exception e) {
            e.printStackTrace();
        }
        JSONObject folder = convert2Folder(data);
        String foldername = folder.getString("foldername");
        String folderpath = "/"; // 路径
        if (!folder.get("folderpath").equals(""))
            folderpath += folder.get("folderpath") + "/";
        // For stored path "a" and name "b" in store "S" with a header, the result is
        // "(存储库)S/a/b/"; an empty name adds no trailing segment.
        folderpath +=
            folder.get("foldername") + ((folder.getString("foldername").equals("")) ? "" : "/");
        folder.put("folderpath", cotainerName_folderName + folderpath);
        return folder;
    }

    /**
     * 获取需要通知的人
     * @param dbm
     * @param map
     * @return
     */
    private List getUsersNotice(DBManager dbm, HashMap map) {
        // Collects the entries flagged notice 1 into three comma-separated id buckets indexed by
        // usertype: 0 for users, 1 for user groups and 2 for departments, as the inline comments
        // name them. It then builds one org_userinfo query that ORs the matching conditions
        // together. Any other usertype value falls outside the array and throws.
        JSONObject accObj = (JSONObject) map.get("accessObj");
        JSONArray users = accObj.getJSONArray("users"); // 访问权限用户
        String userId = (String) map.get("userId");
        boolean msgCurUser = Boolean.valueOf(map.get("msgCurUser").toString()); // 是否给自己发送消息
        // Without listed users and without the self-notice flag there is no recipient to resolve,
        // so no query runs.
        if (users.size() < 1 && !msgCurUser)
            return new ArrayList();

        int size = users.size();
        String[] arr = new String[] { "", "", "" };
        for (int i = 0; i < size; i++) {
            JSONObject jo = users.getJSONObject(i);
            if (jo.getInt("notice") == 1) {
                String a = arr[jo.getInt("usertype")];
                if (a.equals("")) {
                    a += jo.getLong("realid");
                } else
                    a += "," + jo.getLong("realid");
                arr[jo.getInt("usertype")] = a;
            }
        }
        // The current user is appended to the user bucket when msgCurUser is true, e.g. "" becomes
        // "15", and "3,4" becomes "3,4,15".
        arr[0] += (msgCurUser ? ((arr[0].equals("")) ? userId : "," + userId) : ""); // 设置本用户

        // firstC records whether "and (" has already been opened: later clauses then join with
        // "or", and the single " )" added at the end closes it.
        boolean firstC = false;
        // When msgCurUser is false, the current user is excluded by the base condition even if an
        // access entry names them.
        String sql =
            "select distinct u.userid from org_userinfo u  where u.delflag=0 " + ((msgCurUser) ? "" : "and u.userid!="
                + userId + " ");
        if (!arr[0].equals("")) { // 用户
            sql += " and ( (u.userid in(" + arr[0] + ")) ";
            firstC = true;
        }
        if (!arr[1].equals("")) { // 用户组
            // Group ids are resolved to member user ids through filemgr_group_user rows with
            // objecttype 40, and those ids are inlined as a further user list.
            String sql_ug = "select distinct g.userid from filemgr_group_user g where g.objecttype=40 and g.groupid in(";

            sql_ug += arr[1] + ")";
            try {
                Vector userVec = dbm.executeQueryVector3(sql_ug);
                Iterator uit = userVec.iterator();
                String users1 = "";
                int uc1 = 0;
                while (uit.hasNext()) {
                    Hashtable uHt1 = (Hashtable) uit.next();
                    if (uc1 != 0)
                        users1 += ",";
                    users1 += (String) uHt1.get("USERID");
                    uc1++;
                }
                // A group bucket whose groups have no members adds no clause at all.
                if (uc1 > 0) {
                    if (firstC)
                        sql += " or (u.userid in (" + users1 + ")) ";
                    else {
                        sql += " and( (u.userid in (" + users1 + ")) ";
                        firstC = true;
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();

            }
        }
        if (!arr[2].equals("")) { // 部门
            // Each selected department's sequencekey becomes a prefix pattern, so departments
            // whose keys start with it also match. Keys 1001 and 1002 give "dpt.sequencekey like
            // '1001%' or dpt.sequencekey like '1002%'".
            String s = "";
            String sql_dpt = "select sequencekey from dpt_department where departmentid in(";

            sql_dpt += arr[2] + ")";
            Vector vec = null;
            try {
                vec = dbm.executeQueryVector3(sql_dpt);
            } catch (Exception e) {
                e.printStackTrace();
                // A failed department lookup abandons the whole recipient list, not just the
                // department part.
                return new ArrayList();
            }

            Iterator it = vec.iterator();
            int count = 0;
            while (it.hasNext()) {
                Hashtable ht = (Hashtable) it.next();
                if (count != 0)
                    s += " or ";
                s += " dpt.sequencekey like '" + (String) ht.get("SEQUENCEKEY") + "%' ";
                count++;
            }
            if (firstC)

                sql +=
                    " or (u.attachdepartmentid in ( select dpt.departmentid from dpt_department dpt where " + s
                        + ")) ";
            else {
                sql +=
                    " and( (u.attachdepartmentid in ( select dpt.departmentid from dpt_department dpt where " + s
                        + ")) ";
                firstC = true;
            }
        }
        // No open clause means no bucket yielded a condition, so nobody is notified.
        if (firstC) {
            sql += " )";
            List userIds = new ArrayList();
            try {
                Vector vec = dbm.executeQueryVector3(sql);
                Iterator it = vec.iterator();
                while (it.hasNext()) {
                    Hashtable ht = (Hashtable) it.next();
                    // USERID values are turned into Integers; sendMessage joins them back into a
                    // comma list.
                    userIds.add(Integer.valueOf((String) ht.get("USERID")));
                }
            } catch (Exception e) {
                e.printStackTrace();
                return new ArrayList();
            }

            return userIds;
        } else
            return new ArrayList();

    }

    /**
     * Lists undeleted document classes from workprocess rows with objectid 41 as {tid, tname,
     * sid}, where sid is the class's default status id. A query failure is printed and yields the
     * rows read so far, usually an empty array.
     */
    public JSONArray loadDocTypes(DBManager dbm) {
        String sql = "select * from workprocess where objectid=41 and delflag=0";
        Vector vec = null;
        JSONArray data = new JSONArray();
        try {
            vec = dbm.executeQueryVector3(sql);
            Iterator it = vec.iterator();
            while (it.hasNext()) {
                Hashtable ht = (Hashtable) it.next();
                JSONObject json = new JSONObject();
                json.put("tid", (String) ht.get("CLASSID")); // 文档分类id
                json.put("tname", (String) ht.get("CLASSNAME")); // 文档分类 名称
                json.put("sid", (String) ht.get("DEFAULTSTATID")); // 文档分类下默认 文档状态 id

                data.add(json);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;

    }

    /**
     * The steps must run in this order. loadNames creates the "ids", "names" and "sqls" entries
     * that every later step reads. saveBaseInfo, saveCstFields and saveAccers only append
     * statements, and nothing is written until executeBatch. Rich-text content is stored after the
     * batch because the doc_field insert holds only a placeholder for those columns.
     */
    public void saveDocuments(DBManager dbm, HashMap map) throws Exception {
        HashMap richTextMap = new HashMap();
        loadNames(dbm, map);
        saveBaseInfo(map);
        richTextMap = saveCstFields(dbm, map);
        saveAccers(map);
        List sqls = (List) map.get("sqls");
        // An empty statement list skips the database work, but the share notice below is still
        // attempted.
        if (sqls.size() > 0) {
            try {
                dbm.executeBatch(sqls);
                dbm.updateClob4Oracle(richTextMap);
                int[] ids = (int[]) map.get("ids");
                Document doc = (Document) map.get("doc");
                List oprList = (List) map.get("oprRecord");
                if (ids != null && ids.length != 0) {
                    for (int i = 0; i < ids.length; i++) {
                        NewWorkDAO ndao = new NewWorkDAO();
                        // Each new document is registered with NewWorkDAO and given an edit-info
                        // operation record; both use the document's creator as the acting user and
                        // share the one oprRecord list built by saveCstFields.
                        ndao.addUserForWorkItemNewWork("41", ids[i] + "", dbm, doc.getCreator() + "");
                        DocumentOperationRecord dor =
                            new DocumentOperationRecord(DocumentOperationRecord.TYPE_EDIT_SIMPLE_INFO, dbm, doc.getCreator(), ids[i]);
                        dor.editSimpleInfo(oprList);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                // Rethrowing skips the notification step, so users are only messaged after a
                // successful save.
                throw e;
            }

        }

        sendMsgForShare(dbm, map); // 发送消息

    }

    /**
     * Share notices are tagged "share" for getMsg and never go to the acting user, because
     * msgCurUser is forced to false.
     */
    private void sendMsgForShare(DBManager dbm, HashMap map) throws Exception {
        map.put("msgType", "share");
        map.put("msgCurUser", false);
        sendMessage(dbm, map);
    }

    /**
     * FileUploadDAO.addFileRelDoc returns one DocTempInfoVO per uploaded file, holding the new
     * document id, its name and that file's own statements. Those statements go first in the
     * shared list, so they run ahead of the base-info inserts. ids and names are parallel arrays
     * indexed by document.
     */
    private void loadNames(DBManager dbm, HashMap map) throws Exception {
        List fileList = (List) map.get("fileList");
        Document doc = (Document) map.get("doc");
        FileUploadDAO fileUploadDao = new FileUploadDAO(dbm, "3");
        List docTempInfoList =
            fileUploadDao.addFileRelDoc(fileList, "41", doc.getDescription(),
                doc.getDocVersion());
        List sqls = new ArrayList();
        int[] ids = new int[docTempInfoList.size()];
        String[] names = new String[docTempInfoList.size()];
        for (int i = 0; i < docTempInfoList.size(); i++) {
            DocTempInfoVO temp = (DocTempInfoVO) docTempInfoList.get(i);
            ids[i] = Integer.valueOf(temp.getDocid()).intValue();
            names[i] = temp.getDocname();
            sqls.addAll(temp.getSqls());
        }

        map.put("ids", ids);
        map.put("names", names);
        map.put("sqls", sqls);
    }

    /**
     * A single Document instance is reused: its id, name and code are overwritten for each new
     * document, and the SQL strings are built at once, so each statement keeps that iteration's
     * values. After the loop, doc holds the last document's values. The code is prefix + id, e.g.
     * the configured prefix, then the yyyyMMdd date digits, then 57 for document 57.
     */
    private void saveBaseInfo(HashMap map) {
        Document doc = (Document) map.get("doc");
        int[] ids = (int[]) map.get("ids");
        String[] names = (String[]) map.get("names");
        String prefix = getPreFix();
        List sqls = (List) map.get("sqls");
        for (int i = 0; i < ids.length; i++) {
            doc.setDocId(ids[i]);
            doc.setName(names[i]);
            doc.setCode(prefix + ids[i]);
            sqls.add(genBaseInfoSql(doc));
            sqls.add(getDocStateSql(doc));
        }

        map.put("sqls", sqls);
    }

    /**
     * Combines the code prefix configured for workitem 41 with today's date as yyyyMMdd; a new
     * formatter is created on each call.
     */
    private String getPreFix() {
        WorkitemConfiguration conf = new WorkitemConfiguration();
        WorkItem work = conf.getWorkitem(41);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        String time = sdf.format(new Date());
        return work.getCodePrefix() + time;
    }

    /**
     * Text columns go through escapeQuote, numeric and id columns are inserted as they are, and
     * both createdate and modifydate take the database's sysdate.
     */
    public String genBaseInfoSql(Document doc) {
        String sql =
            "insert into doc_baseinfo (docid,name,code,description,objtype,objstat,owner,creator,createdate,modifyperson,modifydate,containtype,containid,folderid) values ("
                + doc.getDocId() + ",'" + escapeQuote(doc.getName()) + "','" + escapeQuote(doc.getCode()) + "','" + escapeQuote(doc.getDescription()) + "',"
                + doc.getObjtype() + "," + doc.getObjstat() + "," + doc.getOwner() + "," + doc.getCreator()
                + ",sysdate," + doc.getModifyperson() + ",sysdate," + doc.getContaintype() + "," + doc.getContainid()
                + "," + doc.getFolderid() + ")";
        return sql;
    }

    /**
     * Opens the document's initial status row for its objstat, stamped with sysdate.
     */
    public String getDocStateSql(Document doc) {
        String sql =
            "insert into doc_stat (itemid,objstat,startdate) values(" + doc.getDocId() + "," + doc.getObjstat()
                + ",sysdate)";
        return sql;
    }

    /**
     * One column list and one value list are built from all custom fields and reused unchanged in
     * a doc_field insert for every new id. Type-30 values are kept out of the SQL text: the column
     * gets UeditorUtil's insert function for the configured jdbc.dbtype, and the content goes into
     * richTextMap under a "where itemid = <id>" key for each document. DocTask.add1n adds
     * per-field statements for all ids.
     */
    private HashMap<String, HashMap<String, String>> saveCstFields(DBManager dbm, HashMap map) throws SQLException,
        Exception {
        HashMap richTextMap = new HashMap();
        HashMap richTextFields = new HashMap();
        DocTask task = new DocTask(dbm);
        StringBuffer cstNames = new StringBuffer();
        StringBuffer cstValues = new StringBuffer();
        WorkItemFormVO formVo = (WorkItemFormVO) map.get("cstField");
        List cstFields = formVo.getFieldList();
        List oprList = new ArrayList();
        List sqls = (List) map.get("sqls");
        int[] ids = (int[]) map.get("ids");

        for (int i = 0; i < cstFields.size(); i++) {
            WorkItemFieldVO ifvo = (WorkItemFieldVO) cstFields.get(i);
            // Type-30 fields get no operation-record entry; every other field gets one through
            // getOprList.
            if(ifvo.getDataType()!=30){
            	oprList.addAll(getOprList(ifvo, dbm));
            }
            
            cstNames.append(",");
            cstNames.append(ifvo.getName());
            cstValues.append(",");
            // An empty date fails the type-8 test and falls through to the quoted branch, so it is
            // stored as ''.
            if (ifvo.getDataType() == 8 && !ifvo.getValue().equals("")) { // 日期类型/
                cstValues
                    .append(DateUtil.convertDate(ifvo.getValue()));
            } else if (ifvo.getDataType() == 30) {
                richTextFields.put(ifvo.getName(), ifvo.getValue());
                cstValues.append(UeditorUtil.getInsertFun(Environment.getInstance().getParameter("jdbc.dbtype").getValue()));
            } else {
                cstValues.append("'value'".replace("value", escapeQuote(ifvo.getValue())));
            }
            List sqls1 = task.add1n(ids, ifvo.getName(), ifvo.getValue());
            if (sqls1 != null)
                sqls.addAll(sqls1);

        }
        // The operation records go into the map so saveDocuments can write them after the batch
        // succeeds.
        map.put("oprRecord", oprList);
        for (int i = 0; i < ids.length; i++) {
            sqls.add("INSERT INTO doc_field (itemid [fieldName]) VALUES ([id] [values])".replace("[id]",
                String.valueOf(ids[i])).replace("[fieldName]", cstNames.toString()).replace("[values]",
                cstValues.toString()));
            for (Map.Entry<String, String> m : (Set<Map.Entry<String, String>>) richTextFields.entrySet()) {
                UeditorUtil.getRichTextMap(EntityUtils.getTableFieldName(41), m.getKey(), " where itemid = " + ids[i], m.getValue(), richTextMap);
            }
        }

        // The map must carry "fromType"; a missing key makes toString throw. Only the value
        // "relation" links the new documents to a master entity instance.
        String fromType = map.get("fromType").toString();
        if ("relation".equals(fromType)) {
            String masterEntityID = map.get("mainEntityID").toString();
            // The instance id is read under the key exactly as spelled here, so callers must put
            // it under that spelling.
            String masterEntityInstanceID = map.get("mainEntityInstanseID").toString(); //实例ID
            String relationID = map.get("relationID").toString();
            EntityRelationManageDAO erm = new EntityRelationManageDAO();
            List sqls1 = task.addnm(ids, masterEntityInstanceID, relationID);
            if (sqls1 != null)
                sqls.addAll(sqls1);
            for (int i = 0; i < ids.length; i++) {
                // addIR writes each relation through dbm right away, before the batched statements
                // from addnm and the rest of the save have run.
                erm.addIR(dbm, Integer.valueOf(relationID), Integer.valueOf(masterEntityID), Integer
                    .valueOf(masterEntityInstanceID),
                    ids[i]);
            }
        }
        return richTextMap;
    }

    /**
     * For every new document, one access row is added per entry in accessObj.users, followed by a
     * row giving the acting user role 1 with usertype 0. If the list already names the acting
     * user, that user gets two rows.
     */
    private void saveAccers(HashMap map) {
        JSONObject accObj = (JSONObject) map.get("accessObj"); // 访问权限
        JSONArray users = accObj.getJSONArray("users"); // 访问权限用户
        String userId = (String) map.get("userId");
        int[] ids = (int[]) map.get("ids");
        int size = users.size();
        List sqls = (List) map.get("sqls");
        for (int i = 0; i < ids.length; i++) {
            for (int j = 0; j < size; j++) {

                JSONObject user = users.getJSONObject(j);
                sqls.add(genAccessSql(ids[i], userId, user.getString("role"), user.getString("usertype"), user
                    .getString("realid")));
            }
            sqls.add(genAccessSql(ids[i], userId, "1", "0", userId));
        }

    }

    /**
     * role, usertype and userid are parsed as longs, so non-numeric input throws
     * NumberFormatException while the statement is being built. The creator value is inserted as
     * given.
     */
    public String genAccessSql(int id, String creator, String role, String usertype, String userid) {
        String sql =
            "insert into doc_access(roleid,accesstype,modifyperson,modifydate,id,userid) values(" + Long.parseLong(role) + ","
                + Long.parseLong(usertype) + "," + creator + ",sysdate," + id + "," + Long.parseLong(userid) + ")";
        return sql;
    }

    /**
     * Turns a DocVerMsgVO into the same map shape that share notices use, with one-element ids and
     * names arrays, so sendMessage and getUsersNotice can be reused. Every access entry is marked
     * notice 1, so all of them are candidate recipients.
     */
    public void sendMessageForNewVersion(DBManager dbm, DocVerMsgVO docVerMsg) throws Exception {
        HashMap map = new HashMap();
        map.put("docId", docVerMsg.getDocid()); // 文档id
        map.put("userId", docVerMsg.getUserid()); // 用户iD
        map.put("userName", docVerMsg.getUsername()); // 用户名称
        map.put("msgType", "newVersion"); // 发消息类型：上传新版本
        map.put("msgCurUser", docVerMsg.isIssendme()); // 是否给自己发消息
        map.put("names", new String[] { docVerMsg.getDocname() }); // 文档名称
        int[] ids = new int[1];
        ids[0] = Integer.valueOf(docVerMsg.getDocid());
        map.put("ids", ids);
        Document doc = new Document();
        doc.setDocPath(docVerMsg.getDocpath());
        doc.setDocVersion(docVerMsg.getDocversion());
        doc.setVersionFileName(docVerMsg.getDocversionfilename());
        map.put("doc", doc);

        JSONObject noticeObj = new JSONObject(); // 通知设置
        String noticeType = docVerMsg.getSendtype();
        // The send type is matched by substring against "13" and "23": "1" gives the message board
        // only, "2" gives mail only, and "3" matches both strings and so gives both channels.
        noticeObj.put("noticeSys", ("13".indexOf(noticeType) != -1) ? 1 : 0); // 通知到消息版
        noticeObj.put("noticeMail", ("23".indexOf(noticeType) != -1) ? 1 : 0); // 通知到邮件
        noticeObj.put("msg", docVerMsg.getRemark()); // 通知消息
        List accList = docVerMsg.getDocVerMsgAccessVO();
        JSONArray accArr = new JSONArray(); // 访问权限对象

        for (int i = 0; i < accList.size(); i++) {
            DocVerMsgAccessVO acc = (DocVerMsgAccessVO) accList.get(i);
            JSONObject accJson = new JSONObject();
            accJson.put("realid", acc.getTid());
            accJson.put("usertype", acc.getType());
            accJson.put("notice", 1);
            accArr.add(accJson);
        }
        noticeObj.put("users", accArr);

        map.put("accessObj", noticeObj);

        sendMessage(dbm, map);

    }

    /**
     * Returns {title, content} for "share" and "newVersion" notices. The "share" text uses
     * userName, docName, docPath and msg; the "newVersion" text also uses docVersion and fileName.
     * Any other type yields an empty object.
     */
    private JSONObject getMsg(String msgType, JSONObject obj) {
        JSONObject msg = new JSONObject();
        if (msgType.equals("share")) {
            String title = "分享文档通知";
            StringBuilder content = new StringBuilder();
            content.append("  ").append(obj.getString("userName")).append(" 新建文档  ").append(obj.getString("docName"))
                .append("， 存放于 ").append(obj.getString("docPath")).append("。 附言是: ").append(obj.getString("msg"))
                .append("。");
            msg.put("title", title);
            msg.put("content", content.toString());
        } else if (msgType.equals("newVersion")) {
            String title = "上传文档新版本通知";
            StringBuilder content = new StringBuilder();
            content.append("  ").append(obj.getString("userName")).append(" 对文档  ").append(obj.getString("docName"))
                .append("上传了新版本").append(obj.getString("docVersion")).append(",").append(obj.getString("fileName"))
                .append("，存放于 ").append(obj.getString("docPath")).append("。").append("备注说明是: ")
                .append(obj.getString("msg")).append("。");
            msg.put("title", title);
            msg.put("content", content.toString());
        }

        return msg;

    }

    /**
     * The recipient ids are joined once, e.g. [3, 8, 15] becomes "3,8,15" for the message board
     * and "3;8;15" for mail. One message per document id is then sent with the same recipients,
     * sender and timestamp. When both noticeSys and noticeMail are 1, each document produces a
     * board entry and a mail.
     */
    private void sendMessage(DBManager dbm, HashMap map) throws Exception {
        List usersNotice = getUsersNotice(dbm, map);
        if (usersNotice.size() > 0) {
            JSONObject obj = (JSONObject) map.get("accessObj");
            int noticeSys = obj.getInt("noticeSys");
            int noticeMail = obj.getInt("noticeMail");
            Document doc = (Document) map.get("doc");
            int[] ids = (int[]) map.get("ids");
            String[] names = (String[]) map.get("names");
            // userId must be a numeric string, because the board entry records it as the sending
            // owner.
            int ownerId = Integer.valueOf((String) map.get("userId")).intValue();
            String ownerName = (String) map.get("userName");
            String msg = obj.getString("msg");

            String msgUserIds = "";
            for (int i = 0; i < usersNotice.size(); i++) {
                if (msgUserIds.length() > 0)
                    msgUserIds += ",";
                msgUserIds += usersNotice.get(i);
            }
            MsgBoardGenerator msgBoardGenerator = new MsgBoardGenerator();
            Date date = new Date();
            String msgType = map.get("msgType").toString();

            for (int i = 0; i < ids.length; i++) {
                JSONObject d = new JSONObject();
                d.put("userName", ownerName);
                d.put("docName", names[i]);
                d.put("docPath", doc.getDocPath());
                d.put("docVersion", doc.getDocVersion());
                d.put("fileName", doc.getVersionFileName());
                d.put("msg", msg);

                JSONObject m = getMsg(msgType, d);
                if (noticeSys == 1) {
                    msgBoardGenerator.addMsg(dbm, ownerId, m.getString("title"), m.getString("content"), msgUserIds,
                        "41", ids[i] + "", date);
                }
                if (noticeMail == 1) {
                    msgBoardGenerator.addMail(dbm, m.getString("title"), m.getString("content"), msgUserIds.replaceAll(
                        ",",
                        ";"));
                }

            }
        }
    }

    /**
     * Finds the projectId of an entity instance by choosing a table and key column from the entity
     * id range. Every bound is exclusive: 10 to 12 and 90 to 92 use workitem_<id>, 21 to 24 use
     * pj_phase.phaseid, 31 to 39 use tk_baseinfo.taskid, 1001 to 1030 use workitem_<id>, and 2001
     * to 2020 use simpobj_<id>. For example, 22 reads pj_phase, and ids outside these ranges or a
     * failed query return 0.
     */
    public int getRelationProjectid(DBManager dbm, int entityID, String entityInstanceID) {
        int flag = 0;

        String projectIDField = " id ";
        String projectID = "projectId";
        String tableName = "";

        if ((9 < entityID) && (entityID < 13)) {
            projectIDField = "id";
            tableName = "workitem_" + entityID;
        } else if ((20 < entityID) && (entityID < 25)) {
            projectIDField = "phaseid";
            tableName = "pj_phase";
        } else if ((30 < entityID) && (entityID < 40)) {
            projectIDField = "taskid";
            tableName = "tk_baseinfo";
        } else if ((89 < entityID) && (entityID < 93)) {
            projectIDField = "id";
            tableName = "workitem_" + entityID;
        } else if ((1000 < entityID) && (entityID < 1031)) {
            projectIDField = "id";
            tableName = "workitem_" + entityID;
        } else if ((2000 < entityID) && (entityID < 2021)) {
            projectIDField = "id";
            tableName = "simpobj_" + entityID;
        } else {
            return flag;
        }

        try {
            flag =
                dbm.executeQueryInt("select " + projectID + " from " + tableName + " where " + projectIDField + "="
                    + entityInstanceID);
        } catch (Exception qe) {
            qe.printStackTrace();
            return flag;
        }

        return flag;
    }

    /**
     * Reads objstat from the entity's table by docid. A failure is logged with the SQL, then
     * rethrown as a plain Exception that carries only the message and not the original exception.
     */
    public String getWorkItemStat(int entityID, int instanceID, DBManager dbm) throws Exception {
        StringBuffer sql = new StringBuffer();
        String startStatID = "";
        try {
            sql.append("select objstat from ").append(EntityUtils.getTableName(entityID)).append(" where docid=")
                .append(instanceID);
            startStatID = dbm.executeQueryString(sql.toString());
        } catch (Exception e) {
            log.info("Erroe occur while getchangeID:sql String is:" + sql.toString() + " and Exception info is:" + e.toString());
            throw new Exception(e.getMessage());
        }
        return startStatID;

    }

    /**
     * Fills the form's fields from the item's doc_field row. For every section, all field values
     * are first reset to "" with hidvalue "0", then each column whose upper-case key equals a
     * field's upper-cased name is copied in by EntityUtils.setEntityFieldValue. The same doc_field
     * query runs once per section.
     */
    public WorkitemForm getWorkItemData(int entityID, int instanceID, WorkitemForm form, Hashtable productIds,
        DBManager dbm) throws Exception {
        List managers = new ArrayList();
        try {
            List fields = null;
            WorkitemFormSection section = null;
            WorkitemFormField field = null;
            List sections = form.getSections();
            for (int i = 0; i < sections.size(); i++) {
                section = (WorkitemFormSection) sections.get(i);
                fields = section.getFieldList();
                for (int j = 0; j < fields.size(); j++) {
                    field = (WorkitemFormField) fields.get(j);
                    field.setValue("");
                    field.setHidvalue("0");
                }

                ArrayList ids = new ArrayList(0);
                List products = new ArrayList(0);
                StringBuffer sql = new StringBuffer();

                sql.append("SELECT * FROM DOC_FIELD A WHERE A.ITEMID = " + instanceID);

                log.info("工作项信息[sql]：" + sql.toString());
                Vector vec = dbm.executeQueryVector3(sql.toString());

                Enumeration em;
                String key;
                Hashtable dt = null;
                for (int m = 0; m < vec.size(); m++) {
                    dt = (Hashtable) vec.get(m);
                    em = dt.keys();
                    while (em.hasMoreElements()) {
                        key = em.nextElement().toString();
                        for (int n = 0; n < fields.size(); n++) {
                            WorkitemFormField sf = (WorkitemFormField) fields.get(n);
                            // Row keys are upper case, so a field named "remark" matches column
                            // REMARK. productIds must contain an entry for every matched field
                            // name, because its type is read without a null check.
                            if (key.equals(sf.getName().toUpperCase())) {
                                WorkitemField wf = (WorkitemField) productIds.get(sf.getName());
                                EntityUtils.setEntityFieldValue(products, entityID, sf, ids, wf.getType(), dt, key, dbm);
                            }
                        }
                    }// end while
                }
            }
            return form;
        } catch (SQLException se) {
            se.printStackTrace();
            log.fatal(se.getMessage());
            throw se;
        } catch (Exception e) {
            e.printStackTrace();
            log.fatal(e.getMessage());
            throw e;
        }

    }

    public void updateDocumentCusField(WorkItemFormVO workItemFormVO, int userId, DBManager dbm) throws Exception {
        List sqls = new ArrayList();
        List oprList = new ArrayList();
        HashMap richTextMap = new HashMap();
        try {
            StringBuffer set = new StringBuffer();
            StringBuffer set1 = new StringBuffer();
            List fieldList = workItemFormVO.getFieldList();

            Date date = new Date();
            // Template for SET fragments: plain values replace only the placeholder, so title with
            // a'b gives title = 'a''b'. Non-empty dates replace the quoted placeholder, quotes
            // included, giving d = to_date('<value>','yyyy-MM-dd HH24:mi:ss').
            String sql_c = "[fieldName] = '[fieldValue]'";
            List oprList1 = new ArrayList();
            for (int i = 0; i < fieldList.size(); i++) {
                WorkItemFieldVO ifvo = (WorkItemFieldVO) fieldList.get(i);
                if (ifvo.getSystype() == 1) {
                    if (!set1.toString().equals(""))
                        set1.append(",");

                    if (ifvo.getDataType() == 8 && !ifvo.getValue().equals("")) { // 日期类型/
                        set1.append(sql_c.replace("[fieldName]", ifvo.getName()).replace("'[fieldValue]'",
                            "to_date('"
                                + escapeQuote(ifvo.getValue()) + "','yyyy-MM-dd HH24:mi:ss')"));
                    } else
                        set1.append(sql_c.replace("[fieldName]", ifvo.getName()).replace("[fieldValue]", escapeQuote(ifvo.getValue())));
                } else {
                	// Only fields whose systype is not 1 feed the doc_field update, operation
                	// records (skipped for type 30) and DocTask.add1n statements.
                	if(ifvo.getDataType()!=30){
                		oprList1.addAll(getOprList(ifvo, dbm));
                	}
                    if (!set.toString().equals("")) {
                        set.append(",");
                    }

                    if (ifvo.getDataType() == 8 && !ifvo.getValue().equals("")) { // 日期类型/
                        set.append(sql_c.replace("[fieldName]", ifvo.getName()).replace("'[fieldValue]'",
                            "to_date('" + escapeQuote(ifvo.getValue()) + "','yyyy-MM-dd HH24:mi:ss')"));
                    } else if (ifvo.getDataType() == 30) {
                        UeditorUtil.getRichTextMap(EntityUtils.getTableFieldName(workItemFormVO.getEntityID()), ifvo.getName(), " where itemid = " + workItemFormVO.getWorkItemID(), ifvo.getValue(), richTextMap);
                        // The SET clause receives the database-specific insert function, while the
                        // actual text is stored in richTextMap and written by updateClob4Oracle
                        // after the batch.
                        set.append(sql_c.replace("[fieldName]", ifvo.getName()).replace("'[fieldValue]'", UeditorUtil.getInsertFun(Environment.getInstance().getParameter("jdbc.dbtype").getValue())));
                    } else {
                        set.append(sql_c.replace("[fieldName]", ifvo.getName()).replace("[fieldValue]", escapeQuote(ifvo.getValue())));
                    }
                    DocTask task = new DocTask(dbm);
                    List sqls1 = task.add1n(workItemFormVO.getWorkItemID(), ifvo.getName(), ifvo.getValue());
                    if (sqls1 != null)
                        sqls.addAll(sqls1);

                }
            }

            // The item id is compared as quoted text.
            String updateSql3 = "UPDATE doc_field SET [values] WHERE itemid = '[idValue]'";

            if (!set.toString().equals("")) {
                String sql;
                sql = updateSql3.replace("[xxx]",
                    String.valueOf(workItemFormVO.getEntityID())).replace("[values]",
                    set.toString()).replace("[idValue]",
                    String.valueOf(workItemFormVO.getWorkItemID()));
                sqls.add(sql);
                log.info("更新文档自定义信息[sql]：" + sql);
            }
            // The modifier and modify date are updated even when no doc_field column changed.
            sqls.add("update doc_baseinfo set modifyperson=" + userId + ",modifydate=sysdate where docid="
                + workItemFormVO.getWorkItemID());
            dbm.executeBatch(sqls);
            // The operation record and rich-text content are written only after the batch has run;
            // an exception at any step is logged and rethrown.
            DocumentOperationRecord dor = new DocumentOperationRecord(DocumentOperationRecord.TYPE_EDIT_SIMPLE_INFO, dbm, userId, workItemFormVO.getWorkItemID());
            dor.editSimpleInfo(oprList1);
            dbm.updateClob4Oracle(richTextMap);

        } catch (Exception e) {
            e.printStackTrace();
            log.fatal(e.getMessage());
            throw e;
        }
    }

    /**
     * Builds one EditDocInfoVO holding the field's display name and a readable form of its value.
     * Typed values are resolved to names and shown as name(id), e.g. "Alice(12)". Multi-value
     * types concatenate entries with no separator, e.g. "Alice(3)Bob(7)". Types not handled below
     * keep their raw value.
     */
    private List getOprList(WorkItemFieldVO ifvo, DBManager dbm) throws SQLException, Exception {
        List oprList = new ArrayList();
        EditDocInfoVO eiVO = new EditDocInfoVO();
        // The display name comes from field_info rows for entity 41 with systype 0.
        String displayName = "select displayname from field_info where entityid=41 and systype=0 and name='"+ifvo.getName()+"'";
        eiVO.setFieldDisplayName(dbm.executeQueryString(displayName));
        String fieldValue_clone = ifvo.getValue();
        // Only an integer or a comma list of integers is used in the lookups below: "3, 7" is
        // kept, while "abc", empty or null values are looked up as -999 so the SQL still gets a
        // numeric literal.
        if (fieldValue_clone == null || fieldValue_clone.trim().length() == 0
            || !fieldValue_clone.trim().matches("-?\\d+(\\s*,\\s*-?\\d+)*")) {
            fieldValue_clone = "-999";
        }

        // 判断data type 制定显示内容
        // 拆分单选 多选 下拉框
        if ((ifvo.getDataType() == 15 || ifvo.getDataType() == 11
            || ifvo.getDataType() == 12 || ifvo.getDataType() == 16)
            && !"".equals(ifvo.getValue())) {

            // Types 15, 11, 12 and 16 resolve their stored integers through field_list, showing
            // each option as dspval(intval) in the row order the query returns.
            Vector vector = dbm.executeQueryVector3("select dspval,intval from field_list where name = '"
                + ifvo.getName() + "' and intval in (" + fieldValue_clone + ") and entityid=41");
            StringBuffer temp_values_string = new StringBuffer("");
            if (vector != null) {
                for (int x = 0; x < vector.size(); x++) {
                    Hashtable ft = (Hashtable) vector.get(x);
                    String intVal = ft.get("INTVAL").toString();
                    temp_values_string.append(ft.get("DSPVAL").toString()).append("(").append(intVal).append(")");
                }
            }

            eiVO.setFieldValue(temp_values_string.toString());
        } else if (ifvo.getDataType() == 91) { // 用户人员
            String username = dbm.executeQueryString("select username from org_userinfo where userid="
                + fieldValue_clone);
            if (username == null || username.trim().length() == 0) {
                username = "";
                eiVO.setFieldValue(username);
            } else {
                eiVO.setFieldValue(username + "(" + ifvo.getValue() + ")");
            }
        } else if (ifvo.getDataType() == 92 || ifvo.getDataType() == 98) { // 项目选择框/项目合同
            String projectName = dbm.executeQueryString("select projectname from pj_baseinfo where projectid="
                + fieldValue_clone);
            if (projectName == null || projectName.trim().length() == 0) {
                projectName = "";
                eiVO.setFieldValue(projectName);
            } else {
                eiVO.setFieldValue(projectName + "(" + ifvo.getValue() + ")");
            }

        } else if (ifvo.getDataType() == 93) { // 部门
            String deptname = dbm.executeQueryString("select departmentname from dpt_department where departmentid="
                + fieldValue_clone);
            if (deptname == null || deptname.trim().length() == 0) {
                deptname = "";
                eiVO.setFieldValue(deptname);
            } else {
                eiVO.setFieldValue(deptname + "(" + ifvo.getValue() + ")");
            }
        } else if (ifvo.getDataType() == 97) { // CBS合同
            String contractName =
                dbm.executeQueryString("select contractname from fin_cbs_baseinfo where contractid="
                    + fieldValue_clone);
            if (contractName == null || contractName.trim().length() == 0) {
                contractName = "";
                eiVO.setFieldValue(contractName);
            } else {
                eiVO.setFieldValue(contractName + "(" + ifvo.getValue() + ")");
            }
        } else if (ifvo.getDataType() == 81) { // 多选人员
            // An empty value skips the lookup and records an empty string; otherwise each matched
            // user is shown as name(id).
            StringBuffer username = new StringBuffer("");
            if (ifvo.getValue() == null || "".equals(ifvo.getValue())) {

            } else {
                Vector pvs =
                    dbm.executeQueryVector3("select username,userid from org_userinfo where userid in ("
                        + fieldValue_clone + ")");
                if (pvs != null) {
                    for (int i = 0; i < pvs.size(); i++) {
                        Hashtable ht = (Hashtable) pvs.get(i);
                        String tempPid = ht.get("USERID").toString();
                        username.append(ht.get("USERNAME").toString()).append("(").append(tempPid).append(
                            ")");
                    }

                }
            }
            eiVO.setFieldValue(username.toString());
        } else if (ifvo.getDataType() == 82) { // 项目选择框
            StringBuffer projectName = new StringBuffer("");
            if (ifvo.getValue() == null || "".equals(ifvo.getValue())) {

            } else {
                Vector pvs =
                    dbm.executeQueryVector3("select projectname,projectid from pj_baseinfo where projectid in ("
                        + fieldValue_clone + ")");
                if (pvs != null) {
                    for (int i = 0; i < pvs.size(); i++) {
                        Hashtable ht = (Hashtable) pvs.get(i);
                        String tempPid = ht.get("PROJECTID").toString();
                        projectName.append(ht.get("PROJECTNAME").toString()).append("(").append(tempPid).append(
                            ")");
                    }

                }

            }
            eiVO.setFieldValue(projectName.toString());
        } else if (ifvo.getDataType() == 83) { // 部门选择框
            StringBuffer deptname = new StringBuffer("");
            if (ifvo.getValue() == null || "".equals(ifvo.getValue())) {

            } else {
                Vector pvs =
                    dbm.executeQueryVector3("select departmentname,departmentid from dpt_department where departmentid in ("
                        + fieldValue_clone + ")");
                if (pvs != null) {
                    for (int i = 0; i < pvs.size(); i++) {
                        Hashtable ht = (Hashtable) pvs.get(i);
                        String tempPid = ht.get("DEPARTMENTID").toString();
                        deptname.append(ht.get("DEPARTMENTNAME").toString()).append("(").append(tempPid).append(
                            ")");
                    }

                }

            }
            eiVO.setFieldValue(deptname.toString());
        } else if (ifvo.getDataType() == 94) { // 关联业务对象单选
            String entityName = "";
            String sqlX =
                "select mentityid from entity_rel_entityrelation where rentityid=41"
                    + " and relationtype=1 and rpropname='"
                    + ifvo.getName()
                    + "' and delflag=0 and published=1";

            String entityId = dbm.executeQueryString(sqlX);
            // The name lookup is skipped when the relation query returns null, blank, "0", "-1" or
            // the text "null", which leaves the recorded value empty.
            if (entityId != null && entityId.trim().length() != 0 && !"0".equals(entityId) && !"-1".equals(entityId)
                && !"null".equals(entityId)) {
                String sqltemp = "";
                // Phase, WBS and document entities have their own tables and key columns; any
                // other entity is read from its EntityUtils table by id.
                if (EntityUtils.isPhaseObject(Integer.parseInt(entityId))) { // 阶段
                    sqltemp = "select phasename from pj_phase where phaseid=" + fieldValue_clone;
                } else if (EntityUtils.isWBSObject(Integer.parseInt(entityId))) { // WBS
                    sqltemp = "select taskname from tk_baseinfo where taskid=" + fieldValue_clone;
                } else if(EntityUtils.isDocObject(Integer.parseInt(entityId))){ //文档
                	sqltemp = "select name from doc_baseinfo where docid=" + fieldValue_clone;
                } else {
                    sqltemp =
                        "select name from " + EntityUtils.getTableName(Integer.parseInt(entityId))
                            + " where id=" + fieldValue_clone;
                }
                entityName = dbm.executeQueryString(sqltemp);
            }

            if (entityName == null || entityName.trim().length() == 0) {
                entityName = "";
                eiVO.setFieldValue(entityName);
            } else {
                eiVO.setFieldValue(entityName + "(" + ifvo.getValue() + ")");
            }
        } else {
            eiVO.setFieldValue(ifvo.getValue());
        }
        oprList.add(eiVO);
        return oprList;
    }
}
