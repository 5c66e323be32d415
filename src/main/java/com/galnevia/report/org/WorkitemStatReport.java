/*
 * Counts undeleted work items per workflow status of one entity, listing every status of that
 * entity even when no items are in it. getData reads three things from the first WorkItemCondition
 * in condlist: a status filter, the entity id and the item table name. It selects the entity's
 * statuses from workprocess_stat and left-joins the per-status counts from the item table, grouped
 * by objstat. It orders the result by status name. crtResult declares num as the data column and
 * scale as the pie column.
 */
package com.galnevia.report.org;

import com.galnevia.report.condition.WorkItemCondition;
import com.galnevia.report.result.PieListResult;
import com.galnevia.report.result.inf.IResult;

import java.util.Vector;

/**
 * 工作项状态统计
 */
public class WorkitemStatReport extends AbstractReportGenerator {
    
    public WorkitemStatReport() {
    }
    
    /**
     * 创建结果集，这里可以根据不同条件创建。 
     */
    protected IResult crtResult() {
        PieListResult re = new PieListResult();
        re.setColNameList("stat,num,scale"); //设定获取数据那几列，在数据库列的order不重要
        re.setDataCol("num");//设定数据列
        re.setPieCol("scale"); //设定饼图X轴列
        return re;
    }
    
    /**
     * 获取原始数据
     * @param wherets 经设定好的查询条件 
     * @return 结果集
     * @throws Exception 
     */
    protected Vector getData(String wherets)
    throws Exception {
        
        StringBuffer sb = new StringBuffer();

        String stat_condition = null;
        // Stays -1 when condlist holds no WorkItemCondition, so the status subquery would then
        // match objectid = -1.
        int entityid = -1;
        String tablename = null;
        //Entity
        for (int i = 0; i < condlist.size(); i++) {
            if (condlist.get(i) instanceof WorkItemCondition) {
                // The filter built here applies to w.statid, so it narrows which statuses are
                // listed, not which items are counted. A null or empty result adds no clause.
                stat_condition = ((WorkItemCondition) condlist.get(i)).makeSQL("STAT", "w.statid");
                entityid = ((WorkItemCondition) condlist.get(i)).getEntityid();
                tablename = ((WorkItemCondition) condlist.get(i)).getTableName();
                break;
            }
        }
        sb.append("select w.statname stat, nvl(base.num,0) num from ");
        sb.append("(");
        sb.append("select w.statid, w.statname from workprocess_stat w where w.objectid=").append(entityid);
        sb.append(" and w.delflag=0 ");
        if (stat_condition != null && stat_condition.length() > 0) {
            sb.append(" and ").append(stat_condition);
        }
        sb.append(") w");
        
        // The left join keeps statuses that have no matching items, and nvl turns their null count
        // into 0. For example, a status with no items still appears with num 0.
        sb.append(" left join ");
        sb.append("(");
        sb.append("select base.objstat stat, count(base.id) num from ");
        sb.append(tablename).append(" base");
        sb.append(" where base.delflag = 0 ");
        // wherets filters only the counted items. It must be empty or start with a connective such
        // as " and".
        sb.append(wherets);
        sb.append(" group by base.objstat");
        sb.append(") base");
        sb.append(" on base.stat=w.statid");
        
        sb.append(" order by w.statname");
        
        return dbm.executeQueryVector3(sb.toString());
    }
  
}
