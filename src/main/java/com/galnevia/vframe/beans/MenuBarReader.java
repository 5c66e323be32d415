/*
 * Parses menu XML files once per path, keeps the parsed JDOM documents in a shared table, and
 * gives each caller a clone, so callers can edit their copy without changing the cached original.
 * Only the first request for a path reads the file.
 */
package com.galnevia.vframe.beans;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;

import java.util.Arrays;
import java.util.Hashtable;

import org.jdom.Document;
import org.jdom.input.SAXBuilder;

public class MenuBarReader {
    private static ILogger log = LoggerManager.getInstance().create(MenuBarReader.class.getName());
    private static final Hashtable<String, Document> DOC_MENU_MAP = new Hashtable<String, Document>();

    public MenuBarReader() {
    }

    public static Document getBarDom(String fileName) throws Exception {
        Document doc = DOC_MENU_MAP.get(fileName);
        if (doc == null) {
            doc = readDoc(fileName);
        }
        // A clone is returned because callers such as the WBS menu builder remove and rewrite
        // elements, and those edits must not reach the cached copy.
        return (Document)doc.clone();
    }

    private static synchronized Document readDoc(String path) throws Exception {
        Document doc = null;
        try {
            SAXBuilder builder = new SAXBuilder();
            doc = builder.build(path);

            // add to hashtable
            DOC_MENU_MAP.put(path, doc);
        } catch (Exception e) {
            e.printStackTrace();
            log.error("Error occur on readDoc! Exception Msg: " + e.getMessage() + " StackTrace: " + Arrays.toString(e.getStackTrace()));
            // The exception is rethrown after logging, so getBarDom never goes on to clone a null
            // document.
            throw e;
        }
        return doc;
    }
}
