package com.galnevia.web.action.bpm;

import java.awt.image.BufferedImage;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import javax.imageio.ImageIO;

/**
 * A BPM flow drawn for the tests on projects (entity 1): start, two user tasks handled by the administrator,
 * end. The flow is made through the catalogue's own "new flow" screen, which makes the Activiti model, maps
 * it to the flow and writes the flow, its trigger condition and its Start and Finish steps. The model's
 * content is drawn in the Activiti Modeler, which saves it to its save service (service/model/{id}/save):
 * a small editor JSON and its picture (an SVG) are saved there as the Modeler sends them. Steps and their
 * handlers go through the code's own screens.
 */
public abstract class BpmFlowTestCase extends BpmTestCase {

	protected static final String START = "sid-5A000000-0000-0000-0000-000000000001";

	protected static final String TASK1 = "sid-5A000000-0000-0000-0000-000000000003";

	protected static final String TASK2 = "sid-5A000000-0000-0000-0000-000000000005";

	protected static final String END = "sid-5A000000-0000-0000-0000-000000000007";

	/** The flow id, its two steps' ids, the model id and the project that start() ran the flow on. */
	protected int flowid, step1, step2, project;

	protected String modelId;

	private static String shape(String id, String stencil, String name, String out) {
		return "{\"resourceId\":\"" + id + "\",\"properties\":{\"overrideid\":\"\",\"name\":\"" + name + "\",\"documentation\":\"\",\"shapetype\":\"\"},"
				+ "\"stencil\":{\"id\":\"" + stencil + "\"},\"childShapes\":[],\"outgoing\":[" + (out == null ? "" : "{\"resourceId\":\"" + out + "\"}") + "],"
				+ "\"bounds\":{\"lowerRight\":{\"x\":130,\"y\":130},\"upperLeft\":{\"x\":100,\"y\":100}},\"dockers\":[]}";
	}

	private static String line(String id, String to) {
		return "{\"resourceId\":\"" + id + "\",\"properties\":{\"overrideid\":\"\",\"name\":\"\",\"conditionsequenceflow\":\"\",\"shapetype\":\"\"},"
				+ "\"stencil\":{\"id\":\"SequenceFlow\"},\"childShapes\":[],\"outgoing\":[{\"resourceId\":\"" + to + "\"}],"
				+ "\"bounds\":{\"lowerRight\":{\"x\":172,\"y\":212},\"upperLeft\":{\"x\":128,\"y\":178}},"
				+ "\"dockers\":[{\"x\":15,\"y\":15},{\"x\":50,\"y\":40}],\"target\":{\"resourceId\":\"" + to + "\"}}";
	}

	/** Editor JSON as the Modeler saves it (each shape with the stencil set's shapetype): start -> task1 -> task2 -> end. */
	protected static String editorJson(String processId) {
		return "{\"resourceId\":\"canvas\",\"properties\":{\"process_id\":\"" + processId + "\",\"name\":\"" + processId + "\",\"documentation\":\"\"},"
				+ "\"stencil\":{\"id\":\"BPMNDiagram\"},\"stencilset\":{\"namespace\":\"http://b3mn.org/stencilset/bpmn2.0#\"},\"childShapes\":["
				+ shape(START, "StartNoneEvent", "start", "sid-5A000000-0000-0000-0000-000000000002") + ","
				+ line("sid-5A000000-0000-0000-0000-000000000002", TASK1) + ","
				+ shape(TASK1, "UserTask", "check", "sid-5A000000-0000-0000-0000-000000000004") + ","
				+ line("sid-5A000000-0000-0000-0000-000000000004", TASK2) + ","
				+ shape(TASK2, "UserTask", "approve", "sid-5A000000-0000-0000-0000-000000000006") + ","
				+ line("sid-5A000000-0000-0000-0000-000000000006", END) + ","
				+ shape(END, "EndNoneEvent", "end", null) + "]}";
	}

