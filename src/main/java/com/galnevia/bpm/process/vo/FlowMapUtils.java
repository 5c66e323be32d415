/*
 * Keeps process-wide static two-way lookups between flow ids and flow codes, and between (flow,
 * step) pairs and step codes. There are three parallel sets of these lookups, indexed by a map
 * type 0, 1 or 2. init fills them from map_flow and map_flowstep, and the put and rm methods
 * change single entries. The get methods translate in either direction using step keys of the form
 * "<flow>_<step>". The "vp" maps hold id to code and the "eng" maps hold code to id, all shared by
 * every caller.
 */
package com.galnevia.bpm.process.vo;

import com.galnevia.business.utils.DBManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class FlowMapUtils {
	private static Map<String, String> flow4vp0 = new HashMap<String, String>();
	private static Map<String, String> step4vp0 = new HashMap<String, String>();
	private static Map<String, String> flow4eng0 = new HashMap<String, String>();
	private static Map<String, String> step4eng0 = new HashMap<String, String>();

	private static Map<String, String> flow4vp1 = new HashMap<String, String>();
	private static Map<String, String> flow4eng1 = new HashMap<String, String>();
	private static Map<String, String> flow4vp2 = new HashMap<String, String>();
	private static Map<String, String> flow4eng2 = new HashMap<String, String>();
	private static Map<String, String> step4vp1 = new HashMap<String, String>();
	private static Map<String, String> step4eng1 = new HashMap<String, String>();
	private static Map<String, String> step4vp2 = new HashMap<String, String>();
	private static Map<String, String> step4eng2 = new HashMap<String, String>();

	/**
	 * Each list holds the type 0, 1 and 2 maps at those indexes. A flowType outside 0–2 therefore
	 * makes List.get throw IndexOutOfBoundsException.
	 */
	private static List<Map<String, String>> flow4vp = new ArrayList<Map<String, String>>();
	private static List<Map<String, String>> flow4eng = new ArrayList<Map<String, String>>();
	private static List<Map<String, String>> step4vp = new ArrayList<Map<String, String>>();
	private static List<Map<String, String>> step4eng = new ArrayList<Map<String, String>>();

	static {
		flow4vp.add(flow4vp0);
		flow4vp.add(flow4vp1);
		flow4vp.add(flow4vp2);

		flow4eng.add(flow4eng0);
		flow4eng.add(flow4eng1);
		flow4eng.add(flow4eng2);

		step4vp.add(step4vp0);
		step4vp.add(step4vp1);
		step4vp.add(step4vp2);

		step4eng.add(step4eng0);
		step4eng.add(step4eng1);
		step4eng.add(step4eng2);
	}

	public static boolean isNull() {
		// Returns false as soon as any single type has all four of its maps non-empty, and true
		// otherwise.
		if ((flow4vp.get(0).size() > 0 && step4vp.get(0).size() > 0
				&& flow4eng.get(0).size() > 0 && step4eng.get(0).size() > 0)
				|| (flow4vp.get(1).size() > 0 && step4vp.get(1).size() > 0
						&& flow4eng.get(1).size() > 0 && step4eng.get(1).size() > 0)
				|| (flow4vp.get(2).size() > 0 && step4vp.get(2).size() > 0
						&& flow4eng.get(2).size() > 0 && step4eng.get(2).size() > 0))
			return false;
		else
			return true;
	}

	public static void init(DBManager dbm) {
		try {
			// init flow map
			Map<String, String> flowTypes = new HashMap<String, String>();
			Vector<Hashtable<String, String>> flowsVec = dbm
					.executeQueryVector3("select flowid, flowcode, maptype from map_flow");
			String rstFlowId = null;
			String rstFlowCode = null;
			for (Hashtable<String, String> flowRst : flowsVec) {
				rstFlowId = flowRst.get("FLOWID").toString();
				rstFlowCode = flowRst.get("FLOWCODE").toString();
				putFlow(Integer.parseInt(rstFlowId), rstFlowCode, Integer
						.parseInt(flowRst.get("MAPTYPE").toString()));
				flowTypes
						.put(rstFlowId, flowRst.get("MAPTYPE").toString());
			}

			Vector<Hashtable<String, String>> flowStepsVec = dbm
					.executeQueryVector3("select a.flowid, a.stepid, a.stepcode from map_flowstep a");
			String rstFlowStepCode = null;
			String rstStep = null;
			for (Hashtable<String, String> flowStepRst : flowStepsVec) {
				rstFlowId = flowStepRst.get("FLOWID").toString();
				rstStep = flowStepRst.get("STEPID").toString();
				rstFlowStepCode = flowStepRst.get("STEPCODE").toString();
				putFlowStep(Integer.parseInt(rstFlowId),
						Integer.parseInt(rstStep), rstFlowStepCode, Integer
								.parseInt(flowTypes.get(rstFlowId)));
			}
		} catch (Exception e) {
		}
	}

	public static void putFlow(int flowId, String flowCode, int flowType) {
		String sFlowId = String.valueOf(flowId);
		flow4vp.get(flowType).put(sFlowId, flowCode);
		flow4eng.get(flowType).put(flowCode, sFlowId);
	}

	public static void putFlowStep(int flowId, int stepId, String stepCode) {
		// The type is inferred as 1 when the flow id is present in the type-1 id map, and 0
		// otherwise, never 2.
		int flowType = (flow4vp.get(1).containsKey(String.valueOf(flowId)) == true) ? 1
				: 0;
		putFlowStep(flowId, stepId, stepCode, flowType);
	}

	public static void putFlowStep(int flowId, int stepId, String stepCode,
			int flowType) {
		step4vp.get(flowType).put(getStepKey(flowId, stepId), stepCode);
		// The reverse step map is keyed by flow id plus step code and holds the step id as text.
		step4eng.get(flowType).put(getStepKey(flowId, stepCode),
				String.valueOf(stepId));
	}

	public static void rmFlowStep(int flowId, int stepId, String stepCode,
			int flowType) {
		step4vp.get(flowType).remove(getStepKey(flowId, stepId));
		step4eng.get(flowType).remove(getStepKey(flowId, stepCode));
	}

	public static void rmFlow(int flowId, String flowCode, int flowType) {
		flow4vp.get(flowType).remove(String.valueOf(flowId));
	}

	public static String getFlow4VP(String flowName, int flowType) {
		// Takes a flow code and returns the flow id as text.
		return flow4eng.get(flowType).get(flowName);
	}

	public static String getFlow4Eng(int flowId, int flowType) {
		// Takes a flow id and returns its flow code.
		return flow4vp.get(flowType).get(String.valueOf(flowId));
	}

	public static String getFlowStep4VP(int flowType, String flowName,
			String stepName) {
		// Performs two lookups: first the flow code to the flow id, then the id and step code to
		// the step id.
		return step4eng.get(flowType).get(
				getStepKey(getFlow4VP(flowName, flowType), stepName));
	}

	public static String getFlowStep4VP(int flowType, int flowId,
			String stepName) {
		return step4eng.get(flowType).get(getStepKey(flowId, stepName));
	}

	public static String getFlowStep4Eng(int flowType, int flowId, int stepId) {
		return step4vp.get(flowType).get(getStepKey(flowId, stepId));
	}

	// copies the type-0 flow and step mappings of flow sa onto flow sb
	public static void cpFlow(int sa, int sb) {
		putFlow(sb, getFlow4Eng(sa, 0), 0);
		Map<String, String> stepmap0 = step4vp.get(0);
		Iterator<String> stepmap0Keys4vp = stepmap0.keySet().iterator();
		Map<String, String> tmpstepmap0 = new HashMap<String, String>();
		// The underscore stops prefixes from colliding. For example, with sa 12 and sb 30, "12_7"
		// becomes "30_7", while "123_7" does not match "12_".
		String skkey = sa + "_";
		String sdkey = sb + "_";
		while (stepmap0Keys4vp.hasNext()) {
			String key = stepmap0Keys4vp.next();
			if (key.startsWith(skkey)) {
				tmpstepmap0.put(key.replaceFirst(skkey, sdkey), stepmap0
						.get(key));
			}
		}
		// Copies are gathered in a temporary map and added after iteration, because writing to the
		// map during keySet iteration would throw ConcurrentModificationException.
		stepmap0.putAll(tmpstepmap0);

		Map<String, String> stepmap0_eng = step4eng.get(0);
		Iterator<String> stepmap0Keys4eng = stepmap0_eng.keySet().iterator();
		Map<String, String> tmpstepmap4eng = new HashMap<String, String>();
		String akkey = sa + "_";
		String adkey = sb + "_";
		while (stepmap0Keys4eng.hasNext()) {
			String key = stepmap0Keys4eng.next();
			if (key.startsWith(akkey)) {
				tmpstepmap4eng.put(key.replaceFirst(akkey, adkey), stepmap0_eng
						.get(key));
			}
		}
		stepmap0_eng.putAll(tmpstepmap4eng);
	}

	private static String getStepKey(String aflowname, String stepname) {
		return aflowname + "_" + stepname;
	}

	private static String getStepKey(int asflow, String stepname) {
		return asflow + "_" + stepname;
	}

	private static String getStepKey(int asflow, int sstep) {
		return asflow + "_" + sstep;
	}
}
