/*
 * Parses a PDF from the stream with PDFBox, extracts its text and document information, and builds
 * a Lucene Document holding file facts, the caller's tag strings and that content. getDocument
 * runs three separate try blocks: parsing, file fields and metadata. A failure in one is printed
 * and the later blocks still run, so a partial document is returned instead of an exception. The
 * PDDocument opened in the first block stays open until the finally of the metadata block, after
 * its text and information have been read.
 */
package com.galnevia.business.utils.searchengine.pdf;

import com.galnevia.business.utils.searchengine.framework.DocumentHandler;
import com.galnevia.business.utils.searchengine.framework.DocumentHandlerException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.pdfbox.cos.COSDocument;
import org.pdfbox.encryption.DocumentEncryption;
import org.pdfbox.pdfparser.PDFParser;
import org.pdfbox.pdmodel.PDDocument;
import org.pdfbox.pdmodel.PDDocumentInformation;
import org.pdfbox.util.PDFTextStripper;

public class PDFBoxPDFHandler implements DocumentHandler{
  public static String password = "-password";
  
  public PDFBoxPDFHandler()
  {
  }
  
  /**
   * Gets the contents of a PDF document
   *
   * @param is the InputStream
   * @param f the File
   * @return the Lucene document
   * @exception DocumentHandlerException
   */
  public Document getDocument(InputStream is, File f,String scopeobj,String relateobj,String filetype,String filestatus,String modifyperson)
    throws DocumentHandlerException
  {
    PDDocument doc =null;
    PDDocumentInformation meta=null;
    String body = null;
    try
    {
      PDFParser parser = new PDFParser( is );
      parser.parse();
      doc = parser.getPDDocument();
      // Encrypted documents are decrypted before text extraction; if that throws, body stays null
      // and no contents field is added.
      if( doc.isEncrypted() )
            {
                DocumentEncryption decryptor = new DocumentEncryption( doc );
                //Just try using the default password and move on
                decryptor.decryptDocument( "" );
            }
    PDFTextStripper stripper = new PDFTextStripper();    
    meta = doc.getDocumentInformation();
    new HashMap();
    body=stripper.getText(doc);
    }
    catch(Exception e)
    {
      System.err.println("Cannot get PDF document text: " +
                         e.getMessage());
    }
    // 建立文档索引对象
    Document luceneDocument= new Document();
    // 为索引对象添加字段
    try
    {
    // An exception here, for example an IOException from getCanonicalPath, skips every remaining
    // field in this block, because the catch ends the whole block.
    luceneDocument.add(new Field("filename",f.getCanonicalPath(),Field.Store.YES,Field.Index.TOKENIZED));
    String filesize=String.valueOf(f.length());
    // Zero-padding to ten digits makes string order match numeric order, so range queries on size
    // work: 2048 becomes "0000002048", which sorts before "0000010000".
    while(filesize.length()<10) 
    	filesize="0"+filesize;
    luceneDocument.add(new Field("size",filesize,Field.Store.YES,Field.Index.TOKENIZED));
    luceneDocument.add(new Field("filetype",filetype,Field.Store.YES,Field.Index.TOKENIZED));
    luceneDocument.add(new Field("filestatus",filestatus,Field.Store.YES,Field.Index.TOKENIZED));
    luceneDocument.add(new Field("modifyperson",modifyperson,Field.Store.YES,Field.Index.TOKENIZED));
    luceneDocument.add(new Field("relateobj",relateobj,Field.Store.YES,Field.Index.TOKENIZED));
    luceneDocument.add(new Field("scopeobj",scopeobj,Field.Store.YES,Field.Index.TOKENIZED));
    // The yyyyMMdd form, formatted in the default time zone, also sorts as text in date order.
    luceneDocument.add(new Field("modifydate",new SimpleDateFormat("yyyyMMdd").format(new Date(f.lastModified())),Field.Store.YES,Field.Index.TOKENIZED));
    }catch(Exception e1)
    {
    	e1.printStackTrace();
    }
    // A Reader-backed field is tokenized and indexed but not stored, so the extracted text is
    // searchable yet cannot be read back from a hit.
    if (body != null) {
      luceneDocument.add(new Field("contents", new StringReader(body)));
    }
    // try to get some meta-data
    try {
       // If parsing failed, meta is null and this throws a NullPointerException, which the catch
       // below prints; no metadata fields are then added.
       String author=meta.getAuthor();
       String title=meta.getTitle();
       String keywords=meta.getKeywords();
       String summary=meta.getSubject();
      if((author!=null)&&!(author.equals(""))){
        // A byte[] field is stored only and not indexed, so author, keywords and summary come back
        // with hits but cannot be searched. getBytes uses the platform default charset.
        luceneDocument.add(new Field("author", author.getBytes(),
                                     Field.Store.YES));
      }
      if ((keywords!=null)&&!(keywords.equals(""))) {
        luceneDocument.add(new Field("keywords", keywords.getBytes(),
                                     Field.Store.YES));
      }
      if ((summary!=null)&&!(summary.equals(""))) {
        luceneDocument.add(new Field("summary", summary.getBytes(),
                                     Field.Store.YES));
      }
    } catch (Exception e) {
      // getting meta-data is not essential, so continue
      System.err.println("Cannot get PDF document meta-data: " +
                         e.getMessage());
    } finally {
      try {
	// doc is null when parsing threw before getPDDocument returned.
	if( doc != null )
	{
                          doc.close();
	}
      } catch (Exception e) {
        // There is no reasonable way to recover from this error.
      }
    }
    return luceneDocument;
  }
  
  private static COSDocument parseDocument(InputStream is) throws IOException
    {
        PDFParser p = new PDFParser(is);
        p.parse();

        return p.getDocument();
    }
    
  private void closeCOSDocument(COSDocument doc)
    {
        try
        {
            if(doc != null)
            {
                doc.close();
            }
        }
        catch(IOException io)
        {
            
        }
    }
    
     private void closePDDocument(PDDocument doc)
    {
        try
        {
            if(doc != null)
            {
                doc.close();
            }
        }
        catch(IOException io)
        {
            
        }
    }
    
  
}
