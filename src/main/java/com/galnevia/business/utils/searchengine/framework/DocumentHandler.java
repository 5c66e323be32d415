package com.galnevia.business.utils.searchengine.framework;

import java.io.File;
import java.io.InputStream;

import org.apache.lucene.document.Document;

/**
 * A DocumentHandler builds Lucene Documents from input streams. Since some
 * document types might store a document title in their metadata, an optional
 * file parameter is passed to a document handler during the creation of
 * documents. The file parameter may be null if no path information is
 * available.
 */
public interface DocumentHandler {
    /**
     * Creates a Document from the input stream. The stream should be closed
     * before returning.
     * 
     * @param is
     *            The document input stream.
     * @param f
     *            The originating file. May be null.
     * @return The new Document.
     * @throws DocumentHandlerException
     *             If the Document cannot be created.
     */
    public Document getDocument(InputStream is,File f,String scopeObj,String relateObj,String fileType,String fileStatus,String modifyPerson) throws DocumentHandlerException;
}
