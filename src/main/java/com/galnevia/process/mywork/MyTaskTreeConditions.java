/*
 * Builds an SQL condition fragment, starting with " and ", that limits a query to records linked
 * to one main entity instance. The relation ID, instance ID, main flag and object ID are read from
 * the map. The relation type and the flag then choose how the fragment is built.
 */
package com.galnevia.process.mywork;

import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.EntityRelationMappingUtil;
import com.galnevia.process.finance.dao.ContractDAO;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

/**
 * 我的工作模块，遍目相关的条件部分。
 *
 */
public class MyTaskTreeConditions {
    /**
     * 得到关联实体的SQL。
     *
     * @param dbm
     * @param userInfo 包含relationID、mainEntityInstanseID、isMainEntity、objectID
     * @return
     * @throws Exception
     */
    public String getRelationCondition(
            DBManager dbm,
            HashMap userInfo
    ) throws Exception {
        Object relationIDValue = userInfo.get("relationID");
        String relationID = relationIDValue == null ? null : relationIDValue.toString();
        // A missing or blank relation ID returns an empty string, so the caller appends no
        // condition.
        if (null == relationID || relationID.trim().length() == 0)
            return "";
        // These three keys must be present, or toString throws NullPointerException.
        String mainEntityInstanseID = userInfo.get("mainEntityInstanseID").toString();
        String isMain = userInfo.get("isMainEntity").toString();
        String objectID = userInfo.get("objectID").toString();

        String rlt = "";
        Vector vecRelationInfo = EntityRelationMappingUtil.getRelationInfo(dbm, relationID);
        if (vecRelationInfo == null || vecRelationInfo.size() == 0) return rlt;
        // The key is looked up upper-cased, and only the first relation row is used.
        String relationType = ((Hashtable) vecRelationInfo.get(0)).get("relationType".toUpperCase()).toString();
        // Type "1" builds the condition from the relation property. Any other type uses the
        // main-detail SQL.
        if ("1".equals(relationType)) {
            String entityPropertyName = new ContractDAO(dbm).getRalationPropertyName(relationID);
            if ("0".equals(isMain)) {
                rlt = " and " + EntityRelationMappingUtil.getRelationEntitySQL(dbm, relationID, mainEntityInstanseID, objectID, entityPropertyName);
            } else {
                try {
                    // This checks that the property column exists in wbs_field. A failure becomes
                    // an error asking whether the entity properties were republished.
                    dbm.executeQueryString("select " + entityPropertyName + " from wbs_field");
                } catch (Exception e) {
                    throw new Exception("确认实体新特性是否已经重新发布");
                }
                if (entityPropertyName != null && entityPropertyName.trim().length() != 0) {
                    // A non-numeric ID throws NumberFormatException. An ID of " 42 " with property
                    // p gives " and p=42".
                    long mainEntityInstanceValue = Long.parseLong(mainEntityInstanseID.trim());
                    rlt = " and " + entityPropertyName.trim() + "=" + mainEntityInstanceValue;
                }
            }
        } else {
            //主从关联
            rlt = " and " + EntityRelationMappingUtil.getMainEntityRelationIDSql(dbm, relationID, mainEntityInstanseID, objectID, isMain);
        }
        return rlt;
    }
}
