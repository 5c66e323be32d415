/*
 * Holds the attribute key strings under which pages store and read data in the HTTP session, so
 * that every caller spells each key the same way.
 */
package com.galnevia.web.utils;

/**
 * 
 * ClassName     :SessionConstant.java
 * ClassDiscs    :存放页面中session中需要存的数据
 */
public class SessionConstant {
    public static final String USERINFO = "userInfo";
    public static final String SYSTEM_FUNCTION_LIST="systemfunctionlist";
    public static final String RESOURCE_QUEUE_TI_andTN = "teamid_teamname";
    public static final String DEPARTMENT_NAME = "departmentName";
    public static final String CHARACLIST_BY_SEARCHPROJECT = "characList_by_searchProject";
    public static final String CHARACLIST_BY_SEARCHPEQUIP = "characList_by_searchEquip";
    public static final String CHARACLIST_BY_SEARCHPROJECT_SUM = "characList_by_searchProject_SUM";
}
