package com.galnevia.process.timesheet.vo;

import java.util.List;

/**
 * Groups work log entries under one date string. The list is raw, unchecked and null until set.
 */
public class WorkLogMsgWeekVO {
    private String dateStr;   //日期
    private List workLogMsgVOList;//日志列表

    /**
     * @return the dateStr
     */
    public String getDateStr() {
        return dateStr;
    }

    /**
     * @param dateStr the dateStr to set
     */
    public void setDateStr(String dateStr) {
        this.dateStr = dateStr;
    }

    /**
     * @return the workLogMsgVOList
     */
    public List getWorkLogMsgVOList() {
        return workLogMsgVOList;
    }

    /**
     * @param workLogMsgVOList the workLogMsgVOList to set
     */
    public void setWorkLogMsgVOList(List workLogMsgVOList) {
        this.workLogMsgVOList = workLogMsgVOList;
    }
    
    
}
