/*
 * Builds a pie-and-list report that counts undeleted work items per project phase. crtResult sets
 * up a PieListResult that reads the stat, num and scale columns, with num as the data column and
 * scale as the pie column. getData takes the item table name from the inherited condlist, joins
 * that table to pj_phase and appends the caller's where fragment. It then groups the count by
 * phase name and runs the query through dbm.executeQueryVector3.
 */
package com.galnevia.report.org;

import com.galnevia.report.condition.WorkItemCondition;
import com.galnevia.report.result.PieListResult;
import com.galnevia.report.result.inf.IResult;

import java.util.Vector;

/**
 * 工作项阶段统计
 */
public class WorkitemPhaseReport extends AbstractReportGenerator {
    
    public WorkitemPhaseReport() {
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

        String tablename = null;
        //Entity
        for (int i = 0; i < condlist.size(); i++) {
            if (condlist.get(i) instanceof WorkItemCondition) {
                tablename = ((WorkItemCondition) condlist.get(i)).getTableName();
                break;
            }
        }
        sb.append("select base.phasename stat, nvl(base.num,0) num from ");
        sb.append("(");
        sb.append("select pp.phasename, count(base.id) num from ");
        sb.append(tablename).append(" base, pj_phase pp");
        sb.append(" where base.delflag = 0 and pp.phaseid=base.phaseid");
        // wherets is appended straight after the join predicate, so it must be empty or begin with
        // a connective such as " and" for the SQL to stay valid.
        sb.append(wherets);
        sb.append(" group by pp.phasename");
        sb.append(") base");
        sb.append(" order by base.phasename");
        
        return dbm.executeQueryVector3(sb.toString());
    }
  
}
