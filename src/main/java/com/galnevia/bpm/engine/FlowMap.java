/*
 * Translates between the application's integer flow and step ids and the engine's string ids,
 * using the map_flow and map_flowstep tables as storage and FlowMapUtils as a shared in-memory
 * lookup. The constructor loads that lookup from the database only when FlowMapUtils reports it
 * empty, so later instances reuse it. Flow mappings carry a maptype of 0 or 1; lookups try one
 * type and then fall back to the other, and writers update the table first and the lookup second.
 */
package com.galnevia.bpm.engine;

import com.galnevia.bpm.process.vo.FlowMapUtils;
import com.galnevia.business.utils.DBManager;

import java.util.ArrayList;
import java.util.List;

public class FlowMap {
	private DBManager dbm;
	
	public FlowMap(DBManager dbm) {
		this.dbm = dbm;
		if (FlowMapUtils.isNull()) {
			FlowMapUtils.init(this.dbm);
		}
	}

	/**
	 * Prefers a maptype 1 mapping over maptype 0 and returns -1 when neither exists, so an unknown
	 * engine id gives -1 rather than null; a stored id that is not numeric makes parseInt throw.
	 */
	public int toVPFlow(String engFlowId) throws Exception {
		
		String id = FlowMapUtils.getFlow4VP(engFlowId, 1);
		if (id==null) id = FlowMapUtils.getFlow4VP(engFlowId, 0);
		if (id==null) id = "-1";
		
		return Integer.parseInt(id);
	}
	
	public int toVPFlowStep(String engFlowId, String engStepId) throws Exception {
		int flowid = toVPFlow(engFlowId);
		
		return toVPFlowStep(flowid, engStepId);
	}
	
	public int toVPFlowStep(int flowid, String engStepId) throws Exception {
		String id = FlowMapUtils.getFlowStep4VP(1, flowid, engStepId);
		if (id==null) id = FlowMapUtils.getFlowStep4VP(0, flowid, engStepId);
		if (id==null) id = "-1";
		
		return Integer.parseInt(id);
	}
	
	/**
	 * Opposite preference to toEngPubFlow: maptype 0 first, then 1; returns null if the flow has
	 * no mapping of either type.
	 */
	public String toEngFlow(int vpFlowId) throws Exception {
		String flowid = toEngFlow(vpFlowId, 0);
		if (flowid==null) flowid = toEngFlow(vpFlowId, 1);
		
		return flowid;
	}
	
	public String toEngPubFlow(int vpFlowId) throws Exception {
		String flowid = toEngFlow(vpFlowId, 1);
		if (flowid==null) flowid = toEngFlow(vpFlowId, 0);
		
		return flowid;
	}
	
	/**
	 * An engine flow code with no mapping resolves to flowid -1, so the step lookup then runs
	 * against -1.
	 */
	public String toEngFlowStep(String engFlowCode, int vpFlowStepId) throws Exception {
		int flowid = toVPFlow(engFlowCode);
		
		return toEngFlowStep(flowid, vpFlowStepId);
	}
	
	public String toEngFlowStep(int vpFlowId, int vpFlowStepId) throws Exception {
		String steppid = FlowMapUtils.getFlowStep4Eng(1, vpFlowId, vpFlowStepId);
		if (steppid==null) steppid = FlowMapUtils.getFlowStep4Eng(0, vpFlowId, vpFlowStepId);
		
		return steppid;
	}
	
	public void addFlow(int flowId, String engFlowId) throws Exception {
		addFlow(flowId, engFlowId, 0);
	}
	
	
	/**
	 * Replaces the maptype 0 row with a maptype 1 row for the flow in one batch; the lookup is
	 * changed only after the batch returns, so a failed batch leaves it as it was.
	 */
	public void addPubFlow(int flowId, String engFlowId) throws Exception {
		List<String> sqls = new ArrayList<String>();
		
		sqls.add("delete map_flow where flowid=" + flowId + " and maptype=" + 0);
		sqls.add("insert into map_flow(flowid, flowcode, maptype) values(" + flowId + ",'" + quote(engFlowId) + "'," + 1 + ")");
		
		dbm.executeBatch(sqls);
		
		FlowMapUtils.rmFlow(flowId, engFlowId, 0);
		FlowMapUtils.putFlow(flowId, engFlowId, 1);
	}
	
	public void addFlowStep(int flowId, int flowStepId, String engStepId) throws Exception {
		dbm.insert("insert into map_flowstep(flowid, stepid, stepcode) values(" + flowId + "," + flowStepId + ",'" + quote(engStepId) + "')");
		
		FlowMapUtils.putFlowStep(flowId, flowStepId, engStepId);
	}
	
	private void addFlow(int flowId, String engFlowId, int maptype) throws Exception {
		dbm.insert("insert into map_flow(flowid, flowcode, maptype) values(" + flowId + ",'" + quote(engFlowId) + "'," + maptype + ")");
		
		FlowMapUtils.putFlow(flowId, engFlowId, maptype);
	}
	
	private String toEngFlow(int vpFlowId, int maptype) throws Exception {
		return FlowMapUtils.getFlow4Eng(vpFlowId, maptype);
	}
	
	private static String quote(String value) {
		return value == null ? null : value.replace("'", "''");
	}
	
}
