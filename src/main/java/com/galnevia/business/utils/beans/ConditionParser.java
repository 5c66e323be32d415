package com.galnevia.business.utils.beans;

/**
 * 条件转换，将查询中的条件切分出字段名、操作符和值
 */
public interface ConditionParser {
    /**
     * 将查询中的条件切分出字段名、操作符和值
     * @param column 字段名
     * @param operator 操作符
     * @param value 值
     * @return 字符数组
     */
    public String [] parse(String column, String operator, String value) throws Exception ;  
    /**
     * 判断查询条件是否处理
     */
    public boolean ifHandle(String column, String operator, String value);  
}
