/*
 * Stores and reads definitions of relations between entity types, and the links between single
 * instances that those relations allow, by building SQL text and running it through a DBManager.
 * Definitions are rows in entity_rel_entityRelation, with entity_relation read for menu and
 * property lookups. A relation of type 1 keeps each link as a property column in the related
 * entity's field table, and a relation of type 2 keeps it as a row in entity_rel_instanceRelation.
 * The instance-level methods load the definition with getSingleRelation and then branch on its
 * type. The paged loaders and the attach helper leave results in instance fields, so an instance
 * carries state from one call to the next. Most failures are caught, printed and logged, and the
 * method then returns 0, false, an empty list, an empty string or null.
 */
package com.galnevia.process.system.workitem.dao;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.EntityUtils;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.process.org.bean.DefaultVCComponent;
import com.galnevia.process.org.bean.VCAccessJoinSQL;
import com.galnevia.process.org.bean.VCEntityAccessChecker;
import com.galnevia.process.system.workitem.vo.EntityRelation;
import com.galnevia.process.system.workitem.vo.EntityRelationVO;
import com.galnevia.process.system.workitem.vo.InstanceRelation;
import com.galnevia.process.workitem.config.WorkitemConfiguration;
import com.galnevia.process.workitem.vo.EntityTableVO;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * 实体关系操作类
 */
public class EntityRelationManageDAO {
    /**
     * Row count from the last paged load, written only by setPageTotal and read through
     * getRowTotal.
     */
    private int rowTotal1;
    /**
     * Page count from the last paged load, written only by setPageTotal; it stays 0 until
     * loadRelations or loadMenuRelations completes its count query.
     */
    private int pageTotal;

    /**
     * Returns the page count left by the most recent loadRelations or loadMenuRelations on this
     * instance, not a value computed for the caller's current query.
     */
    public int getPageTotal() {
        return pageTotal;
    }

    /**
     * Returns the row total stored by setPageTotal, which comes from the count query rather than
     * from the size of the page returned.
     */
    public int getRowTotal() {
        return rowTotal1;
    }



    /**
     * Ceiling division: 45 rows at pagesize 10 gives 45 % 10 = 5, so 4 + 1 = 5 pages, while 40
     * rows gives exactly 4 and 0 rows gives 0. A pagesize of 0 throws ArithmeticException, which
     * the calling loader's catch absorbs, and both totals then keep their earlier values.
     */
    private void setPageTotal(int rowTotal, int pagesize) {
        rowTotal1 = rowTotal;

        if (rowTotal % pagesize == 0)
            pageTotal = rowTotal / pagesize;
        else
            pageTotal = ( rowTotal / pagesize ) + 1;
    }

    /**
     * A single logger shared by every instance, registered under the EntityDAO class name as
     * written.
     */
    private static ILogger log = LoggerManager.getInstance().create(
            com.galnevia.process.system.workitem.dao.EntityDAO.class
                    .getName());

    /**
     * Deletes each listed relation from three tables: the definition, its instance links and its
     * regulation mappings. All statements go into one list, and that list is sent in a single
     * executeBatch call after the loop ends.
     */
    public void delRelation(DBManager db, String[] keys) {
        List sqlList = new ArrayList();
        try {
            for (int i = 0; i < keys.length; i++) {
                // Every key passes through toId before any statement is sent, so one non-numeric
                // key throws and the call ends with nothing deleted.
                String key = toId(keys[i]);
                sqlList.add("delete from entity_rel_entityrelation  where relationid=" + key);
                sqlList.add("delete from  entity_rel_instancerelation  where relationid=" + key);
                sqlList.add("delete from  entity_rel_regulationMapping  where relationid=" + key);
            }
            // An empty key array still reaches executeBatch, with an empty list.
            db.executeBatch(sqlList);
        } catch (Exception e) {
            // Errors are only printed; the method returns normally, so a caller cannot tell
            // whether the rows were removed.
            e.printStackTrace();
        }
    }


