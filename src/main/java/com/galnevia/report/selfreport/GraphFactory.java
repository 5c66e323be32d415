/*
 * Maps an output configuration to the graph object that renders it. Output type 0 is a table: it
 * chooses SumGraph when showSum is 0 and TableGraph otherwise. Type 1 switches on the graph type
 * for pie, column or bubble. Types 2 and 3 give Gantt and calendar. Each graph receives the same
 * DBManager and output settings.
 */
package com.galnevia.report.selfreport;

import com.galnevia.business.utils.DBManager;
import com.galnevia.process.system.report.vo.RptGraphVO;
import com.galnevia.process.system.report.vo.RptOutputVO;
import com.galnevia.report.selfreport.graph.AbstractGraph;
import com.galnevia.report.selfreport.graph.BubbleGraph;
import com.galnevia.report.selfreport.graph.CalendarGraph;
import com.galnevia.report.selfreport.graph.ColumnGraph;
import com.galnevia.report.selfreport.graph.GanttGraph;
import com.galnevia.report.selfreport.graph.PieGraph;
import com.galnevia.report.selfreport.graph.SumGraph;
import com.galnevia.report.selfreport.graph.TableGraph;

/**
 * 创建图形生成类
 */
public class GraphFactory {
    //根据输出类型获取
    public static AbstractGraph getGraph(DBManager dbmanager, RptOutputVO outputVO){
        AbstractGraph graph = null;
        if(outputVO.getOutputType()==0){//表格
            if(outputVO.getRptTableVO().getShowSum()==0)//仅取统计
                graph = new SumGraph(dbmanager,outputVO);
            else
                graph = new TableGraph(dbmanager,outputVO);
        }else if(outputVO.getOutputType()==1){//图形
            RptGraphVO graphVO = outputVO.getRptGraphVO();
            if(graphVO.getGraphType()==0) //饼图
                graph = new PieGraph(dbmanager,outputVO);
            else if(graphVO.getGraphType()==1)//柱状图
                graph = new ColumnGraph(dbmanager,outputVO);
            else if(graphVO.getGraphType()==2)//气泡图
                graph = new BubbleGraph(dbmanager,outputVO);
        }else if(outputVO.getOutputType()==2){//甘特图
            graph = new GanttGraph(dbmanager,outputVO);
        }else if(outputVO.getOutputType()==3){//日历
            graph = new CalendarGraph(dbmanager,outputVO);
        }
        // This is null for any output type or graph type not matched above, so callers must check
        // it before use.
        return graph;
    }
}
