/*
 * Declares a sender taking a destination address and XML text, with a class-wide logger and a
 * private helper typed to return a W3C DOM Document from content and encoding.
 */
package com.galnevia.web.action.wbs.projectKPI;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;

import org.w3c.dom.Document;

public class SendRemoteData {

  private static ILogger log = LoggerManager.getInstance().
      create(SendRemoteData.class.getName());

  public SendRemoteData() {
  }

  public void send(String destAddr, String xmlContent) throws Exception {
  }

  private Document getDocument(String content, String encoding) throws
      Exception {
    return null;
  }
}
