/*
 * Counts undeleted work items per work item type of one entity, listing every type of that entity
 * even when it has no items. getData reads three things from the first WorkItemCondition in
 * condlist: a type filter, the entity id and the item table name. It selects the entity's types
 * from workprocess and left-joins the per-type counts from the item table, grouped by objtype. It
 * orders the result by type name. crtResult declares the type, num and scale columns, with num as
 * the data column and scale as the pie column.
 */
package com.galnevia.report.org;

import com.galnevia.report.condition.WorkItemCondition;
import com.galnevia.report.result.PieListResult;
import com.galnevia.report.result.inf.IResult;

import java.util.Vector;

/**
 * 工作项类型统计
 */
public class WorkitemTypeReport extends AbstractReportGenerator {
    
    public WorkitemTypeReport() {
    }
    
    /**
     * 创建结果集，这里可以根据不同条件创建。 
     */
    protected IResult crtResult() {
        PieListResult re = new PieListResult();
        re.setColNameList("type,num,scale"); //设定获取数据那几列，在数据库列的order不重要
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

        String type_condition = null;
        // Stays -1 when condlist holds no WorkItemCondition, so the type subquery would then match
        // objectid = -1.
        int entityid = -1;
        String tablename = null;
        //Entity
        for (int i = 0; i < condlist.size(); i++) {
            if (condlist.get(i) instanceof WorkItemCondition) {
                // The filter built here applies to w.classid, so it narrows which types are
                // listed, not which items are counted. A null or empty result adds no clause.
                type_condition = ((WorkItemCondition) condlist.get(i)).makeSQL("TYPE", "w.classid");
                entityid = ((WorkItemCondition) condlist.get(i)).getEntityid();
                tablename = ((WorkItemCondition) condlist.get(i)).getTableName();
                break;
            }
        }
        sb.append("select w.classname type, nvl(base.num,0) num from ");
        sb.append("(");
        sb.append("select w.classid, w.classname from workprocess w where w.objectid=").append(entityid);
        sb.append(" and w.delflag=0 ");
        if (type_condition != null && type_condition.length() > 0) {
            sb.append(" and ").append(type_condition);
        }
        sb.append(") w");
        
        // The left join keeps types that have no items, and nvl turns their null count into 0, so
        // each listed type gets a row.
        sb.append(" left join ");
        sb.append("(");
        sb.append("select base.objtype type, count(base.id) num from ");
        sb.append(tablename).append(" base");
        sb.append(" where base.delflag = 0 ");
        // wherets filters only the counted items. It must be empty or start with a connective such
        // as " and".
        sb.append(wherets);
        sb.append(" group by base.objtype");
        sb.append(") base");
        sb.append(" on base.type=w.classid");
        
        sb.append(" order by w.classname");
        
        return dbm.executeQueryVector3(sb.toString());
    }
  
}
