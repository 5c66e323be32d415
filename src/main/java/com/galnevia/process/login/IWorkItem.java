package com.galnevia.process.login;

import com.galnevia.business.utils.DBManager;

/**
 * 从其它包中获取方法
 *
 *
 */
public interface IWorkItem {
    /**
     * 初始化工作项总数
     *
     * @param dbm
     *            DBManager
     * @return int 工作项总数
     */
    public int initWorkItemCount(DBManager dbm,int userID);
}
