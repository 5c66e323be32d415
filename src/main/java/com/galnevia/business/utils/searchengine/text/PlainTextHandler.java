package com.galnevia.business.utils.searchengine.text;

import com.galnevia.business.utils.searchengine.framework.DocumentHandler;
import com.galnevia.business.utils.searchengine.framework.DocumentHandlerException;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;

/**
 * Extracts the content of a plain text file.  The assumption
 * is that the platform's default character set is used for
 * the file.
 */
public class PlainTextHandler implements DocumentHandler
{

  /**
   * Constructor for the PlainTextHandler object
   */
  public PlainTextHandler() { }

  /**
   * Reads the file and adds the content as a String to the
   * document.
   *
   * @param is InputStream of the file to read and index
   * @param f Reference to file.
   * @return Lucene Document object.
   */
  public Document getDocument(InputStream is, File f,String scopeobj,String relateobj,String filetype,String filestatus,String modifyperson)
       throws DocumentHandlerException
  {
	Document luceneDocument= new Document();
	String contents = "";
	BufferedReader br = null;
	try {
    	// Decodes with the platform default charset, as the class comment assumes.
    	br = new BufferedReader(new InputStreamReader(is));

      String line = null;
      while ((line = br.readLine()) != null) {
        // readLine drops line terminators, so lines are joined with a newline. For example, the
        // lines "foo" and "bar" are indexed as two separate words.
        contents += line + "\n";
      }
      br.close();
    } catch (IOException e) {
    	// If an IOException occurs, any lines read before it remain in contents and are still
    	// indexed.
    	try {
    		System.out.println("为文件"+f.getCanonicalPath()+"建立索引失败");
    	}
    	catch (Exception e1) {}
    }
    // 为索引对象添加字段
    
    try
    {
    luceneDocument.add(new Field("filename",f.getCanonicalPath(),Field.Store.YES,Field.Index.TOKENIZED));
    String filesize=String.valueOf(f.length());
    // Pads to ten digits so text order matches numeric order. For example, 70 becomes
    // "0000000070".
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
    // An empty file, or a read that failed before the first line, adds no "contents" field.
    if (!contents.equals("")) 
      luceneDocument.add(new Field("contents", new StringReader(contents)));
    return luceneDocument;
  }
  
}
