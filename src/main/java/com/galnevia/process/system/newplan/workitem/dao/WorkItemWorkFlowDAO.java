/*
 * Reads the workflow id and the highest step id recorded in obj_wfstep for the object named by the
 * map's objecttype and objectid entries. It returns both under the keys flowid and stepid, with
 * empty strings in place of nulls. On any failure it logs both queries and the error, then
 * rethrows the error wrapped in a RuntimeException.
 */
package com.galnevia.process.system.newplan.workitem.dao;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;

import java.util.HashMap;

public class WorkItemWorkFlowDAO
{
  private ILogger log = LoggerManager.getInstance().create(WorkItemWorkFlowDAO.class.getName());
  
  public HashMap getWorkItemWorkFlowData(DBManager dbManager, HashMap data)
  {
    HashMap map = new HashMap();
    String flowid = "";
    String stepid = "";
    
    String sql_flow = "select distinct(wfid)flowid from obj_wfstep where objecttype=" + data.get("objecttype") + " and objectid = " + data.get("objectid");
    String sql_step = "select max(stepid)stepid from obj_wfstep where objecttype=" + data.get("objecttype") + " and objectid = " + data.get("objectid");
    try
    {
      flowid = dbManager.executeQueryString(sql_flow);
      stepid = dbManager.executeQueryString(sql_step);
      // Null results are replaced by empty strings, so a caller always finds both keys with
      // non-null values.
      if (flowid == null) {
        flowid = "";
      }
      if (stepid == null) {
        stepid = "";
      }
      map.put("flowid", flowid);
      map.put("stepid", stepid);
    }
    catch (Exception e)
    {
      this.log.error("getWorkItemWorkFlowData error sql:" + sql_flow);
      this.log.error("getWorkItemWorkFlowData error sql:" + sql_step);
      this.log.error("getWorkItemWorkFlowData error:" + e);
      throw new RuntimeException(e);
    }
    return map;
  }
}
