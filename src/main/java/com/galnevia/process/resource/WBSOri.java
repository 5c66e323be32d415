/*
 * Each constant names the four tables that VirtualResource builds its SQL against, for either a
 * live project or a template: the WBS header table, the project-level assignment table, the
 * task-level assignment table and the task table.
 */
package com.galnevia.process.resource;

/**
 * 用于判断WBS是从项目过来还是从模板过来。
 */
public enum WBSOri {
    /** 从项目主表，附表，任务主表，任务附表出发 */
    PJ_ASSIGN("pj_baseinfo", "pj_assignment", "tk_assignment", "tk_baseinfo"),
    /** 从模板中的项目主表，附表，任务主表，任务附表出发 */
    TEMPLATE_ASSIGN("task_template", "task_template_pj_assignment", "task_template_assignment", "task_template_info"),
    ;

    /** WBS主表的名称 */
    private String name = "";
    /** 项目或模板对应的分配表名称 */
    private String assname = "";
    /** 任务或模板任务对应的分配表名称 */
    private String tkassname = "";
    /** 任务或模板任务的主表名称 */
    private String tkname = "";

    /** 构造器 */
    WBSOri(String name, String assname, String tkassname, String tkname){
        this.name = name;
        this.assname = assname;
        this.tkassname = tkassname;
        this.tkname = tkname;
    }

    public String getName(){
        return name;
    }

    public String getAssname() {
        return assname;
    }

    public String getTkassname() {
        return tkassname;
    }

    public String getTkname() {
        return tkname;
    }
}
