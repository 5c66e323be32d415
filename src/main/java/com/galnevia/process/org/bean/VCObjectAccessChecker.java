/*
 * Works out the final component access map for a user on one work-item instance. It starts from
 * VCEntityAccessChecker's instance map, using the department stored on the instance row. For
 * work-item objects it then raises or sets levels for the instance owner and the assignee. A
 * non-empty wiId sets five components to exactly 1. Delete is zeroed when the instance's status is
 * not a process default status, and the create level is copied from the entity-wide map. Each
 * later put overrides the earlier ones, so the order of these steps decides the result.
 */
package com.galnevia.process.org.bean;

import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.EntityUtils;
import com.galnevia.process.workitem.vo.WorkItem;

import java.util.Map;

public class VCObjectAccessChecker {

    public Map getAccessLevel(DBManager dbm, int entityId, int userId, WorkItem wi, int instanceId, String wiId) throws Exception {
        VCEntityAccessChecker c = new VCEntityAccessChecker(dbm, entityId, userId);
        // The department, owner and assignee are each read with a separate query on the instance's
        // system table.
        String sql = "select departmentid from " + wi.getSysTableName() + " where id=" + instanceId;
        int deptId = dbm.executeQueryInt(sql);
        Map m = c.getUserPurviewMapOnInstance(instanceId,
                                              new int[] {0, 1, 2, 3}, deptId);

        if (EntityUtils.isWorkitemObject(entityId) || EntityUtils.isWorkitemObject4phase(entityId)) {
            sql = "select owner from " + wi.getSysTableName() + " where id=" + instanceId;
            int ownerId = dbm.executeQueryInt(sql);
            sql = "select assignto from " + wi.getSysTableName() + " where id=" + instanceId;
            int assigntoId = dbm.executeQueryInt(sql);
            // The owner gets delete 2, at least 1 on property, document, flow, access control and
            // relation, and 2 under key 98.
            if (ownerId == userId) {
                m.put(new Integer(DefaultVCComponent.getDelete(entityId)), new Integer(2));
                m.put(new Integer(DefaultVCComponent.getProperty(entityId)), getNewLevel(m, DefaultVCComponent.getProperty(entityId), 1));
                m.put(new Integer(DefaultVCComponent.getDocument(entityId)), getNewLevel(m, DefaultVCComponent.getDocument(entityId), 1));
                m.put(new Integer(DefaultVCComponent.getFlow(entityId)), getNewLevel(m, DefaultVCComponent.getFlow(entityId), 1));
                m.put(new Integer(DefaultVCComponent.getAccessControl(entityId)), getNewLevel(m, DefaultVCComponent.getAccessControl(entityId), 1));
                m.put(new Integer(DefaultVCComponent.getRelation(entityId)), getNewLevel(m, DefaultVCComponent.getRelation(entityId), 1));
                m.put(new Integer(98), new Integer(2));
            } else {
                // For a non-owner, getNewLevel keeps any existing delete level and inserts 0 if
                // the key is absent.
                m.put(new Integer(DefaultVCComponent.getDelete(entityId)), getNewLevel(m, DefaultVCComponent.getDelete(entityId), 0));
            }
            // This runs after the owner branch, so an assignee's 2 replaces the owner's minimum of
            // 1; a user who is both ends with 2 on those five components.
            if (assigntoId == userId) {
                m.put(new Integer(DefaultVCComponent.getProperty(entityId)), new Integer(2));
                m.put(new Integer(DefaultVCComponent.getDocument(entityId)), new Integer(2));
                m.put(new Integer(DefaultVCComponent.getFlow(entityId)), new Integer(2));
                m.put(new Integer(DefaultVCComponent.getAccessControl(entityId)), new Integer(2));
                m.put(new Integer(DefaultVCComponent.getRelation(entityId)), new Integer(2));
                m.put(new Integer(99), new Integer(2));
            }
        }
        // These puts set exactly 1 and can lower earlier grants. For example, an assignee's 2 on
        // property becomes 1.
        if (wiId != null && wiId.length() > 0) {
            m.put(new Integer(DefaultVCComponent.getProperty(entityId)), new Integer(1));
            m.put(new Integer(DefaultVCComponent.getDocument(entityId)), new Integer(1));
            m.put(new Integer(DefaultVCComponent.getFlow(entityId)), new Integer(1));
            m.put(new Integer(DefaultVCComponent.getAccessControl(entityId)), new Integer(1));
            m.put(new Integer(DefaultVCComponent.getRelation(entityId)), new Integer(1));
        }
        // Counts the instance only if its objstat is not the default status of any non-deleted
        // workprocess row for this entity and the instance's objtype. A count above 0 zeroes
        // delete, even for the owner.
        sql = "select count(a.id) from " + wi.getSysTableName() + " a" +
              " where a.id=" + instanceId +
              " and a.objstat not in (select b.defaultstatid from workprocess b" +
              " where b.objectid=" + entityId +
              " and b.delflag=0" +
              " and b.classid=a.objtype)";
        int count = dbm.executeQueryInt(sql);
        if (count > 0) {
            m.put(new Integer(DefaultVCComponent.getDelete(entityId)), new Integer(0));
        }
        // The create level comes from the entity-wide role map, because creating is not tied to
        // this instance. It is 0 when no role grants it.
        VCEntityAccessChecker cc = new VCEntityAccessChecker(dbm, entityId, userId);
        Map mcc = cc.getUserPurviewMap();
        m.put(new Integer(DefaultVCComponent.getCreate(entityId)),
              getNewLevel(mcc, DefaultVCComponent.getCreate(entityId), 0));
        return m;
    }

    /**
     * Returns the larger of the stored level and defaultNum, treating a missing key as 0, so a
     * level is never lowered. For example, stored 2 with default 1 gives 2, and a missing key with
     * default 1 gives 1.
     */
    private Integer getNewLevel(Map m, int keyId, int defaultNum) {
        int num = m.get(new Integer(keyId)) != null ?
                  ((Integer) m.get(new Integer(keyId))).intValue() :
                  0;
        return new Integer(Math.max(num, defaultNum));
    }

}
