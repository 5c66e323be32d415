package com.galnevia.web.action.system.operationoption;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.galnevia.WebTestCase;

/**
 * The business options: saving back what the options screen shows leaves the options as they were.
 */
public class OperationOptionTest extends WebTestCase {

	private static String options() throws Exception {
		return queryOne("select portfoliotmode||','||projectmode||','||taskmode||','||mspmode||','||trackmode||','||effortmode||','||timesheetmode"
				+ "||','||timesheetapprovalmode||','||pptype||','||tracktype||','||laborcostmode||','||resourcemode||','||feetrackmode||','||admintrackmode"
				+ "||','||costtrackmode||','||convertflag||','||timesheetcycle||','||finmilstone||','||xtjh||','||jhsjld||','||jhxx||','||jhsjly||','||gcjhsg"
				+ "||','||jhsg||','||jhys||','||xmzysq||','||projectfolderaccess from cfg_system")
				+ queryOne("select group_concat(systemid,'=',opvalue order by systemid) from cfg_system_config");
	}

	public void testSaveWhatIsShown() throws Exception {
		login();
		String before = options();
		saveAsShown();
		assertEquals(before, options());
	}

	/** A save without a track type stores the default 0; it ended in a NumberFormatException. */
	public void testSaveWithoutTrackTypeKeepsTheDefault() throws Exception {
		login();
		saveAsShown("tracktype", "");
		assertEquals("0", queryOne("select tracktype from cfg_system"));
	}

	/** Opens the options and saves back what they show, as the page does (the save also reloads the cached parameters), with the given name/value pairs changed. */
	public static void saveAsShown(String... set) throws Exception {
		String page = post("/system/operationoption/viewOperationOptionAction.do");
		Map<String, String> shown = new HashMap<String, String>();
		Matcher m = Pattern.compile("<tr><th>(\\w+)</th><td(?: id=\"\\w+\")?>([^<]*)</td>").matcher(page);
		while (m.find()) shown.put(m.group(1), m.group(2));
		shown.put("phaseys", shown.get("phaseYS"));
		shown.put("phasesg", shown.get("phaseSG"));
		shown.put("mode", shown.get("modevalue"));
		shown.put("idnumber", shown.get("returnids"));
		for (int i = 0; i < set.length; i += 2) shown.put(set[i], set[i + 1]);
		List<String> params = new ArrayList<String>();
		for (String n : ("portfoliotMode projectMode taskMode mspMode trackMode effortMode pptype tracktype timeSheetMode timeSheetApprovalMode"
				+ " resourceMode feetrackmode costtrackmode admintrackmode convertflag timesheetcycle finmilstone mode idnumber laborCostMode laborCountMode"
				+ " laborFeetMode materialCostMode commonCostMode equipmentCostMode actuallaborCostMode actuallaborCountMode actuallaborFeetMode"
				+ " actualmaterialCostMode actualcommonCostMode actualequipmentCostMode fileconfig phasemode milestonemode phasemutual"
				+ " singleTimeSheetApprovalMode xtjh jhsjld jhxx jhsjly jhsg phaseys xmzysq phasesg projectfolderaccess").split(" ")) {
			params.add(n);
			params.add(shown.get(n));
		}
		assertTrue(post("/system/operationoption/saveOperationOptionAction.do", params.toArray(new String[0])).contains("成功保存/更新"));
	}
}
