/*
 * Reads the workflow id and the highest step id recorded for one object in obj_wfstep and returns
 * them in a map under the keys "flowid" and "stepid".
 */
package com.galnevia.process.vocation.dao;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;

import java.util.HashMap;

public class WorkItemWorkFlowDAO {
    private ILogger log = LoggerManager.getInstance().create(WorkItemWorkFlowDAO.class.getName());

    public WorkItemWorkFlowDAO() {
    }

    /**
     * paramHm must hold numeric "objecttype" and "objectid" values. A missing key turns into the
     * text "null", which fails to parse, so the method returns an empty map.
     */
    public HashMap getWorkItemWorkFlowData(DBManager db, HashMap paramHm) {
        HashMap hm = new HashMap();
        String sql1 = "";
        String sql2 = "";
        String flowId = "";
        String stepId = "";
        try {
            long objectType = Long.parseLong(String.valueOf(paramHm.get("objecttype")).trim());
            long objectId = Long.parseLong(String.valueOf(paramHm.get("objectid")).trim());
            sql1 =
                    "select distinct(wfid)flowid from obj_wfstep where objecttype=" + objectType +
                    " and objectid = " + objectId;
            sql2 =
                    "select max(stepid)stepid from obj_wfstep where objecttype=" + objectType +
                    " and objectid = " + objectId;
            flowId = db.executeQueryString(sql1);
            stepId = db.executeQueryString(sql2);
            // A missing result becomes "", so on success both keys are always present.
            if (flowId == null) {
                flowId = "";
            }
            if (stepId == null) {
                stepId = "";
            }
            hm.put("flowid", flowId);
            hm.put("stepid", stepId);
        } catch (Exception e) {
            log.error("getWorkItemWorkFlowData error sql:" + sql1);
            log.error("getWorkItemWorkFlowData error sql:" + sql2);
        }
        return hm;
    }
}
