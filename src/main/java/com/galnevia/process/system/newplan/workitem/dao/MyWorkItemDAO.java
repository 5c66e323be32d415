/*
 * Collects one employee's open work items, assigned within a date range, across every enabled
 * work-item entity. getWorkItemList reads the enabled entities and keeps those EntityUtils marks
 * as work-item objects. For each one, buildSql writes a select over its own workitem_<id> table,
 * and the selects are joined into one UNION query ordered newest assignment first. map2Vo turns
 * each result row into a MyWorkItemVO.
 */
package com.galnevia.process.system.newplan.workitem.dao;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.EntityUtils;
import com.galnevia.process.mywork.vo.MyWorkItemVO;
import com.galnevia.process.workitem.config.WorkitemConfiguration;
import com.galnevia.process.workitem.vo.WorkItem;

import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.commons.collections.MapUtils;

/**
 * <p>
 * Title: 对象管理DAO
 * </p>
 * 
 */
public class MyWorkItemDAO {
    private static ILogger log = LoggerManager.getInstance().create(MyWorkItemDAO.class.getName());

    /**
     * 获取我的工作中所有实体信息
     * 
     * @param dbm
     * @param employeeId
     * @return List 包含所有实体信息的List对象
     * @throws Exception
     */
    public List getWorkItemList(DBManager dbm, int employeeId, Date startDate, Date endDate) throws Exception {
        List workItemList = null;
        StringBuffer buffer = new StringBuffer();
        // Only entities whose entity_stat row has openstat = 1 are considered.
        buffer.append("select e.entityid from entity_info e");
        buffer.append(" join entity_stat es on es.entityid = e.entityid and es.openstat = 1");
        try {
            Vector entityVector = dbm.executeQueryVector3(buffer.toString());
            Hashtable objHashtable = null;
            String entityId = null;
            if (entityVector != null) {
                buffer = new StringBuffer();
                for (int i = 0; i < entityVector.size(); i++) {
                    objHashtable = null;
                    objHashtable = (Hashtable) entityVector.get(i);
                    entityId = (String) objHashtable.get("ENTITYID");
                    if (EntityUtils.isWorkitemObject(Integer.parseInt(entityId))) {
                        // Each part ends in " union ", trimmed after the loop. Example: entities 3
                        // and 7 give "select ... from workitem_3 wi3 ... union select ... from
                        // workitem_7 wi7 ..." followed by " order by assigndate desc".
                        buffer.append(buildSql(entityId, employeeId, startDate, endDate, dbm)).append(" union ");
                    }
                }
                // With no enabled work-item entity, no data query runs and an empty list comes
                // back.
                if (buffer.length() == 0) {
                    return new ArrayList();
                }
                // Drops the trailing " union " left by the last part so the SQL parses.
                buffer.delete(buffer.lastIndexOf(" union "), buffer.length());
                // The ordering applies to the combined union result, since every part exposes an
                // assigndate column.
                buffer.append(" order by assigndate desc");
            }
            Vector dataVector = dbm.executeQueryVector3(buffer.toString());
            // A null result leaves workItemList null, and null is returned as is.
            if (dataVector != null) {
                workItemList = new ArrayList();
                Hashtable dataHashtable = null;
                for (int j = 0; j < dataVector.size(); j++) {
                    dataHashtable = null;
                    dataHashtable = (Hashtable) dataVector.get(j);
                    workItemList.add(map2Vo(dataHashtable));
                }
            }
            return workItemList;
        } catch (SQLException e1) {
            e1.printStackTrace();
            log.error("SQLException occur on MyWorkItemDAO.getMyDeptIdsByUserId()! Error message is:" + e1.getMessage()
                    + "!" + " Sql:" + buffer);
            // Both handlers log and rethrow, so callers still receive the original exception.
            throw e1;
        } catch (Exception e2) {
            e2.printStackTrace();
            log.error("Exception occur on MyWorkItemDAO.getMyDeptIdsByUserId()! Error message is:" + e2.getMessage()
                    + "!");
            throw e2;
        }
    }

    /**
     * 将Map转换成MyWorkItemVO
     * 
     * @param map
     * @return MyWorkItemVO
     * @throws ParseException
     * 
     */
    private MyWorkItemVO map2Vo(final Map map) throws ParseException {
        // Reads the uppercase column keys of one result row, the same casing used for ENTITYID
        // above. Missing numbers become 0, missing text becomes "", and assigndate is parsed from
        // its string form. A null map gives null.
        MyWorkItemVO resultVO = null;
        if (map != null) {
            resultVO = new MyWorkItemVO();
            resultVO.setId(MapUtils.getInteger(map, "ID", new Integer(0)));
            resultVO.setObjtype(MapUtils.getInteger(map, "OBJTYPE", new Integer(0)));
            resultVO.setEntityType(MapUtils.getInteger(map, "ENTITYTYPE", new Integer(0)));
            resultVO.setEntityName(MapUtils.getString(map, "ENTITYNAME", ""));
            resultVO.setName(MapUtils.getString(map, "NAME", ""));
            resultVO.setProjectId(MapUtils.getInteger(map, "PROJECTID", new Integer(0)));
            DateUtil dateUtil = new DateUtil();
            resultVO.setAssigndate(dateUtil.convertStringToDate(MapUtils.getString(map, "ASSIGNDATE", null)));
        }
        return resultVO;
    }

    /**
     * 创建一张实体里面查询workitemlist的SQL
     * 
     * @param entityId
     * @return Sql
     * @throws Exception
     * @throws SQLException
     * @throws NumberFormatException
     */
    private String buildSql(String entityId, int employeeId, Date startDate, Date endDate, DBManager dbm)
            throws NumberFormatException, SQLException, Exception {
        String sql = null;
        String table = null;
        WorkitemConfiguration workitemConfig = new WorkitemConfiguration();
        // A type with no configuration gets null here and fails on the next line with a
        // NullPointerException.
        WorkItem workItem = workitemConfig.getWorkitem(Integer.parseInt(entityId));
        table = workItem.getSysTableName().split("_")[0];
        // Every column is qualified by the alias wi<entityId>, and the entity id becomes the
        // constant entityType column, so rows from different tables stay distinguishable in the
        // union. Rows are kept only when not deleted, not in a status that workprocess_stat flags
        // 2 for this entity, assigned to employeeId, and with assigndate from startDate inclusive
        // to endDate exclusive. The dates are written into the text through DateUtil.convertDate.
        sql = "select wi" + entityId + ".id" + "       ,wi" + entityId + ".objtype" + "       ," + entityId
                + " entityType" + "\t\t  ,e.displayName entityName" + "       ,wi" + entityId + ".name"
                + "       ,wi" + entityId + ".projectid" + "       ,wi" + entityId + ".assigndate" + " from"
                + " workitem_" + entityId + " wi"
                + entityId
                + ""
                + " join entity_info e on e.entityid="
                + entityId
                + ""
                + " where wi" + entityId + ".delflag=0" + " and wi" + entityId
                + ".objstat not in(select statid from workprocess_stat st" + "                         "
                + "where st.delflag=0 and st.flag=2" + " and st.objectid=" + entityId + ")" + " and wi" + entityId
                + ".assignto = " + employeeId + " and wi" + entityId + ".assigndate >= "
                + DateUtil.convertDate(startDate) + " and wi" + entityId + ".assigndate < "
                + DateUtil.convertDate(endDate);
        return sql;
    }
}
