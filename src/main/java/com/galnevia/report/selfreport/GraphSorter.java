/*
 * Produces an order-by column list, in list order, from the given fields. It is built once in the
 * constructor and cached in sortsql, so toString ignores later list changes, while size, hasField
 * and getNameList read the live list.
 */
package com.galnevia.report.selfreport;

import com.galnevia.process.system.report.vo.RptEntityFieldVO;

import java.util.LinkedList;

/**
 * 排序类
 */
public class GraphSorter {
    private StringBuffer sortsql = new StringBuffer();
    private LinkedList<RptEntityFieldVO> sortLst;
    public GraphSorter(LinkedList<RptEntityFieldVO> sortLst){
        this.sortLst = sortLst;
        this.init();
    }
    //查看字段是否已存在
    public boolean hasField(String fldname){
        if(sortLst==null || sortLst.size()==0)
            return false;
        for(int i=0;i<sortLst.size();i++){
            if(sortLst.get(i).getFldname().equalsIgnoreCase(fldname))
                return true;
        }
        return false;
    }
    //返回字段列表
    public LinkedList<RptEntityFieldVO> getNameList(){
        return sortLst;
    }
    //Sql
    @Override
    public String toString() {
        return sortsql.toString();
    }
    //返回长度
    public int size(){
        if(sortLst==null) return 0;
        return sortLst.size();
    }
    private void init(){
        //排序
        if(sortLst==null || sortLst.size()==0)
            return ;
        sortsql.append(getSortString(sortLst.get(0)));
        for(int i=1;i<sortLst.size();i++){
            sortsql.append(",");
            sortsql.append(getSortString(sortLst.get(i)));
        }
    }
    /**
     * Each entry is the sort field name plus its direction when set, such as t.id asc. Entries are
     * joined with commas, without the order by keyword.
     */
    private String getSortString(RptEntityFieldVO vo){
        StringBuffer buf = new StringBuffer();
        buf.append(vo.getSortFieldName());
        if(vo.getSort()!=null && vo.getSort().length()>0)
            buf.append(" ").append(vo.getSort());
        return buf.toString();
    }
}