	/** A step drawn in the modeller, saved through the step screen, handled by the administrator; returns its id. */
	private int step(String shape, String name, int type) throws Exception {
		post("/bpm/config/updatewfsAction.do", "check", "1", "flowid", "" + flowid, "stepid", "0", "stepname", name, "stepcode", name,
				"description", "", "shapeid", shape, "shapetype", "" + type);
		String stepid = queryOne("select stepid from map_flowstep where flowid=? and stepcode=?", flowid, shape);
		if (type == 3)
			post("/bpm/config/flowStepprocessorAction.do", "method", "saveProcessor", "flowid", "" + flowid, "shapeid", shape, "stepid", stepid,
					"firperson", "1", "productpm", "1", "lastperson", "0", "setmodel", "0", "processingmode", "0", "mustinput", "0");
		return Integer.parseInt(stepid);
	}

	/** The drawing's picture that save() sends, SVG_WIDTH x SVG_HEIGHT pixels. */
	protected static final int SVG_WIDTH = 150, SVG_HEIGHT = 70;

	private static final String SVG = "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"" + SVG_WIDTH + "\" height=\"" + SVG_HEIGHT + "\">"
			+ "<rect x=\"10\" y=\"10\" width=\"100\" height=\"40\" fill=\"#ffffcc\" stroke=\"#bbbbbb\"/></svg>";

	/** Saves a drawing as the Modeler does (PUT, its editor JSON and picture in the UTF-8 form's json_xml and svg_xml); returns the response status. */
	protected static int save(String modelId, String json) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(BASE + "/service/model/" + modelId + "/save").openConnection();
		c.setRequestMethod("PUT");
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		OutputStream out = c.getOutputStream();
		out.write(("json_xml=" + URLEncoder.encode(json, "UTF-8") + "&svg_xml=" + URLEncoder.encode(SVG, "UTF-8")).getBytes("UTF-8"));
		out.close();
		return c.getResponseCode();
	}

	/** The PNG served at a path from the server's root (the session's cookies sent). */
	protected static BufferedImage png(String path) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(new URL(BASE), path).openConnection();
		assertEquals(200, c.getResponseCode());
		assertTrue(c.getContentType(), c.getContentType().startsWith("image/png"));
		return ImageIO.read(c.getInputStream());
	}

	/** Saves the editor JSON of start -> task1 -> task2 -> end as the model's drawing. */
	protected static void draw(String modelId, String processId) throws Exception {
		assertEquals(200, save(modelId, editorJson(processId)));
	}

	/** Makes and draws the flow; fills flowid, step1, step2 and modelId. */
	protected void drawnFlow(String code) throws Exception {
		login();
		String r = post("/bpm/config/newWorkflowinfoAction.do", "objecttype", "1", "flowname", "报销" + code, "flowcode", code, "description", "d").trim();
		assertTrue(r, r.startsWith("{ modelID:'") && r.endsWith("',success:true}"));
		flowid = Integer.parseInt(r.substring(r.indexOf("flowid:'") + 8, r.indexOf("',success")));
		modelId = queryOne("select flowcode from map_flow where flowid=? and maptype=0", flowid);
		assertEquals("{ modelID:'" + modelId + "',flowid:'" + flowid + "',success:true}", r);
		draw(modelId, "bpm" + flowid);

		step(START, "start", 1);
		step1 = step(TASK1, "check", 3);
		step2 = step(TASK2, "approve", 3);
	}

	/** Publishes the drawn flow through the catalogue. */
	protected void publish() throws Exception {
		assertEquals("{success:true}", get("/bpm/config/flowTreeAction.do?method=publishFlowInfo&parentid=1&id=" + flowid).trim());
	}

	/** Starts the published flow on a new project; returns the instance id. */
	protected int start() throws Exception {
		project = newProject("运行");
		String r = get("/bpm/process/uTFProcessAction.do?method=startFlow&objecttype=1&objectid=" + project + "&flowid=" + flowid);
		assertTrue(r, r.startsWith("{\"successProperty\":true,"));
		return Integer.parseInt(queryOne("select wfid from obj_wf_info where flowid=? and itemid=?", flowid, project));
	}

	/** The instance's open step. */
	protected static String openStep(int wfid) throws Exception {
		return queryOne("select wfstepid from obj_wfs_info where wfid=? and status=1", wfid);
	}

	protected static int newProject(String name) throws Exception {
		int id = Math.max(810000, Integer.parseInt(queryOne("select NVL(max(projectid),0) from pj_baseinfo"))) + 1;
		addProject(id, name + id, "BP" + id);
		return id;
	}
}
