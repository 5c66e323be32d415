package org.activiti.rest.editor.model;

import com.galnevia.bpm.engine.EngineGenerator;
import com.galnevia.bpm.engine.VPProcessEngine;

import org.apache.batik.transcoder.TranscoderException;
import org.apache.batik.transcoder.TranscoderInput;
import org.apache.batik.transcoder.TranscoderOutput;
import org.apache.batik.transcoder.image.PNGTranscoder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Stand-in for the save service of the Activiti Modeler, the browser editor in which a BPM flow's model
 * is drawn (its own REST service needs a Spring MVC far newer than the Spring 2.5 this program runs on).
 * The Modeler saves with one request, PUT {context}/service/model/{modelId}/save, whose form fields are
 * json_xml (the drawing as editor JSON), svg_xml (its picture), name and description. This servlet stores
 * json_xml, read as UTF-8, as the model's editor source through the program's engine
 * (VPProcessEngine.addModelEditorSource) and answers 200 with no body. The engine stores nothing for a
 * model id it does not hold and says nothing of it, so the model is looked up first: an unknown id is
 * answered 404 with that message as its text, and nothing is stored. The picture, svg_xml, is rendered as
 * PNG by Apache Batik and stored after the JSON as the model's editor source extra, where the model's
 * picture is read (ModelOperAction's model image, and the published flow's picture that DeploymentCache
 * caches); a save without svg_xml stores the JSON alone. Name and description
 * stay as the flow's properties made them: nothing reads them from the Modeler.
 */
public class ModelSaveServlet extends HttpServlet {

	protected void doPut(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		request.setCharacterEncoding("UTF-8");
		String[] path = String.valueOf(request.getPathInfo()).split("/");
		if (path.length != 3 || !path[2].equals("save")) {
			response.sendError(HttpServletResponse.SC_NOT_FOUND);
			return;
		}
		VPProcessEngine engine = EngineGenerator.genEngine();
		if (engine.getRepositoryService().getModel(path[1]) == null) {
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);
			response.setContentType("text/plain;charset=UTF-8");
			response.getWriter().write("No model found for id " + path[1]);
			return;
		}
		engine.addModelEditorSource(path[1], request.getParameter("json_xml").getBytes("UTF-8"));
		String svg = request.getParameter("svg_xml");
		if (svg != null) {
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			try {
				new PNGTranscoder().transcode(new TranscoderInput(new StringReader(svg)), new TranscoderOutput(png));
			} catch (TranscoderException e) {
				throw new ServletException(e);
			}
			engine.getRepositoryService().addModelEditorSourceExtra(path[1], png.toByteArray());
		}
		response.setStatus(HttpServletResponse.SC_OK);
	}
}
