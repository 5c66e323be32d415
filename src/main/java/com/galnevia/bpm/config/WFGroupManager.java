/*
 * Saves, removes and loads workflow groups. Each method turns a WFGroupInfo or an id into SQL
 * through WFGroupInfo's helpers and runs it on the DBManager given to the constructor. Adding
 * takes a new id from UIDGenerator under the groupID key before the insert runs.
 */
package com.galnevia.bpm.config;

import com.galnevia.bpm.config.vo.WFGroupInfo;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.UIDGenerator;

import java.util.Hashtable;
import java.util.Vector;

public class WFGroupManager {
    /**
     * Set once by the constructor and used by every method.
     */
    private DBManager dbm = null;

    public WFGroupManager(DBManager dbm) {
        this.dbm = dbm;
    }

    /**
     * 增加流程组
     *
     * @param wfGroupInfo
     *            WFGroupInfo
     * @param userid
     *            int
     * @return 新流程组ID
     * @throws Exception
     */
    public int addWorkflow(WFGroupInfo wfGroupInfo, int userid)
            throws Exception {
        UIDGenerator idGen = new UIDGenerator();
        // The long from getNewID is narrowed to int. It must be stored in info.groupid before
        // toInsSQL builds the statements, and it is also returned.
        int id = (int) idGen.getNewID(dbm, "groupID");
        wfGroupInfo.info.groupid = id;
        dbm.executeBatch(wfGroupInfo.toInsSQL(userid));
        return id;
    }

    /**
     * 删除流程组
     *
     * @param id
     *            int
     * @throws Exception
     */
    public void delWorkflow(int id) throws Exception {
        dbm.delete(WFGroupInfo.toDelSQL(id));
    }

    /**
     * 编辑流程组信息
     *
     * @param wfGroupInfo
     *            WFGroupInfo
     * @param userid
     *            int
     * @throws Exception
     */
    public void uptWorkflow(WFGroupInfo wfGroupInfo, int userid)
            throws Exception {
        dbm.executeBatch(wfGroupInfo.toUptSQL(userid));
    }

    public WFGroupInfo getWorkflow(int id)
            throws Exception {
        Vector result = dbm.executeQueryVector3(WFGroupInfo.toGetSQL(id));
        // If several rows match, only the first is used. No match gives a blank WFGroupInfo rather
        // than null.
        if (result.size() == 0)
            return new WFGroupInfo();
        Hashtable temp = (Hashtable) result.get(0);
        WFGroupInfo wfGroupInfo = new WFGroupInfo();
        wfGroupInfo.toInfo(temp, id);
        return wfGroupInfo;
    }

}
