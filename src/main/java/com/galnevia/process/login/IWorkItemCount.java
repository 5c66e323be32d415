package com.galnevia.process.login;

import com.galnevia.business.utils.DBManager;

/**
 * 初始化工作项总数
 *
 */
public interface IWorkItemCount {

    /**
     * 初始化工作项总数
     *
     * @param dbm
     *            DBManager
     * @return int 工作项总数
     */
    public int initWorkItemCount(DBManager dbm,int userid,String param);
}