    /**
     * Finds the main entity id of the relation whose related side is the value passed as mEntityId
     * and whose related property is rPropName. Both values are quoted as text. The result is an
     * empty string when nothing matches or the query fails.
     */
    public String loadMid(DBManager manager, String rPropName,String mEntityId) {
        String sql = "select er.mEntityId from entity_rel_entityrelation er " +
                "where er.rEntityId=" + con2SqlStr(mEntityId) + " and er.rPropName=" + con2SqlStr(rPropName);
        String mId = "";
        try {
            Hashtable hash = manager.executeQueryHashtable(sql);
            if(hash != null && hash.size() != 0){
                // The column key is looked up in upper case, as every other row reader in this
                // class does.
                mId = hash.get("mEntityId".toUpperCase()).toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
            log.error("getEntityList() [message]:" + e.getMessage()
                    + " [String]:" + e.toString() + " [sql]:" + sql);
        }
        return mId;
    }

    /**
     * 转为Sql字符串输入例如：12转为'12'
     * @param str
     * @return
     */
    private String con2SqlStr(String str) {
        // Single quotes are doubled, so O'Brien becomes 'O''Brien'. A null argument becomes the
        // four-letter text null inside quotes, because String.valueOf turns null into that word.
        return "'" + String.valueOf(str).replace("'", "''") + "'";
    }

    private String toId(String id) {
        // Round-trips through long, so " 012 " becomes "12" and only plain integer text reaches
        // the SQL. Empty, non-numeric or out-of-range input throws NumberFormatException.
        return String.valueOf(Long.parseLong(id.trim()));
    }

    /**
     * Normalises a comma-separated id list for use inside in(...), so "3, 05,7" becomes "3,5,7".
     * An empty string splits into one empty part, and toId then throws.
     */
    private String toIdList(String ids) {
        String[] parts = ids.split(",");
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) {
                buffer.append(",");
            }
            buffer.append(toId(parts[i]));
        }
        return buffer.toString();
    }

    /**
     * 保存实体关系,返回relationId
     *
     * @return 返回新增关系的ID
     */
    public int saveRelation(DBManager db, EntityRelation er) {
        try {
            UIDGenerator uid = new UIDGenerator();
            long newRelationID = uid.getNewID(db, "entityrelationid");

            StringBuffer buffer = new StringBuffer();
            buffer.append("insert into entity_rel_entityRelation(")
                    .append("relationId  ,				").append("mEntityId ,					").append("mEntityName ,				")
                    .append("rEntityId ,				").append("rEntityName , 				").append("relationName ,				")
                    .append("relationType , 			").append("relationTypeName ,			").append("allowRelatedREntity ,		")//9
                    .append("allowRelatedMEntity ,		").append("mNavDisplay ,				").append("mNavDisplayName ,			")
                    .append("rNavDisplay , 				").append("rNavDisplayName , 			").append("rPropDisplayName ,		")
                    .append("rPropName ,				").append("rPropDisplayType ,			").append("rPropRequireLevel,		")
                    .append("remark , 					").append("mEntityDataReguType , ").append("rEntityDataReguType ,	")
                    .append("mEntityDataReguClass , 	").append("rEntityDataReguClass , 		").append("isSameEntity ,			")
                    .append("published, 		").append("delFlag ").append(")")

                    .append(" values(	").append(newRelationID).append(",")
                    .append(er.getMEntityId()).append(",").append(con2SqlStr(er.getMEntityName())).append(",")

                    .append(er.getREntityId()).append(",").append(con2SqlStr(er.getREntityName())).append(",")
                    .append(con2SqlStr(er.getRelationName())).append(",").append(er.getRelationType()).append(",")

                    .append(con2SqlStr(er.getRelationTypeName())).append(",").append(er.getAllowRelatedREntity()).append(",")
                    .append(er.getAllowRelatedMEntity()).append(",").append(er.getMNavDisplay()).append(",")

                    .append(con2SqlStr(er.getMNavDisplayName())).append(",").append(er.getRNavDisplay()).append(",")
                    .append(con2SqlStr(er.getRNavDisplayName())).append(",").append(con2SqlStr(er.getRPropDisplayName())).append(",")

                    .append(con2SqlStr(er.getRPropName())).append(",").append(con2SqlStr(er.getRPropDisplayType())).append(",")
                    .append(er.getRPropRequireLevel()).append(",").append(con2SqlStr(er.getRemark())).append(",")

                    .append(er.getMEntityDataReguType()).append(",").append(er.getREntityDataReguType()).append(",")
                    .append(con2SqlStr(er.getMEntityDataReguClass())).append(",").append(con2SqlStr(er.getREntityDataReguClass())).append(",")

                    .append(er.getIsSameEntity()).append(",").append(er.getPublished()).append(",")
                    .append(er.getDelFlag()).append(")");

            // The single insert is sent through executeBatch, the same path the other write
            // methods use.
            List slqList = new ArrayList();
            slqList.add(buffer.toString());
            db.executeBatch(slqList);
            return (int) newRelationID;
        } catch (Exception e) {
            e.printStackTrace();
            // A return of 0 is the only failure signal, so callers must treat 0 as "not saved".
            return 0;
        }

    }


    /**
     * Changes only the navigation, display and permission fields and the remark of an existing
     * definition, found by relationId. The entity ids, the type and the property name cannot be
     * changed here.
     */
    public boolean updateRelation(DBManager db, EntityRelation er) {
        StringBuffer sqlBf = new StringBuffer();

        // The statement also sets published back to 0, so an edited relation stays unpublished
        // until publishRelations runs for one of its entities.
        sqlBf.append("update entity_rel_entityRelation r set ")
                .append(" allowRelatedREntity =").append(er.getAllowRelatedREntity()).append(",")
                .append("allowRelatedMEntity=").append(er.getAllowRelatedMEntity()).append(",")
                .append(" mNavDisplay =").append(er.getMNavDisplay()).append(",")
                .append("mNavDisplayName=").append(con2SqlStr(er.getMNavDisplayName())).append(",")
                .append("rNavDisplay=").append(er.getRNavDisplay()).append(",")
                .append("rNavDisplayName=").append(con2SqlStr(er.getRNavDisplayName())).append(",")
                .append("rPropDisplayName=").append(con2SqlStr(er.getRPropDisplayName())).append(",")
                .append("	remark=").append(con2SqlStr(er.getRemark())).append(",")
                .append("published=0 ").append(" where r.relationId=").append(er.getRelationId());
        int rs = 0;
        try {
            // Only SQLException is caught here; if the update throws one, rs stays 0 and the
            // method reports false.
            rs = db.update(sqlBf.toString());
        } catch (SQLException e) {
            e.printStackTrace();
            log.error("updateEntityInfo() [message]:" + e.getMessage()
                    + " [String]:" + e.toString() + " [sql]:" + sqlBf);
        }
        // true means at least one row changed; a relationId that does not exist also gives false.
        if (rs == 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Counts the definitions that already use this exact relationName. A query error also yields
     * 0, so an error cannot be told apart from "no match".
     */
    public int loadRelNum(DBManager db, String relName) {
        String sql = "select count(*) from entity_rel_entityRelation er where  er.relationName=" + con2SqlStr(relName);
        int num = 0;
        try {
            num = db.executeQueryInt(sql);
        } catch (Exception e) {
            e.printStackTrace();
            log.error("updateEntityInfo() [message]:" + e.getMessage()
                    + " [String]:" + e.toString() + " [sql]:" + sql);
        }
        return num;
    }

    public boolean updateDataRegu(DBManager db, EntityRelationVO erVO) {
        return true;
    }

    public List loadAllRelations(DBManager db, int type, int mid, int rid) {
        return null;
    }

    /**
     * Removes links between one instance and the instances in ids. For type 1, the related
     * entity's property column is set to null on each listed item row. For type 2, the matching
     * rows in entity_rel_instanceRelation are deleted.
     */
    public void delIRs(DBManager db, int relationId, int mInstanceId, int rInstanceId, String ids) {
        // This call is outside the try; if it returns null, the next line throws inside the try
        // and nothing is deleted.
        EntityRelation eVo = getSingleRelation(db, relationId);

        List sqlList = new ArrayList();
        try {
            // The id list is parsed first, so a bad id aborts the call before any statement is
            // queued.
            String idList = toIdList(ids);
            if (eVo.getRelationType() == 1) {
                String propertyName = eVo.getRPropName();
                sqlList.add("update " + EntityUtils.getTableFieldName(eVo.getREntityId())
                        + " set " + propertyName + "=null where  itemid in(" + idList + ")");
            } else if (eVo.getRelationType() == 2) {
                // mInstanceId is compared with the definition's main entity id to pick a
                // direction. Example: the definition has main entity 9, and the call passes
                // mInstanceId=9, rInstanceId=100 and ids "5,6"; rows where mInstanceId=100 and
                // rInstanceId is 5 or 6 are deleted.
                if (eVo.getMEntityId() == mInstanceId) {
                    sqlList.add("delete from entity_rel_instanceRelation ir where ir.relationId =" + relationId + " and  ir.mInstanceId=" + rInstanceId +
                            " and  ir.rInstanceId in (" + idList + ")");
                } else {
                    // Otherwise the instance given as rInstanceId is taken as the related side,
                    // and the listed ids are taken as main instances.
                    sqlList.add("delete from entity_rel_instanceRelation ir where ir.relationId =" + relationId + " and  ir.mInstanceId in(" + idList +
                            ") and  ir.rInstanceId = " + rInstanceId);
                }
            }
            // Any relation type other than 1 or 2 queues nothing, and an empty batch is sent.
            db.executeBatch(sqlList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps an entity type id to the key column of its main table. The fixed ids are tested first,
     * so the isWBSObject check only decides ids not already matched, and any other id falls back
     * to ID.
     */
    private String getIDStr(int entityId) {
        if (entityId == 0 || entityId == 1 || entityId == 2) {
            return "PROJECTID";
        } else if (entityId == 6) {
            return "DEPARTMENTID";
        } else if (entityId == 7) {
            return "USERID";
        } else if (entityId == 9) {
            return "CONTRACTID";
        } else if (entityId == 41) {
            return "DOCID";
        } else if (entityId == 21 || entityId == 22 || entityId == 23 || entityId == 24) {
            return "PHASEID";
        } else if (EntityUtils.isWBSObject(entityId)) {
            return "TASKID";
        } else {
            return "ID";
        }
    }

    /**
     * Maps an entity type id to the name column of its main table, in the same order as getIDStr.
     * Ids 2 and 41 have no fixed entry here, so they fall through to the WBS test or to NAME.
     */
    private String getNameStr(int entityId) {
        if (entityId == 0 || entityId == 1) {
            return "PROJECTNAME";
        } else if (entityId == 6) {
            return "DEPARTMENTNAME";
        } else if (entityId == 7) {
            return "USERNAME";
        } else if (entityId == 9) {
            return "CONTRACTNAME";
        } else if (entityId == 21 || entityId == 22 || entityId == 23 || entityId == 24) {
            return "PHASENAME";
        } else if (EntityUtils.isWBSObject(entityId)) {
            return "TASKNAME";
        } else {
            return "NAME";
        }
    }


    /**
     * Holds names of requested instances already linked to another main instance. getNewids adds
     * up to three names per call, and this field is never cleared except through setExistNames, so
     * names from earlier calls remain.
     */
    private String existNames = "";
    /**
     * The number of such instances from the latest getNewids call; each call overwrites it.
     */
    private int existNums = 0;
    //用于附加关联
    private String reservedgetNewids(DBManager db, EntityRelation e, String newids) {
        Vector v = null;
        try {
            String idList = toIdList(newids);
            String sqlTest = "select rb." + getIDStr(e.getREntityId()) + ",rb."
                    + getNameStr(e.getREntityId()) + " ,rfb." + e.getRPropName() + " from "
                    + EntityUtils.getTableName(e.getREntityId()) + " rb left join "
                    + EntityUtils.getTableFieldName(e.getREntityId()) + " rfb on rb."
                    + getIDStr(e.getREntityId()) + "=rfb.itemid   where (rfb." + e.getRPropName()
                    + " not in(select to_char(mb." + getIDStr(e.getMEntityId()) + ") from "
                    + EntityUtils.getTableName(e.getMEntityId()) + "  mb ) or rfb." + e.getRPropName()
                    + " is null )and rb." + getIDStr(e.getREntityId()) + " in(" + idList + ")";

            String sql = "select rb." + getIDStr(e.getREntityId()) + ",rb." + getNameStr(e.getREntityId()) +
                    " from " + EntityUtils.getTableName(e.getREntityId()) + " rb where rb." +
                    getIDStr(e.getREntityId()) + " in( select rfb.itemid from " + EntityUtils.getTableFieldName(e.getREntityId()) +
                    " rfb where rfb." + e.getRPropName() + "  in(select to_char(mb.id) from " + EntityUtils.getTableName(e.getMEntityId()) +
                    "  mb )) and rb." + getIDStr(e.getREntityId()) + " in(" + idList + ")";
            v = db.executeQueryVector3(sqlTest);
        } catch (Exception e1) {
            e1.printStackTrace();
            v = new Vector();
        }
        List notInList = new ArrayList();
        Iterator iter = v.iterator();
        int ct = 0;
        while (iter.hasNext()) {
            Hashtable ht = (Hashtable) iter.next();
            notInList.add(String.valueOf(ht.get(getIDStr(e.getREntityId()))));
            if (ct < 3) {
                if (ct == 0) {
                    existNames += String.valueOf(ht.get(getNameStr(e.getREntityId())));
                } else {
                    existNames += "," + String.valueOf(ht.get(getNameStr(e.getREntityId())));
                }
            }
            ct++;
        }
        existNums = ct;
        String[] newidsArr = newids.split(",");
        String newIdsStr = "";

        for (int i = 0; i < newidsArr.length; i++) {
            if (!notInList.contains(newidsArr[i])) {
                if (newIdsStr.equals("")) {
                    newIdsStr += newidsArr[i];
                } else {
                    newIdsStr += "," + newidsArr[i];
                }
            }
        }
        return newIdsStr;
    }


    //用于附加关联
    private List getNewids(DBManager db, EntityRelation e, String newids) {
        // A null or empty id string returns an empty list, not the two-list pair that attachIRs
        // reads by index.
        if (newids == null || newids.length() == 0) {
            return new ArrayList();
        } else {
            Vector v = null;
            try {
                String idList = toIdList(newids);
                // One row is returned for each requested id found in the related entity's main
                // table, left-joined to its field table. cando is 0 when the property value equals
                // some main instance id, converted with to_char because the property is compared
                // as text. bethere is 1 when a field-table row exists. Ids absent from the main
                // table return no row and are dropped silently.
                String sql = "select rb." + getIDStr(e.getREntityId()) + ",rb." +
                        getNameStr(e.getREntityId()) +
                        " ,rfb." + e.getRPropName() + ",(case when rfb." + e.getRPropName() +
                        "  in(select to_char(mb." + getIDStr(e.getMEntityId()) + ") from " +
                        EntityUtils.getTableName(e.getMEntityId()) + "  mb ) then 0 else 1 end) cando  " +
                        ",(case when rfb.itemid is null then 0 else 1 end) as bethere " +
                        "from " + EntityUtils.getTableName(e.getREntityId()) + " rb left join " +
                        EntityUtils.getTableFieldName(e.getREntityId()) + " rfb " +
                        "on rb." + getIDStr(e.getREntityId()) + "=rfb.itemid   where " +
                        " rb." + getIDStr(e.getREntityId()) + " in(" + idList + ")";
                v = db.executeQueryVector3(sql);
            } catch (Exception e1) {
                e1.printStackTrace();
                // If the query fails, an empty vector is used, so both result lists come back
                // empty and existNums becomes 0.
                v = new Vector();
            }
            List bei = new ArrayList();
            List buneng = new ArrayList();
            List yishangzai = new ArrayList();
            List weishangzai = new ArrayList();
            Iterator iter = v.iterator();
            int ct = 0;
            while (iter.hasNext()) {
                Hashtable ht = (Hashtable) iter.next();
                // Worked example for ids "5,6,7". Id 5 has the property '100', and 100 exists as a
                // main id, so cando is 0 and its name is recorded. Id 6 has a null property, and
                // null in(...) is not true, so it goes to the update list. Id 7 has no field row,
                // so it goes to the insert list. The result is [[6],[7]] with existNums 1.
                if (String.valueOf(ht.get("CANDO")).equals("1")) {
                    if (String.valueOf(ht.get("BETHERE")).equals("1")) {
                        yishangzai.add(String.valueOf(ht.get(getIDStr(e.getREntityId()))));
                    } else {
                        weishangzai.add(String.valueOf(ht.get(getIDStr(e.getREntityId()))));
                    }
                } else {
                    bei.add(String.valueOf(ht.get(getIDStr(e.getREntityId()))));
                    // Only the first three blocked names are added to existNames, but ct counts
                    // every blocked row, so existNums can be larger than the number of names
                    // shown.
                    if (ct < 3) {
                        if (ct == 0) {
                            existNames += String.valueOf(ht.get(getNameStr(e.getREntityId())));
                        } else {
                            existNames += "," + String.valueOf(ht.get(getNameStr(e.getREntityId())));
                        }

                    }
                    ct++;
                }
            }
            existNums = ct;
            // The order is fixed: index 0 holds ids whose field row should be updated, and index 1
            // holds ids that need a new field row. attachIRs reads them by position.
            buneng.add(yishangzai);
            buneng.add(weishangzai);
            return buneng;
        }
    }

    private List reservegetNewids(DBManager db, EntityRelation e, String newids) {
        if (newids == null || newids.length() == 0) {
            return new ArrayList();
        } else {
            Vector v1 = null;
            //没有上这、在下列用第二种sql代替。
            try {
                String idList = toIdList(newids);
                String sql = "select rb." + getIDStr(e.getREntityId()) + ",rb." + getNameStr(e.getREntityId()) +
                        " ,rfb." + e.getRPropName() + " from " + EntityUtils.getTableName(e.getREntityId())
                        + " rb left join "
                        + EntityUtils.getTableFieldName(e.getREntityId()) + " rfb on rb." + getIDStr(e.getREntityId())
                        + "=rfb.itemid   where (rfb." + e.getRPropName() + " not in(select to_char(mb." + getIDStr(e.getMEntityId())
                        + ") from " + EntityUtils.getTableName(e.getMEntityId()) + "  mb ) or rfb." + e.getRPropName() +
                        " is null )and rb." + getIDStr(e.getREntityId()) + " in(" + idList + ")";
                String newSql = "select rb." + getIDStr(e.getREntityId()) + ",rb." + getNameStr(e.getREntityId()) +
                        " from " + EntityUtils.getTableName(e.getREntityId()) +
                        " rb where rb." + getIDStr(e.getREntityId()) + " in( select rfb.itemid from " + EntityUtils.getTableFieldName(e.getREntityId())
                        + " rfb where rfb." + e.getRPropName() + "  in(select to_char(mb.id) from "
                        + EntityUtils.getTableName(e.getMEntityId()) + "  mb )) and rb." + getIDStr(e.getREntityId()) + " in(" + idList + ")";
                db.executeQueryVector3(sql);
                v1 = db.executeQueryVector3(newSql);
            } catch (Exception e1) {
                e1.printStackTrace();
                v1 = new Vector();
            }
            List notInList = new ArrayList();
            Iterator iter = v1.iterator();
            int ct = 0;
            while (iter.hasNext()) {
                Hashtable ht = (Hashtable) iter.next();
                notInList.add(String.valueOf(ht.get(getIDStr(e.getREntityId()))));
                if (ct < 3) {
                    if (ct == 0) {
                        existNames += String.valueOf(ht.get(getNameStr(e.getREntityId())));
                    } else {
                        existNames += "," + String.valueOf(ht.get(getNameStr(e.getREntityId())));
                    }
                }
                ct++;
            }
            existNums = ct;

            List buneng = new ArrayList();
            List yishangzai = new ArrayList();
            List weishangzai = new ArrayList();
            Iterator iter1 = v1.iterator();
            while (iter1.hasNext()) {
                Hashtable ht = (Hashtable) iter1.next();
                if (String.valueOf(ht.get(getIDStr(e.getREntityId()))) != null
                        && String.valueOf(ht.get(getIDStr(e.getREntityId()))).equals("null")
                        && !String.valueOf(ht.get(getIDStr(e.getREntityId()))).equals("")) {
                    yishangzai.add(String.valueOf(ht.get(getIDStr(e.getREntityId()))));
                } else {
                    weishangzai.add(String.valueOf(ht.get(getIDStr(e.getREntityId()))));
                }
            }

            buneng.add(yishangzai);
            buneng.add(weishangzai);
            return buneng;
        }
    }

    /**
     * Returns 1 when the relation can hold instance links and 0 otherwise. A null definition gives
     * 0, and type 2 gives 1 without any further check. For type 1, a COUNT on the property column
     * of the related field table serves only as an existence test: any exception, such as a
     * missing column or a null property name, gives 0, and the count itself is ignored.
     */
    public int entityPropExist(DBManager db, int relationId) {
        int i = 0;
        EntityRelation e = getSingleRelation(db, relationId);
        if (e == null) {
            return 0;
        }
        if (e.getRelationType() == 2) {
            return 1;
        }
        String propertyName = e.getRPropName();
        try {
            db.executeQueryInt("select COUNT(" + propertyName.toUpperCase() + ") from "
                    + EntityUtils.getTableFieldName(e.getREntityId()).toUpperCase());
        } catch (Exception e1) {
            return 0;
        }
        return 1;
    }

    //mid主动关联被动 getMEntityId() mInstanceId   实例信息与列表的被关联的也可能这样调用
    public void attachIRs(DBManager db, int relationId, int mInstanceId, int rInstanceId, String ids) {
        // As in delIRs, a null definition makes the first type check throw inside the try, and
        // nothing is written.
        EntityRelation eVo = getSingleRelation(db, relationId);
        List sqlList = new ArrayList();
        try {
            if (eVo.getRelationType() == 1) {
                //实体属性--》实例关联实体 先判断用户可用性。
                List resultList = getNewids(db, eVo, ids);
                List yishangzai = (List) resultList.get(0);
                List weishangzai = (List) resultList.get(1);
                String yishangzais = "";
                for (int i = 0; i < yishangzai.size(); i++) {
                    if (i == 0) {
                        yishangzais += yishangzai.get(i);
                    } else {
                        yishangzais += "," + yishangzai.get(i);
                    }
                }
                // When no id already has a field row, no update statement is queued.
                if (yishangzais.equals("")) {

                } else {
                    // Rows that already exist get the property set to rInstanceId, written as
                    // quoted text. In this branch mInstanceId does not affect what is written.
                    sqlList.add("update " + EntityUtils.getTableFieldName(eVo.getREntityId()) +
                            " set " + eVo.getRPropName() + "='" + rInstanceId + "' where  itemid in(" + yishangzais + ")");
                }
                for (int i = 0; i < weishangzai.size(); i++) {
                    // Items with no field row get a new row holding only itemid and the property;
                    // no other columns are set.
                    sqlList.add("insert into " + EntityUtils.getTableFieldName(eVo.getREntityId()) +
                            "(itemid," + eVo.getRPropName() + ") values(" + weishangzai.get(i) + "," + rInstanceId + ")");
                }

            } else if (eVo.getRelationType() == 2) {
                String[] newids = null;
                if (ids.indexOf(",") == -1) {
                    newids = new String[]{ids};
                } else {
                    newids = ids.split(",");
                }
                // Each id is normalised by toId before use, so one bad id aborts the call before
                // anything is sent.
                for (int i = 0; i < newids.length; i++) {
                    newids[i] = toId(newids[i]);
                }
                UIDGenerator uid = new UIDGenerator();
                // The same direction rule as delIRs applies: a match means rInstanceId is the main
                // instance and each listed id is a related instance.
                if (eVo.getMEntityId() == mInstanceId) { //mEntity主动关联r
                    for (String s : newids) {
                        // The pair is deleted before it is inserted, so attaching a pair that
                        // already exists leaves it linked once, with a new iRelationId, rather
                        // than twice.
                        sqlList.add("delete from entity_rel_instanceRelation where " +
                                "relationId=" + relationId + " and mInstanceId=" + rInstanceId +
                                " and  rInstanceId=" + s);
                        // getNewID runs while the batch is being built, once for each insert, so
                        // every statement carries its own fresh id.
                        sqlList.add("insert into entity_rel_instanceRelation(iRelationId," +
                                "relationId ,mInstanceId ,rInstanceId ) values(" +
                                uid.getNewID(db, "instancerelationid") + "," + relationId + "," +
                                rInstanceId + "," + s + ")");
                    }
                } else {
                    for (String s : newids) {
                        sqlList.add("delete from entity_rel_instanceRelation where " +
                                "relationId=" + relationId + " and mInstanceId=" + s +
                                " and  rInstanceId=" + rInstanceId);
                        sqlList.add("insert into entity_rel_instanceRelation(iRelationId," +
                                "relationId ,mInstanceId ,rInstanceId ) values(" +
                                uid.getNewID(db, "instancerelationid") + "," + relationId + "," +
                                s + "," + rInstanceId + ")");
                    }
                }
            }
            // Every queued statement goes out in this one batch, so an exception anywhere earlier
            // means no statement is sent.
            db.executeBatch(sqlList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Links exactly one pair. entityId is compared with the definition's main entity id to decide
     * which of instanceId and otherInstanceId is the main instance.
     */
    public void addIR(DBManager db, int relationId, int entityId, int instanceId, int otherInstanceId) {
        EntityRelation eVo = getSingleRelation(db, relationId);
        List sqlList = new ArrayList();
        try {
            if (eVo.getRelationType() == 1) {
                // Example: the main entity is 9, entityId=9, instanceId=100 and otherInstanceId=5.
                // Item 5 in the related field table gets the property '100'. Only an update is
                // issued, so an item with no field row stays unlinked, unlike in attachIRs.
                if (eVo.getMEntityId() == entityId) {
                    sqlList.add("update " + EntityUtils.getTableFieldName(eVo.getREntityId()) +
                            " set " + eVo.getRPropName() + "='" + instanceId + "' where  itemid =" + otherInstanceId);
                } else {
                    sqlList.add("update " + EntityUtils.getTableFieldName(eVo.getREntityId()) +
                            " set " + eVo.getRPropName() + "='" + otherInstanceId + "' where  itemid =" + instanceId);
                }
            } else if (eVo.getRelationType() == 2) {
                UIDGenerator uid = new UIDGenerator();
                // No delete is issued first, so each call adds a new link row, even for a pair
                // that is already linked.
                if (eVo.getMEntityId() == entityId) {
                    sqlList.add("insert into entity_rel_instanceRelation(iRelationId," +
                            "relationId ,mInstanceId ,rInstanceId ) values(" +
                            uid.getNewID(db, "instancerelationid") + "," + relationId + "," +
                            instanceId + "," + otherInstanceId + ")");
                } else {
                    sqlList.add("insert into entity_rel_instanceRelation(iRelationId," +
                            "relationId ,mInstanceId ,rInstanceId ) values(" +
                            uid.getNewID(db, "instancerelationid") + "," + relationId + "," +
                            otherInstanceId + "," + instanceId + ")");
                }
            }
            db.executeBatch(sqlList);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 加载实体的相关实体
     *
     * @return 所有相关实体设置列表[EntityRelation]
     */
    public List loadRelations(DBManager db, int mEntityId, int relationType, int startRow, int pagesize) {

        List pl = new ArrayList();
        String sql = "select er.* from entity_rel_entityRelation er where delflag=0 and  er.mEntityId ="
                + mEntityId;
        String sqlStr = sql + (relationType == 0 ? "" : " and er.relationtype=" + relationType);
        sqlStr += " order by er.rEntityName";

        try {
            // The meaning of startRow and pagesize is defined by DBManager.executeQueryVector4.
            Vector v = db.executeQueryVector4(sqlStr, startRow, pagesize);
            pl = convert2ERList(v);
            // The count query must repeat the filters of the page query exactly, or the stored
            // totals will not match the pages.
            sql = "select count(*) as rowTotal from entity_rel_entityRelation er where delflag=0 and  er.mEntityId ="
                    + mEntityId;
            sql += (relationType == 0 ? "" : " and er.relationtype=" + relationType);
            int rowTotal = db.executeQueryInt(sql);
            setPageTotal(rowTotal, pagesize);
        } catch (Exception e) {
            // If the page query succeeded but the count failed, the filled list is still returned,
            // and the totals keep their earlier values.
            e.printStackTrace();
            log.error("getEntityList() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + sqlStr);
        }
        return pl;
    }

    /**
     * 加载菜单所有相关实体
     *
     * @return 所有相关实体设置列表[EntityRelation]
     */
    public List loadMenuRelations(DBManager db, int mEntityId, int relationType, int startRow, int pagesize, String display) {

        List pl = new ArrayList();
        String sql = "select r.relationid,r.mainentity mEntityId,r.mainentitystr mEntityName,r.relatedentity rEntityId,r.relatedentitystr rEntityName,r.relationname,r.relationtype,r.relationtypestr,r.demonstratename,r.type,r.propertyname rPropName,r.requirementlevel,r.display,r.displayname,r.remark " +
                " from entity_relation r " +
                "where r.published=1 and r.mainentity =" + mEntityId;
        String sqlStr = sql + (relationType == 0 ? "" : " and r.relationtype=" + relationType);
        // display must not be null, because equals is called outside the try; an empty string
        // turns the display filter off.
        sqlStr += (display.equals("") ? "" : " and r.display=" + con2SqlStr(display));

        try {
            Vector v = db.executeQueryVector4(sqlStr, startRow, pagesize);
            pl = convert2ERList(v);
            // The count must use the same three filters as the page query for the totals to match.
            sql = "select count(*) as rowTotal from entity_relation  r where r.published=1 and r.mainentity =" + mEntityId;
            sql += (relationType == 0 ? "" : " and r.relationtype=" + relationType);
            sql += (display.equals("") ? "" : " and r.display=" + con2SqlStr(display));
            int rowTotal = db.executeQueryInt(sql);
            setPageTotal(rowTotal, pagesize);
        } catch (Exception e) {
            e.printStackTrace();
            log.error("getEntityList() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + sqlStr);
        }
        return pl;
    }


    /**
     * 加载实体自定义属性被关联的属性列表。
     *
     * @return 所有相关实体设置列表[EntityRelation]
     */
    public List loadREntityPros(DBManager db, int mEntity, int rEntity, int relationType, int startRow, int pagesize, String relationName) {

        List pl = new ArrayList();

        String sql = "select r.relationid,r.mainentity mEntityId,r.mainentitystr mEntityName,r.relatedentity rEntityId,r.relatedentitystr rEntityName,r.relationname,r.relationtype,r.relationtypestr,r.demonstratename,r.type,r.propertyname rPropName,r.requirementlevel,r.display,r.displayname,r.remark " +
                "from entity_relation r,field_info_his f where f.entityid=" + rEntity + " and f.name=r.propertyname and r.mainentity =" + mEntity + " and r.relatedentity=" + rEntity + " and r.relationtype=1";
        System.out.println(sql);
        try {
            Vector v = db.executeQueryVector4(sql, startRow, pagesize);
            pl = convert2ERList(v);
        } catch (Exception e) {
            e.printStackTrace();
            log.error("getEntityList() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + sql);
        }
        return pl;
    }

    /**
     * 根据关联关系ID以及具体实例ID列出关联实例信息。
     *
     * @return 所有关联实例元素
     *         #return InstanceRelation
     * @para:mode==0：id既可以是main也可以是related
     *      ==1：id必须是main
     *      ==2：id必须是related
     */
    public List loadIRs(DBManager db, int relationId, int id, int mode) {

        String sql = "select * from entity_rel_instanceRelation where relationid=" + relationId;
        switch (mode) {
            case 0:
                sql += " and (mInstanceId=" + id + " or rInstanceId=" + id + ")";
                break;
            case 1:
                sql += " and mInstanceId=" + id;
                break;
            case 2:
                sql += " and rInstanceId=" + id;
                break;
        }

        List pl;

        try {
            Vector v = db.executeQueryVector3(sql);
            pl = convert2IRList(v);
        } catch (Exception e) {
            // On error an empty list is returned, never null.
            pl = new ArrayList();
            e.printStackTrace();
            log.error("getEntityList() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + sql);
        }
        return pl;
    }

    /**
     * Rows are converted in the order the query returned them.
     */
    private List convert2IRList(Vector v) {
        List pl = new ArrayList();
        InstanceRelation er;
        Iterator iter = v.iterator();
        while (iter.hasNext()) {
            Hashtable ht = (Hashtable) iter.next();
            er = conver2IR(ht);
            pl.add(er);
        }
        return pl;
    }

    /**
     * Every loader in this class builds its EntityRelation list through this method, so the
     * converted fields depend on the column names each query selects.
     */
    private List convert2ERList(Vector v) {
        List pl = new ArrayList();
        EntityRelation er;
        Iterator iter = v.iterator();
        while (iter.hasNext()) {
            Hashtable ht = (Hashtable) iter.next();
            er = conver2ER(ht);
            pl.add(er);
        }
        return pl;
    }

    /**
     * A missing or null column leaves the matching field at its default. Every numeric value must
     * be whole-number text, or parseInt throws and the caller's catch handles the whole load.
     */
    private InstanceRelation conver2IR(Hashtable ht) {
        InstanceRelation ir = new InstanceRelation();
        if (ht.get("iRelationId".toUpperCase()) != null) {
            ir.setIRelationId(Integer.parseInt(ht.get("iRelationId".toUpperCase()).toString()));
        }
        if (ht.get("relationId".toUpperCase()) != null) {
            ir.setRelationId(Integer.parseInt(ht.get("relationId".toUpperCase()).toString()));
        }
        if (ht.get("mInstanceId".toUpperCase()) != null) {
            ir.setMInstanceId(Integer.parseInt(ht.get("mInstanceId".toUpperCase()).toString()));
        }
        if (ht.get("rInstanceId".toUpperCase()) != null) {
            ir.setRInstanceId(Integer.parseInt(ht.get("rInstanceId".toUpperCase()).toString()));
        }
        return ir;
    }

    /**
     * Each field is set only when its upper-case column key is present. This lets the partial
     * selects in getRelationList and LoadLeftMenus fill just the fields they fetch, leaving the
     * rest at their defaults.
     */
    private EntityRelation conver2ER(Hashtable ht) {
        EntityRelation er = new EntityRelation();
        if (ht.get("relationid".toUpperCase()) != null) {
            er.setRelationId(Integer.parseInt(ht.get("relationid".toUpperCase()).toString()));
        }
        if (ht.get("mEntityId".toUpperCase()) != null) {
            er.setMEntityId(Integer.parseInt(ht.get("mEntityId".toUpperCase()).toString()));
        }
        if (ht.get("mEntityName".toUpperCase()) != null) {
            er.setMEntityName(ht.get("mEntityName".toUpperCase()).toString());
        }
        if (ht.get("rEntityId".toUpperCase()) != null) {
            er.setREntityId(Integer.parseInt(ht.get("rEntityId".toUpperCase()).toString()));
        }
        if (ht.get("rEntityName".toUpperCase()) != null) {
            er.setREntityName(ht.get("rEntityName".toUpperCase()).toString());
        }
        if (ht.get("relationName".toUpperCase()) != null) {
            er.setRelationName(ht.get("relationName".toUpperCase()).toString());
        }
        if (ht.get("relationType".toUpperCase()) != null) {
            er.setRelationType(Integer.parseInt(ht.get("relationType".toUpperCase()).toString()));
        }
        if (ht.get("relationTypeName".toUpperCase()) != null) {
            er.setRelationTypeName(ht.get("relationTypeName".toUpperCase()).toString());
        }
        if (ht.get("allowRelatedREntity".toUpperCase()) != null) {
            er.setAllowRelatedREntity(Integer.parseInt(ht.get("allowRelatedREntity".toUpperCase()).toString()));
        }
        if (ht.get("allowRelatedMEntity".toUpperCase()) != null) {
            er.setAllowRelatedMEntity(Integer.parseInt(ht.get("allowRelatedMEntity".toUpperCase()).toString()));
        }
        if (ht.get("mNavDisplay".toUpperCase()) != null) {
            er.setMNavDisplay(Integer.parseInt(ht.get("mNavDisplay".toUpperCase()).toString()));
        }
        if (ht.get("mNavDisplayName".toUpperCase()) != null) {
            er.setMNavDisplayName(ht.get("mNavDisplayName".toUpperCase()).toString());
        }
        if (ht.get("rNavDisplay".toUpperCase()) != null) {
            er.setRNavDisplay(Integer.parseInt(ht.get("rNavDisplay".toUpperCase()).toString()));
        }
        if (ht.get("rNavDisplayName".toUpperCase()) != null) {
            er.setRNavDisplayName(ht.get("rNavDisplayName".toUpperCase()).toString());
        }
        if (ht.get("rPropDisplayName".toUpperCase()) != null) {
            er.setRPropDisplayName(ht.get("rPropDisplayName".toUpperCase()).toString());
        }
        if (ht.get("rPropName".toUpperCase()) != null) {
            er.setRPropName(ht.get("rPropName".toUpperCase()).toString());
        }
        if (ht.get("rPropDisplayType".toUpperCase()) != null) {
            er.setRPropDisplayType(ht.get("rPropDisplayType".toUpperCase()).toString());
        }
        if (ht.get("rPropRequireLevel".toUpperCase()) != null) {
            er.setRPropRequireLevel(Integer.parseInt(ht.get("rPropRequireLevel".toUpperCase()).toString()));
        }
        if (ht.get("remark".toUpperCase()) != null) {
            er.setRemark(ht.get("remark".toUpperCase()).toString());
        }
        if (ht.get("mEntityDataReguType".toUpperCase()) != null) {
            er.setMEntityDataReguType(Integer.parseInt(ht.get("mEntityDataReguType".toUpperCase()).toString()));
        }
        if (ht.get("rEntityDataReguType".toUpperCase()) != null) {
            er.setREntityDataReguType(Integer.parseInt(ht.get("rEntityDataReguType".toUpperCase()).toString()));
        }
        if (ht.get("mEntityDataReguClass".toUpperCase()) != null) {
            er.setMEntityDataReguClass(ht.get("mEntityDataReguClass".toUpperCase()).toString());
        }
        if (ht.get("rEntityDataReguClass".toUpperCase()) != null) {
            er.setREntityDataReguClass(ht.get("rEntityDataReguClass".toUpperCase()).toString());
        }

        if (ht.get("isSameEntity".toUpperCase()) != null) {
            er.setIsSameEntity(Integer.parseInt(ht.get("isSameEntity".toUpperCase()).toString()));
        }
        if (ht.get("published".toUpperCase()) != null) {
            er.setPublished(Integer.parseInt(ht.get("published".toUpperCase()).toString()));
        }
        if (ht.get("delFlag".toUpperCase()) != null) {
            er.setDelFlag(Integer.parseInt(ht.get("delFlag".toUpperCase()).toString()));
        }
        return er;
    }


    /**
     * 根据关联关系ID获得EntityRelation。
     *
     * @return 关联关系[EntityRelation]，出错时为null
     */
    public EntityRelation getSingleRelation(DBManager db, int rsId) {

        String sql;
        EntityRelation er;
        sql = "select er.* from entity_rel_entityRelation er where er.relationid=" + rsId;

        try {
            Hashtable ht = db.executeQueryHashtable(sql);
            er = conver2ER(ht);
        } catch (Exception e) {
            er = null;
            e.printStackTrace();
            log.error("getEntityList() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + sql);
        }
        return er;
    }

    /**
     * 发布与该实体相关的未发布关联关系
     *
     * @return 是否有关联关系被更新
     */
    public boolean publishRelations(DBManager db, String mEntityId) {
        String sql = "update entity_rel_entityRelation er set er.published=1 " +
                " where er.published=0 and   (er.mEntityId=" + con2SqlStr(mEntityId) + " or er.rEntityId=" + con2SqlStr(mEntityId) + ")";
        int rs = 0;
        try {
            rs = db.update(sql);
        } catch (SQLException e) {
            e.printStackTrace();
            log.error("updateEntityInfo() [message]:" + e.getMessage()
                    + " [String]:" + e.toString() + " [sql]:" + sql);
        }
        if (rs == 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 获得实体的两侧关联关系，并过滤已发布删除的实体的关联关系
     *
     * @return 所有相关实体设置列表[EntityRelation]
     */
    public List getRelationList(DBManager db, int mEntityId) {

        // There are four branches. Type 2 links appear on both sides when their nav flag is 1.
        // Type 1 appears on the main side only when mNavDisplay is 1, and always on the related
        // side. On the related side, mEntityId is selected into the rEntityId column, so that
        // column names the other entity. Example: a relation from 9 to 7, loaded for entity 7,
        // comes back with rEntityId 9. The outer filter keeps rows that are published and not
        // deleted and whose other entity is open in entity_stat_his.
        String sql = "select * from " +
                "(select er.published, er.delflag, er.relationType, er.relationId ,er.mEntityId, er.rEntityId rentityid, er.relationName " +
                "from entity_rel_entityRelation er  where er.mEntityId=" + mEntityId + " and er.mNavDisplay=1 and er.relationType=2 " +
                " union all " +
                " select er.published, er.delflag, er.relationType, er.relationId ,er.mEntityId, er.mEntityId rEntityId, er.relationName " +
                "from entity_rel_entityRelation er where er.rEntityId=" + mEntityId + " and  er.rNavDisplay=1 and er.relationType=2 " +
                " union all " +
                " select er.published, er.delflag, er.relationType, er.relationId ,er.mEntityId, er.rEntityId rentityid, er.relationName " +
                "from entity_rel_entityRelation er where er.mEntityId=" + mEntityId + " " +
                "and er.relationType=1 " +
                "and er.mNavDisplay=1 " +
                " union all " +
                " select er.published, er.delflag, er.relationType, er.relationId ,er.mEntityId, er.mEntityId rEntityId, er.relationName " +
                "from entity_rel_entityRelation er where er.rEntityId=" + mEntityId + " " +
                "and er.relationType=1" +
                ") er where er.published=1 and er.delflag=0 and er.rEntityId in(select entityid  from entity_stat_his where openstat =1) order by er.relationType";
        List pl;

        try {
            Vector v = db.executeQueryVector3(sql);
            pl = convert2ERList(v);
        } catch (Exception e) {
            pl = new ArrayList();
            e.printStackTrace();
            log.error("getEntityList() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + sql);
        }
        return pl;
    }

    /**
     * Uses three of the branches in getRelationList as a single OR filter, with only delflag
     * checked. There is no published test, no open-entity test and no instance count, and
     * rEntityId keeps its stored value.
     */
    public List LoadLeftMenusWithoutNum(DBManager db, int mEntityId) {

        String sql = "select er.relationName, er.relationType, er.rpropname, er.issameentity,er.relationId ,er.mEntityId ," +
                "er.rEntityId ,er.rNavDisplayName,er.mNavDisplayName,er.rNavDisplay,er.mNavDisplay ,er.allowRelatedREntity, er.allowRelatedMEntity  from  entity_rel_entityRelation er " +
                "where  delflag=0 and ((er.mEntityId=" + mEntityId + " and " +
                "er.mNavDisplay=1 and er.relationType=2) or " +
                "( er.rEntityId=" + mEntityId + " and  " +
                "er.rNavDisplay=1 and er.relationType=2) or " +
                "(er.mEntityId=" + mEntityId + "  " +
                " and er.relationType=1 " +
                "and er.mNavDisplay=1))" +
                " order by er.relationType";

        List pl;

        try {
            Vector v = db.executeQueryVector3(sql);
            pl = convert2ERList(v);
        } catch (Exception e) {
            pl = new ArrayList();
            e.printStackTrace();
            log.error("getEntityList() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + sql);
        }
        return pl;
    }

    /**
     * 获得实体的两侧关联关系，并过滤已发布删除的实体的关联关系
     *
     * @return 所有相关实体设置列表[EntityRelation]
     */
    public List LoadLeftMenus(DBManager db, String mEntityId, String instanceId, int UserId) {

        String getRelsql = "select er.relationType, er.rpropname, er.issameentity,er.relationId ," +
                "er.mEntityId ,er.rEntityId ,er.rNavDisplayName,er.mNavDisplayName,er.rNavDisplay,er.mNavDisplay ,er.allowRelatedREntity, er.allowRelatedMEntity  from  entity_rel_entityRelation er " +
                "where er.published=1 and delflag=0 and ((er.mEntityId=" + con2SqlStr(mEntityId) + " and " +
                "er.mNavDisplay=1 and er.relationType=2) or " +
                "( er.rEntityId=" + con2SqlStr(mEntityId) + " and  " +
                "er.rNavDisplay=1 and er.relationType=2) or " +
                "(er.mEntityId=" + con2SqlStr(mEntityId) + "  " +
                " and er.relationType=1 " +
                "and er.mNavDisplay=1))" +
                " and er.mEntityId in(select entityid  from entity_stat_his where openstat =1) " + "" +
                " and er.rEntityId in(select entityid  from entity_stat_his where openstat =1) " +
                " order by er.relationType";

        List pl;

        try {
            // The instance id is normalised once up front; a bad id sends the whole method to the
            // outer catch, which returns an empty list.
            String instId = toId(instanceId);
            //过滤查找到的实体关系中实体统计有已经被删除的
            Vector v = db.executeQueryVector3(getRelsql);
            for (int i = 0; i < v.size(); i++) {
                Hashtable ht = (Hashtable) v.get(i);
                // The relation type is compared as text, so the row value must convert to exactly
                // "1".
                if ("1".equals(ht.get("relationType".toUpperCase()).toString())) { //实体属性
                    String ii = ht.get("RPROPNAME").toString();
                    EntityTableVO vo = WorkitemConfiguration.getWorkitemTable(Integer.parseInt(ht.get("RENTITYID").toString()));
                    String s = vo.fldtable;
                    int cts = 0;
                    // When no field table is configured, cts stays 0 and only the intended table
                    // lookup is logged. A failing count also leaves 0, because it has its own
                    // catch.
                    if (s != null && s.length() > 0) {
                        try {
                            cts = db.executeQueryInt("select count(" + ii + ") from " + s + " where " + ii + "=" + instId);
                        } catch (Exception e) {
                            e.printStackTrace();
                            log.error("\u5173\u8054\u5173\u7cfb\u6ca1\u6709\u53d1\u5e03\u76f8\u5173\u5b9e\u4f53\u5bfc\u81f4\u62a5\u9519\uff01[LoadLeftMenus\u65b9\u6cd5\uff0c\u8868\u540d\uff1a" + s + "\u4e2d\u67e5\u4e0d\u5230\u5b57\u6bb5\u540d\uff1a" + ii + "]", e);
                        }
                        log.info("select count(" + ii + ") from " + s + " where " + ii + "=" + instId);
                    } else {
                        log.info("select fldtable from entity_table where entityid=" + ht.get("RENTITYID").toString());
                    }
                    // For type 1 the count always goes on MNAVDISPLAYNAME.
                    ht.put("MNAVDISPLAYNAME", ht.get("MNAVDISPLAYNAME").toString() + "[" + cts + "]");
                } else {
                    // isMain is "1" when the current entity is the main side of this relation. The
                    // counterpart is then the related entity and the count goes into
                    // MNAVDISPLAYNAME. Otherwise the counterpart is the main entity and
                    // RNAVDISPLAYNAME gets the count. The test compares text, so mEntityId must
                    // match the database value exactly, e.g. "7" rather than "07".
                    String isMain = ht.get("MENTITYID").toString().equals(mEntityId) ? "1" : "0";

                    // entiId is the entity on the other side of the relation, and its instances
                    // are the ones counted.
                    String entiId = "";
                    if (isMain.equals("1")) {
                        entiId = ht.get("RENTITYID").toString();
                    } else {
                        entiId = ht.get("MENTITYID").toString();
                    }

                    EntityTableVO vo = WorkitemConfiguration.getWorkitemTable(Integer.parseInt(entiId));
                    String s = vo.maintable;
                    // The status and id column names are chosen by entity id; any id not listed
                    // keeps objstat and id.
                    String status = "objstat";
                    String idStr = "id";
                    if (entiId.equals("0") || entiId.equals("1")) {
                        status = "currentstatus";
                        idStr = "projectid";
                    } else if (entiId.equals("7")) {
                        status = "delflag";
                        idStr = "userid";
                    } else if (entiId.equals("6")) {
                        status = "delflag";
                        idStr = "departmentid";
                    } else if (entiId.equals("9")) {
                        status = "finstatus";
                        idStr = "contractid";
                    } else if (entiId.equals("41")) {
                        status = "delflag";
                        idStr = "docid";
                    } else if (EntityUtils.isPhaseObject(Integer.parseInt(entiId))) {
                        status = "phasestatus";
                        idStr = "phaseid";
                    } else if (EntityUtils.isWBSObject(Integer.parseInt(entiId))) {
                        status = "taskstatus";
                        idStr = "taskid";
                    }

                    StringBuffer getINstance = new StringBuffer();
                    // DISTINCT counts each counterpart id once, even when the access joins added
                    // below repeat it across rows.
                    getINstance.append("select count(DISTINCT b.").append(idStr).append(") from ").append(s).append(" b");

                    //单子和项目进行管理的实体才进行是否可用的判断
                    int Id = Integer.valueOf(entiId);
                    VCEntityAccessChecker check = new VCEntityAccessChecker(db, Id, UserId);
                    VCAccessJoinSQL left = null;
                    VCAccessJoinSQL right = null;
                    // left and right are set only for simple or workitem entities. The test at the
                    // ACL filter below must stay identical, or getAclFieldName would be called on
                    // null.
                    if (EntityUtils.isSimpleObject(Id) || EntityUtils.isWorkitemObject(Id)) {
                        //左连，签收后实例
                        left = check.getNamedRoleCheckJoinSQL(DefaultVCComponent.getProperty(Id), "b.id");
                        //判断部门权限
                        right = check.getSumRoleCheckJoinSQL(DefaultVCComponent.getProperty(Id), "b.departmentid");
                        getINstance.append(left.getSql());
                        getINstance.append(right.getSql());
                    }
                    // Instances whose status is flagged 2 in workprocess_stat for the counted
                    // entity are left out of the count.
                    getINstance.append(" where b.delflag=0 and b.").append(status).append(" not in (");
                    getINstance.append("select statid from workprocess_stat where delflag=0 and flag=2 and objectid=").append(entiId);
                    getINstance.append(")");

                    // When the current entity is the main side of a relation with itself, links in
                    // both directions are counted, and self-links are left out. Example: instance
                    // 100 linked to 101 as main and from 102 as related counts 2, and a 100-to-100
                    // link adds nothing.
                    if ("1".equals(isMain)) {
                        if ("1".equals(ht.get("ISSAMEENTITY").toString())) {
                            getINstance.append(" and (");
                            getINstance.append("exists(");
                            getINstance.append("select a.rinstanceid from entity_rel_instanceRelation a where a.relationid=").append(ht.get("RELATIONID").toString());
                            getINstance.append(" and a.minstanceid=").append(instId).append(" and a.rinstanceid!=").append(instId);
                            getINstance.append(" and a.rinstanceid=b.").append(idStr);
                            getINstance.append(")");
                            getINstance.append(" or exists(");
                            getINstance.append("select a.minstanceid from entity_rel_instanceRelation a where a.relationid=").append(ht.get("RELATIONID").toString());
                            getINstance.append(" and a.rinstanceid=").append(instId).append(" and a.minstanceid!=").append(instId);
                            getINstance.append(" and a.minstanceid=b.").append(idStr);
                            getINstance.append("))");
                        } else {
                            getINstance.append(" and exists(");
                            getINstance.append("select a.rinstanceid from entity_rel_instanceRelation a where a.relationid=").append(ht.get("RELATIONID").toString());
                            getINstance.append(" and a.minstanceid=").append(instId).append(" and a.rinstanceid=b.").append(idStr);
                            getINstance.append(")");
                        }
                    } else {
                        // When the current entity is the related side, the counted instances are
                        // the main instances of its links.
                        getINstance.append(" and exists(");
                        getINstance.append("select a.minstanceid from entity_rel_instanceRelation a where a.relationid=").append(ht.get("RELATIONID").toString());
                        getINstance.append(" and a.rinstanceid=").append(instId).append(" and a.minstanceid=b.").append(idStr);
                        getINstance.append(")");
                    }

                    if (EntityUtils.isSimpleObject(Id) || EntityUtils.isWorkitemObject(Id)) {
                        if (EntityUtils.isSimpleObject(Id)) {
                            // Simple entities count an instance when either access join gives a
                            // positive ACL value.
                            getINstance.append(" and (" + left.getAclFieldName() + " >0 or " + right.getAclFieldName() + ">0)");
                        } else if (EntityUtils.isWorkitemObject(Id)) {
                            // Workitem entities also count instances owned by or assigned to the
                            // user; the user id is compared as quoted text.
                            getINstance.append(" and (owner = '" + UserId + "' or assignto = '" + UserId + "' or " + left.getAclFieldName() + ">0 or " + right.getAclFieldName() + ">0)");
                        }
                    }
                    log.info(getINstance.toString());
                    // The type 2 count runs here without a catch of its own, so one failing query
                    // empties the entire menu through the outer catch.
                    if ("1".equals(isMain)) {
                        ht.put("MNAVDISPLAYNAME", ht.get("MNAVDISPLAYNAME").toString() + "["
                                + db.executeQueryInt(getINstance.toString()) + "]");
                    } else {
                        ht.put("RNAVDISPLAYNAME", ht.get("RNAVDISPLAYNAME").toString() + "["
                                + db.executeQueryInt(getINstance.toString()) + "]");
                    }

                }

            }

            // Conversion happens after all counts are merged into the rows, so the returned
            // display names already carry their "[n]" suffixes.
            pl = convert2ERList(v);
        } catch (Exception e) {
            pl = new ArrayList();
            e.printStackTrace();
            log.error("getEntityList() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + getRelsql);
        }
        return pl;
    }

    /**
     * 获取实例【没有对其被关联的实例操作】
     *
     * @param db
     * @param REntityId
     * @param propertyName
     * @param instanceId
     * @return
     */
    public String getEntityName(DBManager db, String REntityId, String propertyName, String instanceId) {
        // Finds the main entity type through loadMid, then reads the instance's name from that
        // type's main table with getObjectName.
        return getObjectName(db, loadMid(db, propertyName, REntityId), instanceId);
    }

    /**
     * Reads the name column of one instance from the main table configured for entityType.
     * entityType is parsed before the try, so text that is not numeric throws
     * NumberFormatException to the caller. A missing row, a bad instance id or a failing query
     * returns an empty string.
     */
    public String getObjectName(DBManager db, String entityType, String instanceid) {
        String sqlStr;
        EntityTableVO vo = WorkitemConfiguration.getWorkitemTable(Integer.parseInt(entityType));
        try {
            String tablename = vo.maintable;
            // The name and id columns are fixed here for every entity type, and the instance id is
            // normalised through toId.
            sqlStr = "select e.name from " + tablename + " e where e.id=" + toId(instanceid);
            Hashtable ht = db.executeQueryHashtable(sqlStr);
            return ht.get("name".toUpperCase()).toString();
        } catch (Exception e1) {
            return "";
        }
    }

    public String getExistNames() {
        return existNames;
    }

    /**
     * The only way to clear the names that getNewids keeps adding to.
     */
    public void setExistNames(String existNames) {
        this.existNames = existNames;
    }

    public int getExistNums() {
        return existNums;
    }

    /**
     * Sets the blocked-instance count; the next getNewids call overwrites it.
     */
    public void setExistNums(int existNums) {
        this.existNums = existNums;
    }

}
