/*
 * Builds a user's access-level map for one work-item instance. It starts from the role-based
 * levels computed by VNEntityAccessChecker, then overrides entries for the instance's owner and
 * assignee, for calls with an operation type, and for the xmlMenu case. getAccessLevel passes its
 * etype argument as the checker's entity id and reads the department, owner, assignee and linked
 * record ids from the instance's table. The returned map is modified in place, and later steps
 * overwrite earlier ones for the same component.
 */
package com.galnevia.process.org.bean;

import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.EntityUtils;
import com.galnevia.process.workitem.vo.WorkItem;

import java.util.Map;

public class VNObjectAccessChecker {

    public VNObjectAccessChecker() {
    }

    public Map getAccessLevel(DBManager dbm, int etype, int userId, WorkItem wko, int instanceId, String operationType) throws Exception{
        VNEntityAccessChecker vac = new VNEntityAccessChecker(dbm, etype, userId);

        // The work item's department decides whether department roles apply in
        // getUserPurviewMapOnInstance.
        int departmentId = dbm.executeQueryInt("select departmentid from " + wko.getSysTableName() + " where id=" + instanceId);
        Map purveiewMap = vac.getUserPurviewMapOnInstance(instanceId, new int[]{0, 1, 2, 3}, departmentId);

        //按处理人、经办人身份调整权限
        if(EntityUtils.isWorkItem4vn(etype)){
            // Owner and assignee are checked separately. A user who is both gets the owner changes
            // first, then the assignee block sets matrix, property, acl and relation to 2; the
            // delete and 98 entries from the owner block remain.
            int workItemOwner = dbm.executeQueryInt("select owner from " + wko.getSysTableName() + " where id=" + instanceId);
            int belongUserId = dbm.executeQueryInt("select assignto from " + wko.getSysTableName() + " where id=" + instanceId);

            if (workItemOwner == userId) {  //处理人权限调整
                // Etype 222 uses fixed component ids instead of the DefaultVNComponent lookups.
                // getNewLevel only raises a level to at least 1 and never lowers it, whereas
                // direct puts force 2.
                if (etype == 222) {
                    purveiewMap.put(new Integer(1922201), new Integer(2));
                    purveiewMap.put(new Integer(1922202), getNewLevel(purveiewMap, 1922202, 1));
                    purveiewMap.put(new Integer(1922203), getNewLevel(purveiewMap, 1922203, 1));
                    purveiewMap.put(new Integer(1922204), getNewLevel(purveiewMap, 1922204, 1));
                    purveiewMap.put(new Integer(98), new Integer(2));
                } else {
                    purveiewMap.put(new Integer(DefaultVNComponent.getMatrix(etype)), getNewLevel(purveiewMap, DefaultVNComponent.getMatrix(etype), 1)); //matrix
                    purveiewMap.put(new Integer(DefaultVNComponent.getDelete(etype)), new Integer(2)); //delete
                    purveiewMap.put(new Integer(DefaultVNComponent.getProperty(etype)), getNewLevel(purveiewMap, DefaultVNComponent.getProperty(etype), 1)); //property
                    purveiewMap.put(new Integer(DefaultVNComponent.getAccessControl(etype)), getNewLevel(purveiewMap, DefaultVNComponent.getAccessControl(etype), 1)); //acl
                    purveiewMap.put(new Integer(DefaultVNComponent.getRelation(etype)), getNewLevel(purveiewMap, DefaultVNComponent.getRelation(etype), 1)); //relation
                    purveiewMap.put(new Integer(98), new Integer(2));
                }
            }
            if (belongUserId == userId) {  //经办人权限调整
                if (etype == 222) {
                    purveiewMap.put(new Integer(1922201), new Integer(2));
                    purveiewMap.put(new Integer(1922202), new Integer(2));
                    purveiewMap.put(new Integer(1922203), new Integer(2));
                    purveiewMap.put(new Integer(1922204), new Integer(2));
                    purveiewMap.put(new Integer(99), new Integer(2));
                } else {
                    purveiewMap.put(new Integer(DefaultVNComponent.getMatrix(etype)), new Integer(2)); //matrix
                    purveiewMap.put(new Integer(DefaultVNComponent.getProperty(etype)), new Integer(2)); //property
                    purveiewMap.put(new Integer(DefaultVNComponent.getAccessControl(etype)), new Integer(2)); //acl
                    purveiewMap.put(new Integer(DefaultVNComponent.getRelation(etype)), new Integer(2)); //relation
                    purveiewMap.put(new Integer(99), new Integer(2));
                }
            }
            // Any non-empty operationType forces the four DefaultVNComponent entries to 2 for
            // every work-item etype, including 222.
            if (operationType != null && operationType.length() > 0) {
                purveiewMap.put(new Integer(DefaultVNComponent.getMatrix(etype)), new Integer(2)); //matrix
                purveiewMap.put(new Integer(DefaultVNComponent.getProperty(etype)), new Integer(2)); //property
                purveiewMap.put(new Integer(DefaultVNComponent.getAccessControl(etype)), new Integer(2)); //acl
                purveiewMap.put(new Integer(DefaultVNComponent.getRelation(etype)), new Integer(2)); //relation
            }

        }

        //根据申请单权限调整流程处理页面的权限
        if ("xmlMenu".equals(operationType) && etype >= 211 && etype <= 215) {

            // For etypes 211 to 215 with operationType xmlMenu, a second checker on entity 201
            // evaluates the record whose id is stored in the instance's reqstore column.
            VNEntityAccessChecker vacXml = new VNEntityAccessChecker(dbm, 201, userId);

            int departmentIdXml = dbm.executeQueryInt("select departmentid from " + wko.getSysTableName() + " where id=" + instanceId);

            int requireId = dbm.executeQueryInt("select reqstore from " + EntityUtils.getTableName(etype) + " where id=" + instanceId);

            Map purveiewMapXml = vacXml.getUserPurviewMapOnInstance(requireId, new int[]{0, 1, 2, 3}, departmentIdXml);

            // The int argument to get is autoboxed to an Integer key; if that component is absent,
            // key 90 is stored as null.
            purveiewMap.put(new Integer(90), (Integer) purveiewMapXml.get(1920104)); //相关需求明细权限

        }
        return purveiewMap;
    }

    /**
     * Returns the larger of newLevel and the current level, with 0 used when the key is absent.
     * For example current 2 with newLevel 1 gives 2, and an absent key gives 1.
     */
    private Integer getNewLevel(Map purviewMap, int compInt, int newLevel) {
        int comp = purviewMap.get(new Integer(compInt)) != null ? ((Integer) purviewMap.get(new Integer(compInt))).intValue() : 0;
        return new Integer(Math.max(comp, newLevel));
    }
}
