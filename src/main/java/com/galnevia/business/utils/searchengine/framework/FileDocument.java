package com.galnevia.business.utils.searchengine.framework;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;

/** A utility for making Lucene Documents for Files. 
 */

public class FileDocument {
    /** Makes a document for a File.
        <p>
        All fields are stored and tokenized: 

        <ul>
        <li> <code>filename</code>--the canonical path of the file; 
        <li> <code>size</code>--the file length, zero-padded to ten digits; 
        <li> <code>filetype</code>, <code>filestatus</code>, <code>modifyperson</code>,
        <code>relateobj</code>, <code>scopeobj</code>--the given attributes; 
        <li> <code>modifydate</code>--the last modified date as yyyyMMdd; and 
        <li> <code>contents</code>--the canonical path of the file. 
		</ul>
     * @param f the file whose contents should be indexed.
     * @return a new document with the contents of the file.
     * @throws java.io.FileNotFoundException if the file does not exist.
     */
    public static Document Document(File f,String scopeObj,String relateObj,String fileType,String fileStatus,String modifyPerson)
            throws FileNotFoundException {
        // Any exception stops adding fields, and the document returned holds only the fields added
        // before it. A null attribute value makes the Field constructor throw, so the fields after
        // it are dropped.
        Document doc = new Document();
        try{
            doc.add(new Field("filename", f.getCanonicalPath(), Field.Store.YES, Field.Index.TOKENIZED));
            // Zero-padding to ten digits makes term order match numeric order for range queries.
            // For example, 1234 becomes "0000001234". Lengths of more than ten digits are left
            // unpadded.
            String tempSize = String.valueOf(f.length());
            while(tempSize.length()<10){
                tempSize = "0"+tempSize;
            }
            doc.add(new Field("size", tempSize, Field.Store.YES, Field.Index.TOKENIZED));
            doc.add(new Field("filetype", fileType, Field.Store.YES, Field.Index.TOKENIZED));
            
            doc.add(new Field("filestatus", fileStatus, Field.Store.YES, Field.Index.TOKENIZED));
            doc.add(new Field("modifyperson", modifyPerson, Field.Store.YES, Field.Index.TOKENIZED));
            
            doc.add(new Field("relateobj", relateObj, Field.Store.YES, Field.Index.TOKENIZED));
            doc.add(new Field("scopeobj", scopeObj, Field.Store.YES, Field.Index.TOKENIZED));
            
            // yyyyMMdd puts the year first, so terms sort chronologically. The date uses the
            // default time zone.
            doc.add(new Field("modifydate", new SimpleDateFormat("yyyyMMdd").format(new Date(f.lastModified())),
                    Field.Store.YES, Field.Index.TOKENIZED));
            // This holds the path, not the file text. Text extraction is done elsewhere.
            doc.add(new Field("contents", f.getCanonicalPath(), Field.Store.YES, Field.Index.TOKENIZED));
        }catch(Exception e){
            e.printStackTrace();
        }

        return doc;
    }

    /**
     * The class has only static members, so it is never instantiated.
     */
    private FileDocument() {}
}
