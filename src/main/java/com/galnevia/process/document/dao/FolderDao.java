/*
 * Keeps a tree of folders, stored as rows of CONTAINER_FOLDER that each belong to a container
 * (type plus id), by building SQL strings and running them through the injected DBManager, mostly
 * as one batch per operation. Tree shape is encoded in SEQUENCEKEY: a root gets "1001" and each
 * child appends a zero-padded four-digit position to its parent's key, so a prefix LIKE finds a
 * whole subtree and ordering by key puts parents before children. Reads turn ordered rows into a
 * DocFolder tree with parseVector; moves edit that tree in memory, then genSeqKey rewrites keys
 * and paths. Add, delete, rename and move also stamp doc_store when the container type is 2.
 */
package com.galnevia.process.document.dao;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.process.document.vo.DocFolder;
import com.galnevia.process.system.report.utils.CommonUtils;

import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.commons.collections.MapUtils;

public class FolderDao {
    /**
     * Values for move's movePoint: 1 appends under the target parent, 2 inserts just before the
     * target folder, 3 just after it.
     */
    public static final int MOVE_POINT_APPEND = 1;
    public static final int MOVE_POINT_ABOVE = 2;
    public static final int MOVE_POINT_BELOW = 3;
    private static ILogger log = LoggerManager.getInstance().create(FolderDao.class.getName());
    public DBManager dbm;
    /**
     * Set once by getNow and never reset, so every date written by one DAO instance carries the
     * same timestamp, even across several calls.
     */
    private Date now;

    public FolderDao(DBManager dbm) {
        this.dbm = dbm;
    }

    private Date getNow() {
        if (now == null) {
            now = new Date();
        }
        return now;
    }

