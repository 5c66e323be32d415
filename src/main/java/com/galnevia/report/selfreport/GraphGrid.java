/*
 * Wraps the ordered list of selected fields and renders it as the column list of a select clause.
 * Each field contributes one, two or three expressions, depending on whether it is an original
 * enum value, an image, or a plain field with a display value. qc drops from this grid any field
 * that another grid already selects, comparing names without regard to case.
 */
package com.galnevia.report.selfreport;

import com.galnevia.process.system.report.vo.RptEntityFieldVO;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * 列表类
 */
public class GraphGrid {
    private LinkedList<RptEntityFieldVO> selLst;
    public GraphGrid(LinkedList<RptEntityFieldVO> selLst){
        this.selLst = selLst;
    }
    //取列表
    public LinkedList<RptEntityFieldVO> getList(){
        return this.selLst;
    }
    //查看字段是否已存在
    public boolean hasField(String fldname){
        if(this.size()==0)
            return false;
        for(int i=0;i<this.selLst.size();i++){
            if(selLst.get(i).getFldname().equalsIgnoreCase(fldname))
                return true;
        }
        return false;
    }
    //返回长度
    public int size(){
        return this.selLst==null?0:this.selLst.size();
    }
    //添加选择字段
    public void add(RptEntityFieldVO vo){
        // A grid whose list is null or empty ignores the call, so a grid built empty never gains
        // fields.
        if(this.size()==0) return;
        this.selLst.add(vo);
    }
    @Override
    //取查询Sql
    public String toString() {
        if(size()==0)
            return "";
        StringBuffer buf = new StringBuffer();
        buf.append(getFieldSql(selLst.get(0)));
        for(int i=1;i<selLst.size();i++)
            buf.append(",").append(getFieldSql(selLst.get(i)));
        return buf.toString();
    }
    //实现分组列的质控:tab同时也是分组,不会同时选择同一个字段.
    public void qc(GraphGrid curGrid){
        if(curGrid==null || curGrid.size()==0 ||
           this.size()==0)
            return;
        // Removing through the iterator keeps the traversal valid while matching fields are
        // dropped from the shared list.
        Iterator<RptEntityFieldVO> iter = this.selLst.iterator();
        while(iter.hasNext()){
            RptEntityFieldVO fldvo = iter.next();
            if(curGrid.hasField(fldvo.getFldname()))
                iter.remove();
        }
    }
    /**
     * An image field yields valsql,dspvalsql,imagename, which gives three select columns for that
     * one field.
     */
    private String getFieldSql(RptEntityFieldVO vo){
        StringBuffer buf = new StringBuffer();
        if(vo.isOriginalVal())//枚举值,直接取原值
            buf.append(vo.getValsql());
        else if(vo.isPicVal())//图像
            buf.append(vo.getValsql()).append(",").append(vo.getDspvalsql()).append(",").append(vo.getImagename());
        else
            buf.append(vo.getValsql()).append(",").append(vo.getDspvalsql());
        return buf.toString();
    }
}
