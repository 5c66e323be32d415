/*
 * Handles remote calls to this servlet over both GET and POST in the same way. Each request URL is
 * logged, and the request is passed to GetRemoteData.getData. If that call throws, the response
 * status becomes 500. Either way, the body then echoes a fixed message followed by the request
 * URL.
 */
package com.galnevia.web.action.wbs.projectKPI;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ProjectKPI
    extends HttpServlet {
  /**
   * One static logger, named after this class, is shared by every request.
   */
  private static ILogger log = LoggerManager.getInstance().
      create(ProjectKPI.class.getName());

  public void doGet(HttpServletRequest request, HttpServletResponse response) {
    // A new GetRemoteData is made for each request, so no state carries over between calls through
    // it.
    GetRemoteData remote = new GetRemoteData();
    try {
      log.info("ProjectKPI被远程调用[" + request.getRequestURL().toString() + "]");
      remote.getData(request);
    }
    catch (Exception e) {
      e.printStackTrace();
      // This only takes effect because the body has not been written or committed yet.
      response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
    }
    try {
      // The same body is written on success and failure, so callers can tell them apart only by
      // the status code.
      response.getOutputStream().println("ProjectKPI被远程调用[" +
                                         request.getRequestURL().toString() +
                                         "]");
      response.getOutputStream().flush();
      response.getOutputStream().close();
    }
    catch (IOException ioex) {}
  }

  /**
   * Does exactly the same as doGet.
   */
  public void doPost(HttpServletRequest request, HttpServletResponse response) {
    GetRemoteData remote = new GetRemoteData();
    try {
      log.info("ProjectKPI被远程调用[" + request.getRequestURL().toString() + "]");
      remote.getData(request);
    }
    catch (Exception e) {
      e.printStackTrace();
      response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
    }
    try {
      response.getOutputStream().println("ProjectKPI被远程调用[" +
                                         request.getRequestURL().toString() +
                                         "]");
      response.getOutputStream().flush();
      response.getOutputStream().close();
    }
    catch (IOException ioex) {}
  }

}
