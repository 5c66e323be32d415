/*
 * Collects SQL comparison fragments keyed by field name and joins them with and into one filter
 * expression. Fragments either arrive ready-made through add(key, sql) or are built from a field's
 * type and a parameter value. The field-based variants also append the field to an ordered list
 * that getNameList exposes. Because the map is keyed by field name, adding the same field twice
 * replaces its fragment, while the ordered list gains a second entry.
 */
package com.galnevia.report.selfreport;

import com.galnevia.process.system.report.vo.RptEntityFieldVO;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

/**
 * 条件
 */
public class GraphCondition {
    /**
     * This is a HashMap, so toString joins fragments in hash order, not in insertion order.
     */
    private Map<String,String> condlist = null;
    private LinkedList<RptEntityFieldVO> sortLst = null;
    public GraphCondition(){
        condlist = new HashMap<String,String>();
        sortLst = new LinkedList<RptEntityFieldVO>();
    }
    //根据参数和标识增加条件
    public void add(String key,String sql){
        condlist.put(key,sql);
    }

    public void add4(RptEntityFieldVO vo,String sql){
        condlist.put(vo.getFldname(),sql);
        sortLst.add(vo);
    }

    public boolean hasField(String fldname){
        return this.condlist.containsKey(fldname);
    }
    //根据报表属性、参数值
    public void add(RptEntityFieldVO vo,String param) throws Exception{
        // Type 8 compares dates only. A param longer than 10 characters keeps its first 10, and
        // both sides go through to_date. Types 0 and 1 are quoted strings with single quotes
        // doubled. Every other type is written unquoted as a number. A null or empty param always
        // becomes "is null".
        int fieldType = vo.getFldtype();
        StringBuffer buf = new StringBuffer();
        if(fieldType==8){  //日期
            if(param==null || param.length()==0)
                buf.append(vo.getFldname()).append(" is null");
            else{
                if(param.length()>10) {
                    buf.append("to_date(").append(vo.getFldname()).append(",'yyyy-MM-dd')=to_date('");
                    buf.append(param.substring(0,10).replace("'","''")).append("','yyyy-MM-dd')");
                }else {
                	buf.append("to_date(").append(vo.getFldname()).append(",'yyyy-MM-dd')=to_date('");
                    buf.append(param.replace("'","''")).append("','yyyy-MM-dd')");
                }
            }
        }else if(fieldType!=0 && fieldType!=1){  //不加引号
            if(param==null || param.length()==0)
                buf.append(vo.getFldname()).append(" is null");
            else
                buf.append(vo.getFldname()).append("=").append(toNumberLiteral(param));
        }else{  //前后加引号
            if(param==null || param.length()==0)
                buf.append(vo.getFldname()).append(" is null");
            else
                buf.append(vo.getFldname()).append("='").append(param.replace("'","''")).append("'");
        }
        condlist.put(vo.getFldname(),buf.toString());
        sortLst.add(vo);
    }
    //数值参数转为数值常量
    private String toNumberLiteral(String param) throws Exception{
        // BigDecimal rejects non-numeric text with NumberFormatException, which add lets through
        // before anything is stored for that field. For example, " 12.50 " becomes 12.50.
        return new BigDecimal(param.trim()).toString();
    }
    //获取个数
    public int size(){
        return condlist.values().size();
    }
    //获取字段列表
    public LinkedList<RptEntityFieldVO> getNameList(){
        return sortLst;
    }
    public Iterator<String> iterator(){
        return condlist.keySet().iterator();
    }
    //获取列表
    @Override
    public String toString() {
        // Returns empty when there are no conditions. Otherwise fragments a=1 and b='x' give "a=1
        // and b='x'", in map order.
        if(condlist.values().size()==0)
            return "";
        Object[] objs = condlist.values().toArray();
        StringBuffer buf = new StringBuffer();
        buf.append(objs[0]);
        for(int i=1;i<objs.length;i++){
            buf.append(" and ").append(objs[i]);
        }
        return buf.toString();
    }
}
