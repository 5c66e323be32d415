/*
 * Builds a Lucene Document from an RTF stream. It loads the stream into a Swing styled document
 * through RTFEditorKit and takes all of its plain text. It then adds the same stored, tokenized
 * file-description fields as the PDF handler, plus an unstored contents field. If reading fails, a
 * message with the canonical path is printed and the file is indexed without contents.
 */
package com.galnevia.business.utils.searchengine.rtf;

import com.galnevia.business.utils.searchengine.framework.DocumentHandler;
import com.galnevia.business.utils.searchengine.framework.DocumentHandlerException;

import java.io.File;
import java.io.InputStream;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.rtf.RTFEditorKit;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;

/**
 * Uses Java's built-in RTFEditorKit to get the text of a rtf file
 */
public class JavaBuiltInRTFHandler implements DocumentHandler{
  public JavaBuiltInRTFHandler()
    {
    }
  
  public Document getDocument(InputStream is, File f, String scopeobj,
		  String relateobj, String filetype, String filestatus,
		  String modifyperson)
    throws DocumentHandlerException
  {
    // Extract text using RTFEditorKit
    String body = null;
    // A fresh empty document is used, so reading at offset 0 puts the RTF text at the start.
    // getText(0, getLength()) then returns all of it.
    DefaultStyledDocument styledDoc = new DefaultStyledDocument();
    try {
      new RTFEditorKit().read(is, styledDoc, 0);
      body = styledDoc.getText(0, styledDoc.getLength());
    } catch (Exception e) {
    	try {
    		// getCanonicalPath can itself throw, which is why the message is wrapped in its own
    		// try.
    		System.out.println("为文件"+f.getCanonicalPath()+"建立索引失败");
    	}
    	catch (Exception e1) {}
    }
    // 建立文档索引对象
    Document luceneDocument= new Document();
    // 为索引对象添加字段
    try
    {
    luceneDocument.add(new Field("filename",f.getCanonicalPath(),Field.Store.YES,Field.Index.TOKENIZED));
    String filesize=String.valueOf(f.length());
    // Zero-padding to ten characters keeps string order equal to numeric order; for example, 987
    // becomes "0000000987".
    while(filesize.length()<10) 
    	filesize="0"+filesize;
    luceneDocument.add(new Field("size",filesize,Field.Store.YES,Field.Index.TOKENIZED));
    luceneDocument.add(new Field("filetype",filetype,Field.Store.YES,Field.Index.TOKENIZED));
    luceneDocument.add(new Field("filestatus",filestatus,Field.Store.YES,Field.Index.TOKENIZED));
    luceneDocument.add(new Field("modifyperson",modifyperson,Field.Store.YES,Field.Index.TOKENIZED));
    luceneDocument.add(new Field("relateobj",relateobj,Field.Store.YES,Field.Index.TOKENIZED));
    luceneDocument.add(new Field("scopeobj",scopeobj,Field.Store.YES,Field.Index.TOKENIZED));
    luceneDocument.add(new Field("modifydate",new SimpleDateFormat("yyyyMMdd").format(new Date(f.lastModified())),Field.Store.YES,Field.Index.TOKENIZED));
    }catch(Exception e1)
    {
    	e1.printStackTrace();
    }
    // body is null only when the read failed. An RTF file with no text still gets an empty
    // contents field.
    if (body != null) {
      luceneDocument.add(new Field("contents", new StringReader(body)));
    }
    // Return a Lucene document
    return luceneDocument;
  }

}