    // 将单引号加倍，使值可以放入SQL字符串字面量中
    private static String escapeSql(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Maps each CONTAINER_FOLDER column to a ready SQL literal: strings are quoted and escaped
     * here, numbers go in raw. The LinkedHashMap keeps column order stable for
     * concatFieldForInsert.
     */
    private Map<String, Object> mapField(DocFolder f) throws Exception {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        String parentFolderpath;
        m.put("CONTAINTYPE", f.getContainType());
        m.put("CONTAINID", f.getContainId());
        m.put("PARENTID", f.getParentId());
        m.put("ID", f.getId());
        m.put("NAME", "'" + escapeSql(f.getName()) + "'");
        // The stored path is the parent's own path plus its name: a parent with path "a" and name
        // "b" gives "a/b"; a parent with no path and name "a" gives "a". If no parent row matches,
        // the query yields null and the path becomes empty.
        parentFolderpath = dbm.executeQueryString("select concat(nvl2(FOLDERPATH, concat(FOLDERPATH, '/'), ''), NAME) from " +
                "CONTAINER_FOLDER P where P.ID = " + f.getParentId());
        if (parentFolderpath == null) {
            parentFolderpath = "";
        }
        m.put("FOLDERPATH", "'" + escapeSql(parentFolderpath) + "'");
        m.put("CREATOR", f.getCreator());
        m.put("CREATDATE", DateUtil.convertDate(f.getCreatDate()));
        m.put("MODIFYPERSON", f.getModifyPerson());
        m.put("MODIFYDATE", DateUtil.convertDate(f.getModifyDate()));
        // Quoted without escaping; keys built in this class are made only of digits.
        m.put("SEQUENCEKEY", "'" + f.getSequencekey() + "'");
        m.put("DELFLAG", f.getDelflag());
        return m;
    }

    /**
     * Soft-deletes a folder with its whole live subtree: gathers subtree ids by key prefix,
     * deletes the documents in those folders through DocumentViewDAO, then sets delflag=1 on every
     * gathered folder in one update.
     */
    public void delete(int folderid, int updateUserId) throws Exception {
        try {
            List folderIds = readFieldToList(getFolderAsVector(folderid, true), "ID");
            List docIds = new ArrayList();
            docIds.addAll(readFieldToList(getDocsAsVector(folderIds), "DOCID"));
            DocumentViewDAO docDao = new DocumentViewDAO(this.dbm);
            Iterator it = docIds.iterator();
            int docCount = 0;
            StringBuffer docids = new StringBuffer();
            while (it.hasNext()) {
                docids.append(it.next() + ",");
                docCount++;
                // Documents are deleted twenty ids at a time with the trailing comma trimmed; 45
                // documents give calls of 20, 20 and, after the loop, 5.
                if (docCount % 20 == 0) {
                    docids.deleteCharAt(docids.length() - 1);
                    docDao.delDocument(docids.toString());
                    docids = new StringBuffer();
                }
            }
            // Sends the last partial chunk; when the count is a multiple of 20 the buffer is
            // already empty and nothing more is sent.
            if (docids.length() > 0) {
                docids.deleteCharAt(docids.length() - 1);
                docDao.delDocument(docids.toString());
            }

            List sqls = new ArrayList();
            sqls.add("update CONTAINER_FOLDER set delflag=1, modifydate=" + DateUtil.convertDate(getNow())
                    + ", modifyperson=" + updateUserId
                    + " where id in (" + CommonUtils.StringUtil.concatSequence(folderIds, ",") + ")");
            // Read before the batch runs, while the folder still has delflag=0; getFolderAsVector
            // filters deleted rows, so reading after the update would find nothing.
            DocFolder folder = this.getFolder(folderid, false);
            if (folder.getContainType() == 2) {
                sqls.add(this.updateStore(folder.getContainId(), updateUserId));
            }
            // The folder update and the store stamp run together; the documents were already
            // deleted by the earlier separate calls.
            dbm.executeBatch(sqls);
        } catch (Exception e) {
            e.printStackTrace();
            log.error("Error in delete! Msg:" + e.getMessage() + " Stack:" + e.getStackTrace());
            throw e;
        }
    }

    /**
     * Returns one value per row in row order, with null where a row lacks the key.
     */
    private List<String> readFieldToList(List<Hashtable<String, String>> list, String key) {
        List<String> strList = new ArrayList<String>();
        for (Hashtable<String, String> ht : list) {
            strList.add(ht.get(key));
        }
        return strList;
    }

    /**
     * Accepts a single Integer folder id or a Collection of ids joined into an IN list; any other
     * argument gives an empty result without querying.
     */
    private Vector<Hashtable<String, String>> getDocsAsVector(Object parentid)
            throws SQLException, Exception {
        String sqlGetdoc = "select * from doc_baseinfo where ";
        if (parentid instanceof Integer) {
            sqlGetdoc += "folderId" + "=" + parentid;
        } else if (parentid instanceof Collection) {
            sqlGetdoc += "folderId" + " in ("
                    + CommonUtils.StringUtil.concatSequence((Collection) parentid, ",") + ")";
        } else {
            return new Vector<Hashtable<String, String>>();
        }
        return dbm.executeQueryVector3(sqlGetdoc);
    }

    private Vector<Hashtable<String, String>> getDocAsVector(int parentid)
            throws Exception {
        return getDocsAsVector(new Integer(parentid));
    }

    /**
     * Rejects a non-positive containType or containId before any SQL is built, then joins
     * mapField's columns and values into one insert.
     */
    private String addSql(DocFolder f)
            throws Exception {
        try {
            if (f.getContainType() <= 0 || f.getContainId() <= 0) {
                throw new IllegalArgumentException("Wrong parameter containType:" + f.getContainType() + ", containId:" + f.getContainId());
            }

            String[] s = concatFieldForInsert(mapField(f));
            return "insert into CONTAINER_FOLDER(" + s[0] + ") values(" + s[1] + ")";
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Joins keys and values with commas in the map's iteration order, so values must already be
     * SQL literals; {ID=5, NAME='x'} gives "ID,NAME" and "5,'x'". An empty map makes
     * deleteCharAt(-1) throw StringIndexOutOfBoundsException.
     */
    public static String[] concatFieldForInsert(Map m) {
        StringBuffer s1 = new StringBuffer();
        StringBuffer s2 = new StringBuffer();
        Iterator it = m.keySet().iterator();
        while (it.hasNext()) {
            String key = (String) it.next();
            Object value = m.get(key);
            s1.append(key + ",");
            s2.append(value + ",");
        }
        s1.deleteCharAt(s1.length() - 1);
        s2.deleteCharAt(s2.length() - 1);
        return new String[] {s1.toString(), s2.toString()};
    }

    /**
     * Same as the three-argument form with the doc_store stamp included.
     */
    public String add(DocFolder f, int creatorId)
            throws Exception {
        return this.add(f, creatorId, true);
    }

    /**
     * Builds the statements, runs them as one batch, and returns the new folder id as a string.
     */
    public String add(DocFolder f, int creatorId, boolean includeUpdateStore)
            throws Exception {
        String id = "";
        try {
            Map m = this.addSql(f, creatorId, includeUpdateStore);
            List sqls = (List) m.get("sqls");
            id = m.get("id").toString();
            this.dbm.executeBatch(sqls);
            return id;
        } catch (Exception e) {
            e.printStackTrace();
            log.error("Error in add! Msg:" + e.getMessage() + " Stack:" + e.getStackTrace());
            throw e;
        }
    }

    public Map addSql(DocFolder f, int creatorId, boolean includeUpdateStore)
            throws Exception {
        return this.addSql(f, creatorId, includeUpdateStore, null);
    }

    /**
     * Fills in f's id, audit fields and delflag before building the insert, so the caller's object
     * is changed too. A null id draws a new one from UIDGenerator under "docFolderId"; otherwise
     * the given string is parsed. Returns a map holding "id" and "sqls" so callers can run the
     * statements in their own batch.
     */
    public Map addSql(DocFolder f, int operatorId, boolean includeUpdateStore, String id)
            throws Exception {
        Map m = new HashMap();
        List sqls = new ArrayList();
        UIDGenerator uidg = new UIDGenerator();
        Long newid = Long.valueOf(0);
        if (id == null) {
            newid = uidg.getNewID(dbm, "docFolderId");
        } else {
            newid = Long.valueOf(id);
        }
        m.put("id", newid + "");
        // The id is stored on the folder as an int; the long value is narrowed.
        f.setId((int) newid.longValue());
        f.setCreatDate(getNow());
        f.setCreator(operatorId);
        f.setModifyDate(getNow());
        f.setModifyPerson(operatorId);
        f.setDelflag(0);
        if (f.getParentId() <= 0) { // 没有上原先的父文件夹(添加仓库根文件夹时发生)
            // A folder without a positive parent id is a container root and always gets the first
            // root key.
            f.setSequencekey("1001");
        } else {
            String parentSeqKey = dbm.executeQueryString("select sequencekey from container_folder where id=" + f.getParentId());
            String brotherKey = dbm.executeQueryString("select max(sequencekey) maxseqkey from container_folder where parentid=" + f.getParentId()
                    + " and delflag=0");

            // The new key follows the highest live sibling: max "10010003" splits into "1001" and
            // 3, giving "10010004". With no live sibling the parent's key "1001" gives "10010001".
            // String max works because sibling keys all have the same length.
            if (brotherKey != null) {
                String key = brotherKey.substring(0, brotherKey.length() - 4);
                String numPart = brotherKey.substring(brotherKey.length() - 4);
                f.setSequencekey(key + key2Str(Integer.parseInt(numPart) + 1));
            } else { //没有兄弟文件夹
                f.setSequencekey(parentSeqKey + "0001");
            }
        }
        sqls.add(this.addSql(f));
        // The store stamp is added only when asked for and when the container type is 2.
        if (includeUpdateStore && f.getContainType() == 2) {
            sqls.add(this.updateStore(f.getContainId(), operatorId));
        }
        m.put("sqls", sqls);
        return m;
    }

    /**
     * Walks the tree in preorder and renumbers every descendant of root, not root itself: child i
     * (from 0) gets root's key plus key2Str(i+1), and its path is root's path plus "/" plus root's
     * name, or just root's name when root's path is empty. A root with key "1001", empty path and
     * name "docs" gives its second child "10010002" and path "docs". One update per folder is
     * appended to sqls.
     */
    private void genSeqKey(DocFolder root, List sqls, int userId) {
        List children = root.getChildren();
        int childrensize = children.size();
        for (int i = 0; i < childrensize; i++) {                // 重算此目录树的key,并将重算结果更新入数据库
            DocFolder f = (DocFolder) children.get(i);
            f.setParentId(root.getId());
            f.setSequencekey(root.getSequencekey() +
                    key2Str(i + 1));
            f.setFolderPath(("".equals(root.getFolderPath()) ? "" : root.getFolderPath()
                    + "/") + (root.getName() == null ? "" : root.getName()));
            sqls.add("update container_folder set parentId=" + f.getParentId()
                    + ", sequencekey='" + f.getSequencekey()
                    + "', folderpath='" + escapeSql(f.getFolderPath())
                    + "', modifydate=" + DateUtil.convertDate(getNow())
                    + ", modifyperson=" + userId
                    + " where id=" + f.getId());
            // Recursion comes after the child's own key and path are set, so grandchildren build
            // on the new values.
            genSeqKey(f, sqls, userId);
        }
    }

    /**
     * Pads a position to the four digits of one key segment, 7 giving "0007"; above 9999 it
     * throws, since a fifth digit would break the fixed segment width.
     */
    private String key2Str(int i) {
        if (i > 9999) {
            throw new RuntimeException("SequenceKey overflow!");
        }
        StringBuffer sb = new StringBuffer(String.valueOf(i));
        while (sb.length() < 4) {
            sb.insert(0, '0');
        }
        return sb.toString();
    }

    /**
     * ABOVE passes index 0 and BELOW index 1 to moveInsert; tarFolderId matters only for those
     * two. Any other movePoint does nothing.
     */
    public void move(int folderid, int oldParentid, int tarFolderId,
                     int tarParentFolderId, int movePoint, int updateUserId)
            throws Exception {
        if (movePoint == MOVE_POINT_APPEND) {
            moveAppend(folderid, oldParentid, tarParentFolderId, updateUserId);
        } else if (movePoint == MOVE_POINT_ABOVE) {
            moveInsert(folderid, oldParentid, tarFolderId, tarParentFolderId, 0, updateUserId);
        } else if (movePoint == MOVE_POINT_BELOW) {
            moveInsert(folderid, oldParentid, tarFolderId, tarParentFolderId, 1, updateUserId);
        }
    }

    /**
     * Loads as few subtrees as possible so that old and new parent sit in one in-memory tree when
     * one is inside the other; loading both separately would give two copies of the shared nodes.
     * Then it detaches the folder, appends it under the new parent, and rewrites keys and paths
     * below each affected root in one batch.
     */
    private void moveAppend(int folderid, int oldParentid, int tarParentFolderId, int userId)
            throws Exception {
        DocFolder newRoot = null;
        DocFolder oldRoot = null;
        DocFolder[] affectedRoots = null;
        if (oldParentid == tarParentFolderId) { // 需要修改的目录树就是移动目标所在的目录树
            newRoot = oldRoot = getFolder(oldParentid, true);
            affectedRoots = new DocFolder[]{oldRoot};
        } else {
            DocFolder oldParent = getFolder(oldParentid, false);
            DocFolder newParent = getFolder(tarParentFolderId, false);
            // Nesting is judged by key prefix: old parent "1001" and new parent "10010002" means
            // the new parent lies inside the old one's subtree and is found there with
            // getPosterity.
            if (newParent.getSequencekey().startsWith(oldParent.getSequencekey())) { // 移动目标父文件夹是其父文件夹的子孙
                oldRoot = getFolder(oldParentid, true);
                newRoot = oldRoot.getPosterity(tarParentFolderId);
                affectedRoots = new DocFolder[]{oldRoot};
            } else if (oldParent.getSequencekey().startsWith(newParent.getSequencekey())) { // 老父文件夹是移动目标父文件夹的子孙
                newRoot = getFolder(tarParentFolderId, true);
                oldRoot = newRoot.getPosterity(oldParentid);
                affectedRoots = new DocFolder[]{newRoot};
            } else {
                oldRoot = getFolder(oldParentid, true);
                newRoot = getFolder(tarParentFolderId, true);
                affectedRoots = new DocFolder[]{oldRoot, newRoot};
            }

        }
        // The picked folder brings its own subtree along, so genSeqKey also rewrites its
        // descendants; renumbering the old parent's children closes the gap it leaves.
        DocFolder pickedFolder = oldRoot.removeChildById(folderid);
        newRoot.addChild(pickedFolder);
        pickedFolder.setParentId(newRoot.getId());
        List sqls = new ArrayList();
        for (int i = 0; i < affectedRoots.length; i++) {
            genSeqKey(affectedRoots[i], sqls, userId);
        }
        // The store stamp depends on the moved folder's container type.
        if (pickedFolder.getContainType() == 2) {
            sqls.add(this.updateStore(pickedFolder.getContainId(), userId));
        }
        dbm.executeBatch(sqls);
    }

    /**
     * Chooses and loads trees the same way as moveAppend, then places the folder next to the
     * target sibling nextid, at its position when index is 0 or right after it when index is 1.
     * Both error checks throw before any SQL is built, so a bad call leaves the database unchanged
     * even though the tree in memory was already edited.
     */
    private void moveInsert(int folderid, int oldParentId, int nextid, int nextParentId, int index, int userId)
            throws Exception {
        if (nextParentId < 0) {
            throw new RuntimeException("参数有误，需要targetParentId");
        }
        DocFolder oldRoot = null, newRoot = null, nextFolder = null;
        List childrenList = null;
        DocFolder nextParent = null, oldParent = null;
        oldParent = getFolder(oldParentId, false);
        nextParent = getFolder(nextParentId, false);
        DocFolder[] affectedRoots = null;
        if (oldParentId == nextParentId) {
            newRoot = oldRoot = this.getFolder(oldParentId, true);
            affectedRoots = new DocFolder[]{oldRoot};
        } else if (nextParent.getSequencekey().startsWith(oldParent.getSequencekey())) { // 移动目标父文件夹是其父文件夹的子孙
            oldRoot = getFolder(oldParentId, true);
            newRoot = oldRoot.getPosterity(nextParentId);
            affectedRoots = new DocFolder[]{oldRoot};
        } else if (oldParent.getSequencekey().startsWith(nextParent.getSequencekey())) { // 老父文件夹是移动目标父文件夹的子孙
            newRoot = getFolder(nextParentId, true);
            oldRoot = newRoot.getPosterity(oldParentId);
            affectedRoots = new DocFolder[]{newRoot};
        } else {
            oldRoot = getFolder(oldParentId, true);
            newRoot = getFolder(nextParentId, true);
            affectedRoots = new DocFolder[]{oldRoot, newRoot};
        }

        DocFolder pickedFolder = oldRoot.removeChildById(folderid);
        childrenList = newRoot.getChildren();
        int size = childrenList.size();
        // With children [A, B, C], target B and the moved folder X, index 1 gives [A, B, X, C] and
        // index 0 gives [A, X, B, C]. The break stops the loop right after the insert, so the
        // longer list is never scanned.
        for (int i = 0; i < size; i++) {
            DocFolder f = (DocFolder) childrenList.get(i);
            int id = f.getId();
            if (id == nextid) {
                nextFolder = f;
                childrenList.add(i + index, pickedFolder);
                pickedFolder.setParentId(newRoot.getId());
                break;
            }
        }
        // No child of the new parent matched nextid, so the target parent id given was not the
        // target's parent.
        if (nextFolder == null) {
            throw new RuntimeException("参数错误，targetParentId应是targetId父文件夹ID");
        }
        List sqls = new ArrayList();
        for (int i = 0; i < affectedRoots.length; i++) {
            genSeqKey(affectedRoots[i], sqls, userId); //处理含有所有相应子文件夹的父文件夹
        }
        if (pickedFolder.getContainType() == 2) {
            sqls.add(this.updateStore(pickedFolder.getContainId(), userId));
        }
        this.dbm.executeBatch(sqls);
    }

    /**
     * Returns null when the folder is missing or deleted. Without subFolder only the folder's row
     * comes back; with it, every live row of the same container whose key starts with the folder's
     * key, ordered by key, so the folder comes first and its descendants follow in preorder.
     */
    private Vector getFolderAsVector(int id, boolean subFolder)
            throws Exception {
        String sqlSelf = "select * from container_folder where ID=" + id + " and delflag=0";
        Vector folderVec = dbm.executeQueryVector3(sqlSelf);
        if (folderVec.size() == 0) {
            return null;
        }
        if (!subFolder) {
            return folderVec;
        }
        Hashtable mainFolder = (Hashtable) folderVec.get(0);
        // Column names are looked up in upper case, as the query result returns them.
        int containerType = MapUtils.getInteger(mainFolder, "containtype".toUpperCase());
        int containerId = MapUtils.getInteger(mainFolder, "containid".toUpperCase());
        String sequencekey = MapUtils.getString(mainFolder, "sequencekey".toUpperCase());
        String sqlSub = "select * from container_folder where containType=" + containerType +
                " and containId=" + containerId + " and sequencekey like '" + sequencekey + "%'" +
                " and delflag=0" +
                " order by sequencekey";
        return dbm.executeQueryVector3(sqlSub);
    }

    /**
     * A missing or deleted folder yields null, as parseVector returns null for a null vector.
     */
    public DocFolder getFolder(int id, boolean subFolder)
            throws Exception {
        try {
            return parseVector(getFolderAsVector(id, subFolder));
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Loads every live folder of the container as one tree ordered by key. When there are none it
     * creates and inserts an empty-named root without the store stamp; the returned object is the
     * in-memory root, whose id, key and audit fields were filled in by addSql.
     */
    public DocFolder getRoot(int containerType, int containerId, int userId) throws Exception {
        try {
            String sql = "select * from container_folder where " +
                    "CONTAINTYPE" + "=" + containerType + " and " +
                    "CONTAINID" + "=" + containerId +
                    " and delflag=0 order by sequencekey";
            Vector<Hashtable<String, String>> vec = dbm.executeQueryVector3(sql);
            if (vec == null || vec.size() == 0) {
                DocFolder root = new DocFolder();
                root.setContainType(containerType);
                root.setContainId(containerId);
                root.setName("");
                root.setFolderPath("");
                this.add(root, userId, false);
                return root;
            }
            return parseVector(vec);
        } catch (Exception e) {
            e.printStackTrace();
            log.error("Error in getRoot! Msg:" + e.getMessage() + " Stack:" + e.getStackTrace());
            throw e;
        }
    }

    /**
     * The first row becomes the root and each later row is attached under its parent found in the
     * tree built so far; this needs rows sorted by sequencekey so a parent always comes before its
     * children. Null or empty input gives null.
     */
    private DocFolder parseVector(Vector<Hashtable<String, String>> vec)
            throws ParseException {
        DocFolder node = null, folder = null, root = null;
        if (vec == null || vec.size() == 0) {
            return root;
        }
        int vec_size = vec.size();
        for (int i = 0; i < vec_size; i++) {
            node = parseHashTable(vec.get(i));
            if (i == 0) {
                root = node;
            } else {
                if (root.getId() == node.getParentId()) {
                    folder = root;
                } else {
                    folder = root.getPosterity(node.getParentId());
                }
                folder.addChild(node);
                node.setParentFolder(folder);
            }
        }
        return root;
    }

    /**
     * PARENTID defaults to 0 when absent, and NAME and FOLDERPATH default to empty strings, so
     * callers can compare paths with "" directly. A null or empty table gives null.
     */
    private DocFolder parseHashTable(Hashtable<String, String> ht)
            throws ParseException {
        DocFolder t = null;
        if (ht == null || ht.size() == 0) {
            return t;
        }
        t = new DocFolder();
        t.setContainType(MapUtils.getInteger(ht, "CONTAINTYPE"));
        t.setContainId(MapUtils.getInteger(ht, "CONTAINID"));
        t.setParentId(MapUtils.getInteger(ht, "PARENTID", Integer.valueOf(0)).intValue());
        t.setId(MapUtils.getInteger(ht, "ID"));
        t.setName(MapUtils.getString(ht, "NAME", ""));
        t.setFolderPath(MapUtils.getString(ht, "FOLDERPATH", ""));
        t.setCreator(MapUtils.getInteger(ht, "CREATOR"));
        t.setCreatDate(DateUtil.convertStringToDate(MapUtils.getString(ht, "CREATDATE")));
        t.setModifyPerson(MapUtils.getInteger(ht, "MODIFYPERSON"));
        t.setModifyDate(DateUtil.convertStringToDate(MapUtils.getString(ht, "MODIFYDATE")));
        t.setSequencekey(MapUtils.getString(ht, "SEQUENCEKEY"));
        t.setDelflag(MapUtils.getInteger(ht, "DELFLAG").intValue());
        return t;
    }

    /**
     * Rename and the path rewrites of all descendants run as one batch.
     */
    public void rename(String newName, int folderId, int updateUserId) throws Exception {
        try {
            this.dbm.executeBatch(this.renameSqls(newName, folderId, updateUserId, null));
        } catch (Exception e) {
            e.printStackTrace();
            log.error("Error in rename! Msg:" + e.getMessage() + " Stack:" + e.getStackTrace());
            throw e;
        }
    }

    /**
     * Renames one folder and rewrites the stored path of every folder below it; a null or empty
     * new name adds no statements. Descendants are chosen by key prefix within the same container,
     * leaving out the folder itself.
     */
    private List renameSqls(String newName, int folderId, int updateUserId, List sqls) throws Exception {
        try {
            if (sqls == null) {
                sqls = new ArrayList();
            }
            if (newName == null || "".equals(newName)) {
                return sqls;
            }
            String sqlMain = "select CONTAINTYPE, CONTAINID, NAME, FOLDERPATH, SEQUENCEKEY from CONTAINER_FOLDER where id = " + folderId;
            Hashtable ht = dbm.executeQueryHashtable(sqlMain);
            String name = (String) ht.get("NAME");
            String folderPath = (String) ht.get("FOLDERPATH");
            String sequencekey = (String) ht.get("SEQUENCEKEY");

            int containType = MapUtils.getInteger(ht, "CONTAINTYPE");
            int containId = MapUtils.getInteger(ht, "CONTAINID");

            // offset is the length of the folder's old full path. With path "a", name "b" and new
            // name "c", offset is 3 and newpath "a/c", so a descendant path "a/b/d" becomes "a/c"
            // plus substr("a/b/d", 4), i.e. "a/c/d". A top-level folder "b" gives offset 1 and
            // newpath "c", turning "b/d" into "c/d".
            int offset = 0;
            String newpath = "";
            if ("".equals(folderPath)) {
                offset = name.length();
                newpath = newName;
            } else {
                offset = folderPath.length() + 1 + name.length();
                newpath = folderPath + "/" + newName;
            }
            sqls.add("update CONTAINER_FOLDER set name='" + escapeSql(newName)
                    + "', modifydate=" + DateUtil.convertDate(getNow())
                    + ", modifyperson=" + updateUserId
                    + " where id = " + folderId);
            // 如果当前文件夹是仓库中最高一层文件夹，则FOLDERPATH = ''
            String folderUpdateSql
                    = "update CONTAINER_FOLDER set FOLDERPATH=concat('"
                    + escapeSql(newpath) + "', substr(FOLDERPATH, " + (offset + 1) + "))"
                    + " where " +
                    "SEQUENCEKEY LIKE '" + sequencekey + "%'" +
                    " and " + "CONTAINTYPE" + "=" + containType +
                    " and " + "CONTAINID" + "=" + containId +
                    " and id!=" + folderId;
            sqls.add(folderUpdateSql);

            if (containType == 2) {
                sqls.add(this.updateStore(containId, updateUserId));
            }
            return sqls;
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Only builds the statement; it stamps the doc_store row with the instance's shared time and
     * the given user.
     */
    private String updateStore(int storeId, int modifyPerson) {
        return "update doc_store set lastupdate=" + DateUtil.convertDate(getNow()) + ", "
                + "lastupdater=" + modifyPerson + " where id=" + storeId;
    }
}
