package com.galnevia.business.utils;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;

import java.io.StringReader;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * Thin wrapper over JDOM; most methods pass straight through, and the instance holds only the file
 * name used by getDocument().
 */
public class XMLUtils
{

	public String fileName = null;
	public static ILogger log  =LoggerManager.getInstance().create(XMLUtils.class.getName());

	public XMLUtils(String xmlFileURL)
	{
		 fileName = xmlFileURL;
	}

	public XMLUtils()
	{
	}
	
	public void init()
	{
	}

	/** 
	 * Parses an XML file and returns a JDOM document.
	 */
	public Document getDocument()
	{
		Document doc = null;
		try {
			// The file name is handed to SAXBuilder as a system ID. A parse failure is only logged
			// and null is returned, so callers must check.
			doc = new SAXBuilder().build(fileName);
		} catch (Exception ex) {
			log.error("解析文件" + fileName + "错误", ex);
		}
		return doc;
	}

	/** 
	 * Returns the root element of the document.
	 */
	public Element getRootElement(Document doc)
	{
		// Throws NullPointerException when doc is null, as getDocument() returns after a failed
		// parse.
		return doc.getRootElement();
	}

	/** 
	 * Get children elements of the current element
	 * @param element current element.
	 * @return 	java.util.List 
	 */
	 public List getChilden(Element element)
	 {
		 return element.getChildren();
	 }

	/** 
	 * Get children elements of the current element
	 * @param element current element.
	 * @return 	java.util.List 
	 */
	 public List getChilden(Element element,String tagName)
	 {
		 return element.getChildren(tagName);
	 }

	 public Element  getChild(Element element,String tagName)
	 {
		 return element.getChild(tagName);
	 }

	/**
	 *  Create an empty jdom document 
	 */
	public Document createDocument()
	{
		Document doc = null;
		try {
			doc = new Document();
		} catch (Exception ex) {
			log.error("创建document错误", ex);
		}
		return doc;
	}

	/**
	 *  Create an jdom document from element
	 */
	public Document createDocument(Element root)
	{
		Document doc = null;
		try {
			doc = new Document(root);
		} catch (Exception ex) {
			log.error("创建document错误", ex);
		}
		return doc;

	}

	/**
	 *  Create an jdom document element
	 */
	public Element createElement(String elementName)
	{
		return new Element(elementName);
	}


	/**
	 * Set text content of the element
	 */
	public void setText(Element element,String text)
	{
		element.setText(text);
	}


	/**
	 * Get text content of the element
	 */
	public String  getText( Element element)
	{
		return element.getText();
	}


	/**
	 * Add child into current element
	 **/
	public void  addContent(Element current,Element child)
	{
		current.addContent(child);
	}

	/**
	 * Add child into current element
	 **/
	public void  addContent(Element current,Element child,int index)
	{
		current.addContent(index,child);
	}
	
	public void  addContent(Element current,java.util.Collection collection,int index)
	{
		current.addContent(index,collection);
	}
	

	
	
	public List  getContent(Element current)
	{
		return current.getContent();
	}	
	
	
	public void  removeContent(Element current,Element child)
	{
		current.removeContent(child);
	}	
		
	
	
	
	/**
	 * Get a specified attribute value of the element
	 */
	public String getAttributeValue(Element element,String attributeName)
	{
		return element.getAttributeValue(attributeName);
	}
	
	/**
	 * Get attributes of the element
	 */
	public List getAttribute(Element element)
	{
		return element.getAttributes();
	}

	/**
	 * Set a specified attribute of the element
	 */
	public void setAttribute(Element element,String attributeName,String value)
	{
		element.setAttribute(attributeName,value);
	}

	/**
	 * Remove a specified attribute of the element
	 */
	public void removeAttribute(Element element,String attributeName)
	{
		element.removeAttribute(attributeName);
	}
	
	/**
	 * Remove the element attributes
	 */
	public void removeAttribute(Element element)
	{
		 // Clearing the attribute list JDOM returns removes every attribute from the element
		 // itself.
		 element.getAttributes().clear();
	}

	/**
	 *  Turns the document into a string
	 */
	public String getString(Document doc)
	{

          // Raw format keeps whitespace as it is; the output declares gb2312 encoding whatever the
          // characters are.
          XMLOutputter outputter = new XMLOutputter(Format.getRawFormat().setEncoding("gb2312"));
          return  outputter.outputString(doc);
	}
	
	public String getString(Document doc,boolean bCompactformat)
	{

          XMLOutputter outputter =new XMLOutputter();
     	  if (bCompactformat) {
     	  		// Compact format trims and collapses whitespace in text content.
     	  		outputter.setFormat(Format.getCompactFormat().setEncoding("gb2312"));
     	  } else {
     	  		outputter.setFormat(Format.getRawFormat().setEncoding("gb2312"));
     	  }
          return outputter.outputString(doc);
          
	}	


/**
 * 将xml格式的字符串转化为文档对象；
 * @param sql xml字符串
 * @return 转化后得到的文件对象
 * @throws Exception
 */
	public Document  createDocument(String sql) throws Exception {
		Document doc = null;
		StringReader sr = new StringReader(sql);
		// Non-validating, and with both external entity features off, references to outside
		// entities are not loaded while parsing.
		SAXBuilder saxBuilder = new SAXBuilder(false);
		// 不解析外部实体
		saxBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		saxBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		
		// 通过输入源构造一个Document
		try {
			doc = saxBuilder.build(sr);
		}
		catch (Exception ex) {
			// Only the message is passed on; the original cause and stack trace are dropped.
			throw new Exception(ex.getMessage());
		}
		return doc;
	}    
}
