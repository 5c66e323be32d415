/*
 * Builds SQL where-clause fragments for querying phases related to an entity, using the request's
 * data map. getPhaseConForRel must run first, because it stores the DBManager, request and data
 * map in fields that getRelationCondition and getPhaseObjectCondition read. The inner fragment
 * joins the relation condition and the phase-type condition, and the outer fragment carries the
 * department filter. Each fragment is empty or a series of clauses each starting with " and ", so
 * callers can append them after an existing condition.
 */
package com.galnevia.process.wbs.phase;

import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.EntityRelationMappingUtil;
import com.galnevia.business.utils.EntityUtils;
import com.galnevia.command.CommandRequest;
import com.galnevia.process.wbs.phase.dao.PhaseManageDAO;

import java.sql.SQLException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

/**
 * 阶段关联的查询条件组合类
 *
 */
public class PhaseConditions {
    private DBManager dbManager = null;

    private CommandRequest request = null;

    private PhaseManageDAO phaseManageDAO = new PhaseManageDAO();

    private HashMap data = null;

    /**
     * Returns the two fragments as StringBuffer objects under "whereForInside" and
     * "whereForOutside". The data map must hold a Hashtable under "searchCondition", and also the
     * keys that the helper methods read.
     */
    public HashMap getPhaseConForRel(DBManager dm, CommandRequest cq)
            throws SQLException, Exception {
        HashMap map = new HashMap();
        this.dbManager = dm;
        this.request = cq;
        data = cq.getData();
        StringBuffer whereForInside = new StringBuffer("");
        StringBuffer whereForOutside = new StringBuffer("");
        //关联关系生成的语句
        whereForInside.append(getRelationCondition());
        //查询阶段条件生成的语句
        whereForInside.append(getPhaseObjectCondition());
        //查询条件生成的语句,组织按照名称查询
        Hashtable hashtable = (Hashtable) data.get("searchCondition");
        Enumeration keys = hashtable.keys();
        while (keys.hasMoreElements()) {
            String key = keys.nextElement().toString();
            // The stored value is appended directly after the column name, so it must already
            // contain the operator and operand, for example "='Sales'".
            if (key.equals("departmentid"))
                whereForOutside.append(" and departmentname" + hashtable.get(key).toString());
        }
        map.put("whereForInside", whereForInside);
        map.put("whereForOutside", whereForOutside);
        return map;
    }

    // 获取关联关系的wherer条件
    public String getRelationCondition() throws Exception {
        // 关联关系ID
        String relationID = data.get("relationID").toString();
        // 当前实体实例ID
        String mainEntityInstanseID = data.get("mainEntityInstanseID").toString();
        // 关联对象的实体相对的where条件
        String ret = "";
        // relationID, mainEntityInstanseID and objectID must all be present in the data map, since
        // toString is called on each.
        String objectID = data.get("objectID").toString();

        if (relationID != null && relationID.trim().length() != 0) {
            Vector vec = EntityRelationMappingUtil.getRelationInfo(dbManager,
                    relationID);
            if (vec != null && vec.size() != 0) {
                Hashtable hash = (Hashtable) vec.get(0);
                // Keys in the relation info row are upper case, so this looks up "RELATIONTYPE";
                // only type "1" is handled by a direct column comparison.
                if ("1".equals(hash.get("relationType".toUpperCase())
                        .toString())) {
                    String tempRet = phaseManageDAO
                            .getRalationPropertyName(relationID, dbManager);
                    // Probe query against the object's table. If the relation column does not
                    // exist there, it fails and becomes an exception asking to confirm the entity
                    // features were republished.
                    String sql="select "+tempRet+" from "+EntityUtils.getTableFieldName(Integer.parseInt(objectID));
                    try{
                    	dbManager.executeQueryString(sql);
                    }catch(Exception e){
                    	//如果该字段不存在
                    	throw new Exception("确认实体新特性是否已经重新发布");
                    }
                    //1对1关系条件生成的语句
                    if (tempRet != null && tempRet.trim().length() != 0) {
                        // parseLong makes sure only a number is placed in the SQL; for example,
                        // column parentId and instance 42 give " and parentId=42".
                        ret = " and " + tempRet.trim() + "="
                                + Long.parseLong(mainEntityInstanseID.trim());
                    }
                } else {
                    // Any relation type other than "1" delegates the clause to the mapping
                    // utility. This branch also requires "isMainEntity" in the data map.
                    String isMainEntity = data.get("isMainEntity").toString();
                    ret = " and "
                            + EntityRelationMappingUtil.getMainEntityRelationIDSql(
                                                                                   dbManager,
                                                                                   relationID,
                                                                                   mainEntityInstanseID,
                                                                                   objectID,
                                                                                   isMainEntity);

                }
            }
        }
        // Returns an empty string when relationID is blank or no relation info row is found.
        return ret;
    }

    // 获取阶段查询条件的where
    public String getPhaseObjectCondition() throws Exception {
        String ret = "";
        // Maps object IDs 21, 23 and 22 to phaseOrStep 0, 3 and 2; any other ID falls back to
        // phaseOrStep 1.
        int objectID = Integer.parseInt(data.get("objectID").toString());
        if (21 == objectID)
            ret = " and phaseOrStep=0";
        else if (23 == objectID)
            ret = " and phaseOrStep=3";
        else if (22 == objectID)
            ret = " and phaseOrStep=2";
        else
            ret = " and phaseOrStep=1";
        return ret;
    }

}
