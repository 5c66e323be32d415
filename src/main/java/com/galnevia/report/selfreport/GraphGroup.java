/*
 * Builds a comma-separated list of field expressions, each followed by its sort direction when one
 * is set, once in the constructor. The text is cached in sortsql, so toString does not reflect
 * later changes to the passed list. hasField and size read the live list.
 */
package com.galnevia.report.selfreport;

import com.galnevia.process.system.report.vo.RptEntityFieldVO;

import java.util.LinkedList;

/**
 * 分组类
 */
public class GraphGroup {
    private StringBuffer sortsql = new StringBuffer();
    private LinkedList<RptEntityFieldVO> sortLst;
    public GraphGroup(LinkedList<RptEntityFieldVO> sortLst){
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
    //返回长度
    public int size(){
        if(sortLst==null) return 0;
        return sortLst.size();
    }
    //Sql
    @Override
    public String toString() {
        return sortsql.toString();
    }
    private void init(){
        if(sortLst==null || sortLst.size()==0)
            return ;
        sortsql.append(getSortString(sortLst.get(0)));
        for(int i=1;i<sortLst.size();i++){
            sortsql.append(",");
            sortsql.append(getSortString(sortLst.get(i)));
        }
    }
    /**
     * With sort field name t.code and sort desc this gives "t.code desc". A null or empty sort
     * leaves just the name.
     */
    private String getSortString(RptEntityFieldVO vo){
        StringBuffer buf = new StringBuffer();
        buf.append(vo.getSortFieldName());
        if(vo.getSort()!=null && vo.getSort().length()>0)
            buf.append(" ").append(vo.getSort());
        return buf.toString();
    }
}
