/*
 * Plain holder for one task type: its key and name, the SelectVO options of its drop-down, and the
 * option string and option name that go with them, read and written only through getters and
 * setters with no checks or conversion.
 */
package com.galnevia.process.timesheet.vo;

import java.util.LinkedList;

/**
 * 任务类型
 */
public class TimeSheetTypeVO {
     private int typeID ;//类型主键
     private String typeName; //类型名称
     private LinkedList<SelectVO>  typeSelect ; //下拉框
     private String selectStr; //选项串
     private String selectName; //选项名称

    public int getTypeID() {
        return typeID;
    }

    public void setTypeID(int typeID) {
        this.typeID = typeID;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    /**
     * Returns the stored list itself, so changes made by the caller show in this object.
     */
    public LinkedList<SelectVO> getTypeSelect() {
        return typeSelect;
    }

    public void setTypeSelect(LinkedList<SelectVO> typeSelect) {
        this.typeSelect = typeSelect;
    }

    public String getSelectStr() {
        return selectStr;
    }

    public void setSelectStr(String selectStr) {
        this.selectStr = selectStr;
    }

    public String getSelectName() {
        return selectName;
    }

    public void setSelectName(String selectName) {
        this.selectName = selectName;
    }
}
