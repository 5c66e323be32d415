package com.galnevia.web.action.bpm.engine;

import com.galnevia.web.action.bpm.BpmFlowTestCase;

/**
 * Job "model a flow": the Activiti engine runs on the application's database, where it made its tables, and
 * lists models, deployments and instances from them. A model's content is saved through the Activiti Modeler's
 * save service (see BpmFlowTestCase); DeployModelTest deploys one.
 */
public class ModelOperActionTest extends BpmFlowTestCase {

	private static final String E = "/bpm/engine/modelOperAction.do";

	public void testEngineListsFromItsTables() throws Exception {
		login();
		String models = get(E + "?themethod=loadAllModels").trim();
		assertTrue(models, models.startsWith("["));
		int count = Integer.parseInt(queryOne("select count(*) from act_re_model"));
		assertEquals(count, models.equals("[]") ? 0 : models.split("\"metaInfo\"").length - 1);
		assertEquals("[]", get(E + "?themethod=loadDeployments&modelId=no-such-model").trim());
		assertEquals("[]", get(E + "?themethod=loadProcessInstances&processId=no-such-process").trim());
		assertNotNull(queryOne("select value_ from act_ge_property where name_='schema.version'"));
	}

	/** Looking up the image of a process that has none gives its connection back. */
	public void testImageOfAnUnknownProcessGivesItsConnectionBack() throws Exception {
		login();
		String open = "select count(*) from information_schema.processlist where db = database()";
		int before = Integer.parseInt(queryOne(open));
		for (int i = 0; i < 10; i++) {
			assertEquals("{\"successful\":\"true\"}", get(E + "?themethod=genProcessImag&pid=no-such-process").trim());
			get(E + "?themethod=getProcessImag&pid=no-such-process");
		}
		int after = Integer.parseInt(queryOne(open));
		assertTrue(before + " -> " + after, after - before < 5);
	}

	/** A model's picture is the drawing's SVG as the Modeler saved it, rendered as PNG of the SVG's size. */
	public void testModelImageIsTheSavedDrawing() throws Exception {
		login();
		String r = post(E, "themethod", "saveModelBaseInfo", "modelName", "img" + System.currentTimeMillis(), "modelDesc", "d").trim();
		String model = r.substring(r.lastIndexOf(':') + 2, r.length() - 2);
		draw(model, "img");
		java.awt.image.BufferedImage img = png("/project" + E + "?themethod=getModelImage&modelId=" + model);
		assertEquals(SVG_WIDTH + "x" + SVG_HEIGHT, img.getWidth() + "x" + img.getHeight());
	}

	/** An exported model file holds the model's Chinese name as the Modeler saved it (UTF-8). */
	public void testExportedModelKeepsItsChineseName() throws Exception {
		login();
		String r = post(E, "themethod", "saveModelBaseInfo", "modelName", "exp" + System.currentTimeMillis(), "modelDesc", "d").trim();
		String model = r.substring(r.lastIndexOf(':') + 2, r.length() - 2);
		assertEquals(200, save(model, "{\"resourceId\":\"canvas\",\"properties\":{\"name\":\"报销流程\"},\"childShapes\":[]}"));
		String file = new java.util.Scanner(new java.net.URL(BASE + E + "?themethod=exportModel&modelId=" + model).openStream(), "UTF-8").useDelimiter("\\A").next();
		assertTrue(file, file.contains("\"name\":\"报销流程\""));
	}
}
