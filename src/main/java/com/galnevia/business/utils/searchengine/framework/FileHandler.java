package com.galnevia.business.utils.searchengine.framework;

import java.io.File;

import org.apache.lucene.document.Document;

/**
 * Builds a Document straight from a File, where DocumentHandler reads from a stream.
 */
public interface FileHandler {
    /**
     * Creates a Document from the file. 
     * 
     * @param f the file which will be converted
     * 
     * @return The new Document.
     * @throws FileHandlerException If the Document cannot be created.
     */
    public Document getDocument(File f) throws FileHandlerException;
}
